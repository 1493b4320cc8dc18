/*
 * Converts a numeric particulate reading into a 0–500 index by linear interpolation within fixed
 * breakpoint bands, and maps an index to a text category. index returns -1 for non-numeric,
 * non-finite or negative input and caps readings above the last band at 500, while label reports
 * anything outside 0–500 as unavailable.
 */
package com.renroza.liquidglass.widgets.helper;

public final class WeatherAirQuality {
    private WeatherAirQuality() {}

    public static int index(Object value) {
        if (!(value instanceof Number)) return -1;
        double pm = ((Number) value).doubleValue();
        if (!Double.isFinite(pm) || pm < 0d) return -1;
        double index;
        if (pm <= 12d) index = pm / 12d * 50d;
        else if (pm <= 35.4d) index = 51d + (pm - 12.1d) / (35.4d - 12.1d) * 49d;
        else if (pm <= 55.4d) index = 101d + (pm - 35.5d) / 19.9d * 49d;
        else if (pm <= 150.4d) index = 151d + (pm - 55.5d) / 94.9d * 49d;
        else if (pm <= 250.4d) index = 201d + (pm - 150.5d) / 99.9d * 99d;
        else if (pm <= 350.4d) index = 301d + (pm - 250.5d) / (350.4d - 250.5d) * 99d;
        else if (pm <= 500.4d) index = 401d + (pm - 350.5d) / (500.4d - 350.5d) * 99d;
        else return 500;
        // The cast truncates toward zero. For example, 20 falls in the second band: 51 + (20 -
        // 12.1) / 23.3 * 49 ≈ 67.6, which is returned as 67.
        return (int) index;
    }

    public static String label(int index) {
        if (index < 0 || index > 500) return "Unavailable";
        if (index <= 50) return "Good";
        if (index <= 100) return "Fair";
        if (index <= 150) return "Poor";
        if (index <= 200) return "Unhealthy";
        if (index <= 300) return "Very Unhealthy";
        return "Dangerous";
    }
}
