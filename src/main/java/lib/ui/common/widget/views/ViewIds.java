/*
 * Two compile-time int constants, which are copied into the classes that read them.
 */
package lib.ui.common.widget.views;

public final class ViewIds {

    public static final int firstViewId = 2131362680;

    public static final int secondViewId = 2131362681;
}
