/*
 * One compile-time int constant; its users need recompiling if its value changes.
 */
package lib.ui.common.widget.views;

public final class StringIds {

    public static final int stringId = 2132017951;
}
