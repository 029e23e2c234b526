/*
 * Three compile-time int constants; each class that uses one must be recompiled when a value
 * changes.
 */
package lib.graphics.resources;

public final class ColorIds {

    public static final int primaryColorId = 2131099929;
    public static final int accentColorId = 2131099946;
    public static final int textColorId = 2131100004;
}
