package unnamed;

import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;

/**
 * One animation-frame step of showing the suggestion list: mode 1 sizes the list to the visible
 * area, mode 0 then scrolls it into view.
 */
public final class SuggestionsRunnable implements Runnable {
    public final WeatherLocationInput input;
    public final int mode;

    public SuggestionsRunnable(WeatherLocationInput input, int mode) {
        this.input = input;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 1) {
            WeatherLocationInput.onApplySuggestionsHeight(input);
        } else {
            WeatherLocationInput.onScrollSuggestions(input);
        }
    }
}
