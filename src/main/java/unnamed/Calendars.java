package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * UTC calendars of the Material date picker (its UtcDates.getUtcCalendarOf).
 */
public final class Calendars {
    private Calendars() {
    }

    /** A UTC calendar at the instant of raw, or cleared (the epoch) when raw is null. */
    public static Calendar obtain(Calendar raw) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (raw == null) {
            utc.clear();
        } else {
            utc.setTimeInMillis(raw.getTimeInMillis());
        }
        return utc;
    }
}
