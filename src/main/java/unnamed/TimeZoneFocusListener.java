/*
 * When its view gains focus, asks the world clock settings activity to scroll to one of its three
 * location cards, chosen by id. Losing focus does nothing.
 */
package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;

public final class TimeZoneFocusListener implements View.OnFocusChangeListener {

    public final int id;
    public final WorldClockConfigActivity2R activity;

    public TimeZoneFocusListener(WorldClockConfigActivity2R worldClockConfigActivity2R, int id) {
        this.id = id;
        this.activity = worldClockConfigActivity2R;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // 0 picks location1Card, 1 picks location2Card, and any other value, including negative
        // ones, picks location3Card.
        int i = this.id;
        WorldClockConfigActivity2R worldClockConfigActivity2R = this.activity;
        switch (i) {
            case 0:
                if (hasFocus) {
                    worldClockConfigActivity2R.scrollToView(worldClockConfigActivity2R.location1Card);
                }
                break;
            case 1:
                if (hasFocus) {
                    worldClockConfigActivity2R.scrollToView(worldClockConfigActivity2R.location2Card);
                }
                break;
            default:
                if (hasFocus) {
                    worldClockConfigActivity2R.scrollToView(worldClockConfigActivity2R.location3Card);
                }
                break;
        }
    }
}
