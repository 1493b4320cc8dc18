package unnamed;

/** A reader that a {@link RegisteredReader} registers. */
public interface MetricReader {
}
