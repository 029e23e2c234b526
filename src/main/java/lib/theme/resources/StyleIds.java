/*
 * Four compile-time int constants, which are inlined into each class that reads them.
 */
package lib.theme.resources;

public final class StyleIds {

    public static final int styleId = 2131951808;
    public static final int textStyleId = 2131951828;
    public static final int dialogStyleId = 2131951829;
    public static final int buttonStyleId = 2131951830;
}
