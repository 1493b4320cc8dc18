/*
 * Same arithmetic as TimeFormatter with unspaced labels: 5,400,000 ms gives "1Hr30Mins", and
 * 600,000 ms gives "10Mins".
 */
package com.renroza.liquidglass.widgets.helper;

public class TimeFormatter2 {
    public static String formatTime(long millis) {
        long seconds = (millis / 60000) ;
        long hours = seconds / 60;
        long minutes = seconds % 60;

        if (hours > 0) {
            return hours + "Hr" + minutes + "Mins";
        } else
            return minutes + "Mins";
    }
}
