package unnamed;

/**
 * The time a Material time picker shows (its TimeModel): hour (0 to 23), minute, and format (1 is
 * the 24-hour clock).
 */
public final class ClockModel {
    public int format;
    public int hour;
    public int minute;

    /** The hour as the clock face shows it: 0 to 23 on the 24-hour clock, else 1 to 12. */
    public int getHourForDisplay() {
        if (format == 1) {
            return hour % 24;
        }
        if (hour % 12 == 0) {
            return 12;
        }
        return hour >= 12 ? hour - 12 : hour;
    }
}
