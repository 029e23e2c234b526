/*
 * One compile-time int constant, which is inlined into its readers.
 */
package lib.theme.resources;

public final class TextStyleIds {

    public static final int textStyleOverlayId = 2132017956;
}
