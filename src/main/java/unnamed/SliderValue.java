package unnamed;

/**
 * A month of the date picker (Material's Month): its year and its month (value, 0 for January as
 * in Calendar), ordered by time.
 */
public final class SliderValue {
    public final int year;
    public final int value;

    private SliderValue(int year, int value) {
        this.year = year;
        this.value = value;
    }

    public static SliderValue of(int year, int month) {
        return new SliderValue(year, month);
    }

    /** Negative, zero or positive as this month is before, the same as or after other. */
    public int compareWith(SliderValue other) {
        if (this.year != other.year) {
            return Integer.compare(this.year, other.year);
        }
        return Integer.compare(this.value, other.value);
    }
}
