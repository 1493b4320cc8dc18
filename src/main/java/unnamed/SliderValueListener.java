/*
 * Slider listener that stores the new value as whole minutes in one of two quote configuration
 * screens and updates the label that shows the interval.
 */
package unnamed;

import android.widget.TextView;

import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivity;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivityR;

public final class SliderValueListener implements SliderValueListener2 {
    /**
     * 0 selects CustomQuotesConfigActivity, and any other value selects
     * CustomQuotesConfigActivityR.
     */
    public final int kind;
    public final BaseActivity activity;
    public final TextView label;

    public SliderValueListener(BaseActivity baseActivity, TextView textView, int kind) {
        this.kind = kind;
        this.activity = baseActivity;
        this.label = textView;
    }

    @Override // unnamed.SliderValueListener2
    public final void onValueChanged(float value, boolean fromUser) {
        switch (this.kind) {
            case 0:
                CustomQuotesConfigActivity customQuotesConfigActivity = (CustomQuotesConfigActivity) this.activity;
                // The cast truncates toward zero, so 14.9 becomes 14 minutes. fromUser is not
                // checked, so changes made in code are stored too.
                int i = (int) value;
                customQuotesConfigActivity.intervalMinutes = i;
                customQuotesConfigActivity.updateIntervalText(this.label, i);
                return;
            default:
                CustomQuotesConfigActivityR customQuotesConfigActivityR = (CustomQuotesConfigActivityR) this.activity;
                int i2 = (int) value;
                customQuotesConfigActivityR.intervalMinutes = i2;
                customQuotesConfigActivityR.updateIntervalText(this.label, i2);
                return;
        }
    }
}
