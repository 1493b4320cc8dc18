/*
 * Keeps the yearly and monthly switches of a countdown widget configuration screen from both being
 * on. Mode 0 clears monthlySwitch and any other mode clears yearlySwitch, each only when its own
 * switch turns on.
 */
package unnamed;

import android.widget.CompoundButton;

import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDownResp;

public final class CountDownCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final WidgetConfigActivityEventCountDownResp activity;

    public CountDownCheckListener(WidgetConfigActivityEventCountDownResp widgetConfigActivityEventCountDownResp, int mode) {
        this.mode = mode;
        this.activity = widgetConfigActivityEventCountDownResp;
    }

    // The two switches are mutually exclusive.
    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.mode) {
            case 0:
                if (isChecked) {
                    // The other switch is cleared only if it is currently checked. If that switch
                    // also carries a listener of this class, its unchecked callback returns at
                    // once, so the two listeners never loop.
                    if (this.activity.monthlySwitch.isChecked()) {
                        this.activity.monthlySwitch.setChecked(false);
                    }
                } else {
                    // Turning a switch off leaves the other one alone, so both switches may be off
                    // at the same time.
                    return;
                }
                break;
            default:
                if (isChecked) {
                    if (this.activity.yearlySwitch.isChecked()) {
                        this.activity.yearlySwitch.setChecked(false);
                    }
                } else {
                    return;
                }
                break;
        }
    }
}
