package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Today as the Material date picker sees it (its UtcDates.getTodayCalendar): a UTC calendar at
 * the start of the current day.
 */
public final class UtcCalendarProvider {
    private UtcCalendarProvider() {
    }

    public static Calendar getTodayCalendar() {
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        today.setTimeInMillis(System.currentTimeMillis());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }
}
