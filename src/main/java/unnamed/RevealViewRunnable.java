package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;

/**
 * Posted after a suggestion is chosen: mode 0 scrolls the given view (the save button) into
 * sight through the WeatherLocationInput that posted it.
 */
public final class RevealViewRunnable implements Runnable {
    public final int mode;
    public final WeatherLocationInput input;
    public final View view;

    public RevealViewRunnable(int mode, WeatherLocationInput input, View view) {
        this.mode = mode;
        this.input = input;
        this.view = view;
    }

    @Override
    public void run() {
        if (mode == 0) {
            WeatherLocationInput.onRevealView(input, view);
        }
    }
}
