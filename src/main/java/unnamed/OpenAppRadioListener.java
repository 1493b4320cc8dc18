/*
 * Shows the weather-app card only while the open-app radio button is checked and hides it for any
 * other choice.
 */
package unnamed;

import android.view.View;
import android.widget.RadioGroup;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WeatherSettingsActivity;

public final class OpenAppRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final WeatherSettingsActivity activity;

    public OpenAppRadioListener(WeatherSettingsActivity weatherSettingsActivity) {
        this.activity = weatherSettingsActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // A cleared group reports -1, which also hides the card.
        this.activity.weatherAppCard.setVisibility(i == R.id.openAppRadio ? View.VISIBLE : View.GONE);
    }
}
