package unnamed;

import android.content.SharedPreferences;
import android.view.View;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.renroza.liquidglass.widgets.activities.TimePickerActivity;

/**
 * Positive-button listener of a MaterialTimePicker; kind picks the screen. Kind 4: the
 * screen-time limit picker of TimePickerActivity, which stores the picked hours and minutes as
 * minutes under "timeLimit" and refreshes the label and the screen-time widgets.
 */
public final class TimePickerListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final MaterialTimePicker picker;
    public final SharedPreferences prefs;

    public TimePickerListener(int kind, Object target, MaterialTimePicker picker, SharedPreferences prefs) {
        this.kind = kind;
        this.target = target;
        this.picker = picker;
        this.prefs = prefs;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 4: {
                TimePickerActivity activity = (TimePickerActivity) target;
                // Example: 2 h 15 min is stored as 135.
                int timeLimit = picker.getHour() * 60 + picker.getMinute();
                prefs.edit().putInt("timeLimit", timeLimit).apply();
                activity.updateLimitLabel();
                activity.refreshWidgets();
                return;
            }
            default:
                throw new IllegalStateException("TimePickerListener kind " + kind + " has no case");
        }
    }
}
