package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;

/**
 * Focus listener of the two location fields of WorldClockConfigActivity: when field 0 or 1 gains
 * focus, its card is scrolled into view 250 ms later, after the keyboard has moved the layout.
 */
public final class LocationFocusListener implements View.OnFocusChangeListener {

    public final WorldClockConfigActivity activity;
    public final int field;

    public LocationFocusListener(WorldClockConfigActivity activity, int field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus || activity.scrollView == null) {
            return;
        }
        View card = field == 0 ? activity.location1Card : activity.location2Card;
        activity.scrollView.postDelayed(new DispatchTask(6, activity, card), 250L);
    }
}
