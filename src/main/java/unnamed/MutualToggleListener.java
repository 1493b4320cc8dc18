/*
 * Keeps the yearly and monthly switches of the oval event widget's configuration from both being
 * on. Mode 0 turns the monthly switch off when its own switch is turned on, and any other mode
 * turns the yearly switch off in the same case. Turning a switch off changes nothing else, so both
 * switches can end up unchecked.
 */
package unnamed;

import android.widget.CompoundButton;

import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventOval;

// Make toggles mutually exclusive - but allow both to be unchecked
public final class MutualToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final WidgetConfigActivityEventOval activity;
    public MutualToggleListener(WidgetConfigActivityEventOval activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0:
                // If yearly is checked, uncheck monthly
                if (isChecked) {
                    if (activity.monthlySwitch.isChecked()) {
                        // setChecked(false) fires the other switch's listener with isChecked
                        // false, which takes the else branch, so the two listeners do not call
                        // each other in a loop.
                        activity.monthlySwitch.setChecked(false);
                    }
                } else {
                    int defaultValue = WidgetConfigActivityEventOval.DEFAULT_VALUE;
                }
                break;
            default:
                // If monthly is checked, uncheck yearly
                if (isChecked) {
                    if (activity.yearlySwitch.isChecked()) {
                        activity.yearlySwitch.setChecked(false);
                    }
                } else {
                    int defaultValue = WidgetConfigActivityEventOval.DEFAULT_VALUE;
                }
        }
    }
}
