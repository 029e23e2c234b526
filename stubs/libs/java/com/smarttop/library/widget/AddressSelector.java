// Stand-in for the JD-style address selector's AddressSelector (not the real library): here it
// only names the listeners BottomDialog takes; the list itself lives in BottomDialog.
package com.smarttop.library.widget;

public final class AddressSelector {
    private AddressSelector() {
    }

    /** Told when the selector is closed without a choice. */
    public interface OnDialogCloseListener {
        void dialogclose();
    }

    /** Told the list positions of a completed choice; a missing level is -1. */
    public interface onSelectorAreaPositionListener {
        void selectorAreaPosition(int provincePosition, int cityPosition, int countyPosition, int streetPosition);
    }
}
