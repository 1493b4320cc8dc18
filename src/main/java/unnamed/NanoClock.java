package unnamed;

/**
 * A source of monotonic time in nanoseconds (ElapsedTimeSource reads it from SystemClock). It
 * extends ComposeStateBinding because Clocks holds its clock under that name.
 */
public abstract class NanoClock extends ComposeStateBinding {

    /** Current time in nanoseconds; only differences between two readings mean anything. */
    public abstract long readNanos();
}
