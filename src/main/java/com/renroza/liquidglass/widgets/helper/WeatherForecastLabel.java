/*
 * Formats an ISO local date string as an abbreviated weekday name in the given or default locale,
 * and returns "--" for a null argument or an unparseable date.
 */
package com.renroza.liquidglass.widgets.helper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

public final class WeatherForecastLabel {
    private WeatherForecastLabel() {}

    public static String dayName(String isoDate) {
        return dayName(isoDate, Locale.getDefault());
    }

    public static String dayName(String isoDate, Locale locale) {
        if (isoDate == null || locale == null) return "--";
        try {
            // The pattern "EEE" gives the short form, for example "Mon" in English locales.
            return LocalDate.parse(isoDate).format(DateTimeFormatter.ofPattern("EEE", locale));
        } catch (DateTimeParseException ignored) {
            return "--";
        }
    }
}
