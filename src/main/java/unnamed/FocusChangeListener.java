package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity3R;

/**
 * Focus listener of WorldClockConfigActivity3R's three location fields: when field 0, 1 or 2 (any
 * other value is the third) gains focus, its card is scrolled into view.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final WorldClockConfigActivity3R activity;
    public final int field;

    public FocusChangeListener(WorldClockConfigActivity3R activity, int field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        if (field == 0) {
            activity.scrollToView(activity.location1Card);
        } else if (field == 1) {
            activity.scrollToView(activity.location2Card);
        } else {
            activity.scrollToView(activity.location3Card);
        }
    }
}
