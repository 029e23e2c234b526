/*
 * One compile-time int constant, which is inlined into each class that reads it.
 */
package lib.ui.common.widget.views;

public final class LayoutIds {

    public static final int layoutId = 2131558581;
}
