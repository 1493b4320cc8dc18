/*
 * Checks astronomy fields before they are shown. currentDate tests whether an ISO date equals the
 * local date of an instant in a named zone, eventTime passes only 12-hour clock strings and
 * otherwise gives "--", and validPhase accepts only the eight fixed moon-phase names.
 */
package com.renroza.liquidglass.widgets.helper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

public final class WeatherAstronomyPolicy {
    private WeatherAstronomyPolicy() {}

    public static boolean currentDate(String isoDate, String zoneId, long epochSeconds) {
        try {
            return LocalDate.parse(isoDate)
                    .equals(Instant.ofEpochSecond(epochSeconds)
                            .atZone(ZoneId.of(zoneId)).toLocalDate());
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public static String eventTime(Object value) {
        if (!(value instanceof String)) return "--";
        String time = ((String) value).trim();
        // The match ignores case and needs exactly one space before the marker, so "07:05 pm"
        // passes while "13:00 PM" and "7:05PM" do not.
        return time.matches("(?i)(?:0?[1-9]|1[0-2]):[0-5][0-9] (?:AM|PM)")
                ? time : "--";
    }

    public static boolean validPhase(Object value) {
        return value instanceof String && Arrays.asList(
                "New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
                "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"
        ).contains(value);
    }
}
