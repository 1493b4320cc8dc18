package unnamed;

/**
 * The months a date picker offers (Material's CalendarConstraints): from lower to upper, both
 * included; start is lower as the year list reads it, yearCount the number of years they span.
 */
public final class SliderBounds {
    public final SliderValue lower;
    public final SliderValue upper;
    public final SliderValue start;
    public final int yearCount;

    public SliderBounds(SliderValue lower, SliderValue upper) {
        this.lower = lower;
        this.upper = upper;
        this.start = lower;
        this.yearCount = upper.year - lower.year + 1;
    }
}
