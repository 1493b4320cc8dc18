package unnamed;

/** A span of time between two points ({@link LocalTimeRange}). */
public interface TimeSpan {
}
