package unnamed;

import java.util.Iterator;

/**
 * Kind 0 drives a DatePickerDialog's header and confirm button. Any other kind forwards each call
 * to every observer in an ObserverFragment.
 */
public final class ViewStateObserver {
    public final int kind;
    public final androidx.fragment.app.Fragment fragment;

    public ViewStateObserver(androidx.fragment.app.Fragment obj, int i) {
        this.kind = i;
        this.fragment = obj;
    }

    public void refresh() {
        int i = this.kind;
        androidx.fragment.app.Fragment obj = this.fragment;
        switch (i) {
            case 0:
                DatePickerDialog dialog = (DatePickerDialog) obj;
                // Refresh always disables confirm. The button is enabled again only by update, and
                // only once a selection exists.
                dialog.confirmButton.setEnabled(false);
                return;
            default:
                ObserverFragment observerFragment = (ObserverFragment) obj;
                // Nested observers are visited in the list's iteration order, and each receives
                // the same call.
                Iterator it2 = observerFragment.observers.iterator();
                while (it2.hasNext()) {
                    ((ViewStateObserver) it2.next()).refresh();
                }
                return;
        }
    }

    public void update(Object obj) {
        int i = this.kind;
        androidx.fragment.app.Fragment obj2 = this.fragment;
        switch (i) {
            case 0:
                DatePickerDialog dialog = (DatePickerDialog) obj2;
                dialog.updateHeader(dialog.getHeaderText());
                boolean z;
                if (dialog.getDateSelector().k != null) {
                    z = true;
                } else {
                    z = false;
                }
                dialog.confirmButton.setEnabled(z);
                return;
            default:
                ObserverFragment observerFragment = (ObserverFragment) obj2;
                Iterator it2 = observerFragment.observers.iterator();
                while (it2.hasNext()) {
                    ((ViewStateObserver) it2.next()).update(obj);
                }
                return;
        }
    }
}
