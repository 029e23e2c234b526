/*
 * Two compile-time int constants, which are inlined into each class that reads them.
 */
package lib.ui.common.widget.attrs;

public final class IconIds {

    public static final int firstIconId = 2131362539;

    public static final int secondIconId = 2131362540;
}
