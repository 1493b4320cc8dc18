package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Row clicks of popups that R8 merged; kind picks the popup: 0 a spinner's dropdown
 * (SpinnerListPopup): the clicked row becomes the spinner's selection, the spinner's own click
 * listener (if any) hears of it, and the dropdown closes.
 */
public final class PopupDismissHelper implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public PopupDismissHelper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                SpinnerListPopup popup = (SpinnerListPopup) target;
                SpinnerView spinner = popup.spinner;
                spinner.setSelection(position);
                if (spinner.getOnItemClickListener() != null) {
                    spinner.performItemClick(view, position, popup.spinnerAdapter.getItemId(position));
                }
                popup.dismiss();
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown item click " + kind);
        }
    }
}
