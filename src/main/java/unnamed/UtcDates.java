package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * UTC date helpers of the Material date picker (its UtcDates, obfuscated).
 */
public final class UtcDates {
    private UtcDates() {
    }

    /** A UTC calendar at the start of the day that raw falls on. */
    public static Calendar c(Calendar raw) {
        Calendar copy = Calendars.obtain(raw);
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(copy.get(Calendar.YEAR), copy.get(Calendar.MONTH), copy.get(Calendar.DAY_OF_MONTH));
        return day;
    }
}
