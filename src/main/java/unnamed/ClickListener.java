package unnamed;

import android.content.Intent;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.WeatherAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.WeatherSettingsActivity;

/**
 * Click listener of the weather settings screen. Mode 1 is the weather app card: it opens the
 * app picker. Mode 2 is the save button: it verifies the default location with the weather
 * service; the verified location and the tap action are saved in EventRouter.onVerified.
 */
public final class ClickListener implements View.OnClickListener {
    public final WeatherSettingsActivity activity;
    public final int mode;

    public ClickListener(WeatherSettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 1) {
            activity.startActivity(new Intent(activity, WeatherAppSelectActivity.class));
        } else if (mode == 2) {
            activity.locationInput.verify(new EventRouter(28, activity));
        }
    }
}
