/*
 * An observer with two modes, chosen by kind. Kind 0 drives a date picker dialog. There, refresh
 * disables the confirm button, and update redraws the header and enables confirm only when the
 * date selector's k is non-null. Any other kind forwards each call to every observer registered on
 * an ObserverFragment. Those observers may be of either kind, so calls can fan out through nested
 * fragments.
 */
package unnamed;

import java.util.Iterator;

public final class ViewStateObserver {
    public final int kind;
    public final androidx.fragment.app.Fragment fragment;

    public ViewStateObserver(androidx.fragment.app.Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public void refresh() {
        androidx.fragment.app.Fragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                DatePickerDialog dialog = (DatePickerDialog) fragment;
                // Confirm stays disabled until a later update finds a selection.
                dialog.confirmButton.setEnabled(false);
                return;
            default:
                ObserverFragment observerFragment = (ObserverFragment) fragment;
                Iterator it2 = observerFragment.observers.iterator();
                while (it2.hasNext()) {
                    ((ViewStateObserver) it2.next()).refresh();
                }
                return;
        }
    }

    public void update(Object obj) {
        androidx.fragment.app.Fragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                DatePickerDialog dialog = (DatePickerDialog) fragment;
                dialog.updateHeader(dialog.getHeaderText());
                // With k null the button is disabled; any non-null k enables it.
                dialog.confirmButton.setEnabled(dialog.getDateSelector().k != null);
                return;
            default:
                ObserverFragment observerFragment = (ObserverFragment) fragment;
                Iterator it2 = observerFragment.observers.iterator();
                while (it2.hasNext()) {
                    ((ViewStateObserver) it2.next()).update(obj);
                }
                return;
        }
    }
}
