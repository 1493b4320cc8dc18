package unnamed;

/**
 * Static helpers of several libraries (Glide, OpenTelemetry, ConstraintLayout, Compose,
 * kotlinx.coroutines) that R8 merged into one class.
 */
public class ConstraintUtils {

    /** value itself; a null value is an error with the given message. */
    public static <T> T requireNonNull(String message, T value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /** The empty stack trace of exceptions that skip capturing one. */
    public static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];
}
