/*
 * Formats a millisecond duration as whole hours and minutes, dropping leftover seconds; 5,400,000
 * ms gives "1H 30M".
 */
package com.renroza.liquidglass.widgets.helper;

public class TimeFormatter {
        public static String formatTime(long millis) {
        long seconds = (millis / 60000) ;
        long hours = seconds / 60;
        long minutes = seconds % 60;

        if (hours > 0) {
            return hours + "H " + minutes + "M";
        } else
            return minutes + "M";
        }
}
