package unnamed;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivity;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivityResp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * OK in the birthdate picker of the age tracker screens (kind 0 AgeTrackerConfigActivity, 1
 * AgeTrackerConfigActivityResp): the picked day, which the picker gives as UTC midnight, is kept
 * in the dialog's one-element holder as local midnight of that day and shown in the date field
 * in the screen's date format.
 */
public final class DatePickerSelectionListener implements MaterialPickerOnPositiveButtonClickListener<Long> {
    public final int kind;
    public final BaseActivity activity;
    public final long[] selectedMillis;
    public final TextInputEditText dateField;

    public DatePickerSelectionListener(int kind, BaseActivity activity, long[] selectedMillis, TextInputEditText dateField) {
        this.kind = kind;
        this.activity = activity;
        this.selectedMillis = selectedMillis;
        this.dateField = dateField;
    }

    @Override
    public final void onPositiveButtonClick(Long selection) {
        if (selection == null) {
            return;
        }
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(selection);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        selectedMillis[0] = local.getTimeInMillis();
        SimpleDateFormat format = kind == 0
                ? ((AgeTrackerConfigActivity) activity).dateFormat
                : ((AgeTrackerConfigActivityResp) activity).dateFormat;
        dateField.setText(format.format(local.getTime()));
    }
}
