/*
 * One compile-time int constant, which is copied into each class that reads it.
 */
package lib.graphics.resources;

public final class DrawableIds {

    public static final int iconDrawableId = 2131231182;
}
