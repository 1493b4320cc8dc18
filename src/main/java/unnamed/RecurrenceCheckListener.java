package unnamed;

import android.widget.CompoundButton;

import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDown;

public final class RecurrenceCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final WidgetConfigActivityEventCountDown activity;

    public RecurrenceCheckListener(WidgetConfigActivityEventCountDown widgetConfigActivityEventCountDown, int mode) {
        this.mode = mode;
        this.activity = widgetConfigActivityEventCountDown;
    }

    // The yearly and monthly repeat switches of WidgetConfigActivityEventCountDown (as
    // CountDownCheckListener does for WidgetConfigActivityEventCountDownResp) are mutually exclusive.
    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Mode 0 guards the yearly switch and any other mode the monthly one. Turning one on
        // clears the other; that switch's listener then gets false and returns, so no loop
        // follows. Turning one off never turns the other on, so both can be off.
        switch (this.mode) {
            case 0:
                if (isChecked) {
                    if (this.activity.monthlySwitch.isChecked()) {
                        this.activity.monthlySwitch.setChecked(false);
                    }
                } else {
                    int defaultRed = WidgetConfigActivityEventCountDown.DEFAULT_VALUE;
                    return;
                }
                break;
            default:
                if (isChecked) {
                    if (this.activity.yearlySwitch.isChecked()) {
                        this.activity.yearlySwitch.setChecked(false);
                    }
                } else {
                    int defaultRed2 = WidgetConfigActivityEventCountDown.DEFAULT_VALUE;
                    return;
                }
                break;
        }
    }
}
