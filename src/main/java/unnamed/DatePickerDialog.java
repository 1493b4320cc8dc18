package unnamed;

import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Material's MaterialDatePicker as the app's build has it: a dialog fragment over a single-date
 * selection (SingleDateSelector), whose header shows the picked day and whose confirm button ViewStateObserver
 * enables once a day is picked.
 */
public class DatePickerDialog extends DialogFragment {
    public Button confirmButton;
    public TextView headerSelectionText;
    private final SingleDateSelector dateSelector = new SingleDateSelector();

    public final SingleDateSelector getDateSelector() {
        return this.dateSelector;
    }

    /** The picked day in the header's words ("Selected date" while none is picked). */
    public final String getHeaderText() {
        Long day = this.dateSelector.k;
        if (day == null) {
            return requireContext().getString(com.google.android.material.R.string.mtrl_picker_date_header_unselected);
        }
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(day));
    }

    /** Shows the header text, which is also what accessibility reads. */
    public final void updateHeader(String headerText) {
        TextView header = this.headerSelectionText;
        if (header == null) {
            return;
        }
        header.setContentDescription(headerText);
        header.setText(headerText);
    }
}
