package unnamed;

import android.widget.AutoCompleteTextView;

/**
 * The dropdown end icon of a Material text field (its DropdownMenuEndIconDelegate) as its
 * listeners see it: the field's AutoCompleteTextView, whether the field has focus, and whether
 * the popup state still has to be caught up (pendingHide). The icon is checked while the popup
 * shows.
 */
public final class PopupStateRunner extends EndIconDelegate {
    public AutoCompleteTextView autoCompleteView;
    public boolean focused;
    public boolean pendingHide;
    /** Whether the popup showed at the last posted check. */
    public boolean popupShowing;

    public PopupStateRunner(EndCompoundLayout endLayout) {
        super(endLayout);
    }

    /** Brings the icon's drawable state up to date. */
    public void refreshState() {
        updateState();
    }

    /** Brings the icon's checked state in line with whether the popup shows. */
    public void updatePopupState(boolean showing) {
        setPopupShown(showing);
    }

    /** Checks the icon while the popup shows, unchecks it otherwise. */
    public void setPopupShown(boolean shown) {
        if (d.isChecked() != shown) {
            d.setChecked(shown);
        }
    }
}
