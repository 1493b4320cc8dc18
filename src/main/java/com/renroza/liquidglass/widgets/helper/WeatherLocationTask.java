package com.renroza.liquidglass.widgets.helper;

/**
 * Carries the location text and timestamp fixed at construction. run() passes both unchanged to
 * runSearch, not values read at run time.
 */
public final class WeatherLocationTask implements Runnable {
    public final WeatherLocationInput.LocationTextWatcher locationInput;
    public final String location;
    public final long timestamp;

    public WeatherLocationTask(final WeatherLocationInput.LocationTextWatcher locationInput, final String location, final long timestamp) {
        this.locationInput = locationInput;
        this.location = location;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        final String location = this.location;
        final long timestamp = this.timestamp;
        WeatherLocationInput.LocationTextWatcher.runSearch(this.locationInput, location, timestamp);
    }
}
