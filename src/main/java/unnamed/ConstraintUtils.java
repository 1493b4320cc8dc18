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

    /** One pixel per dp, font scale 1 (Compose Density(1f)). */
    public static Request3 defaultDensity() {
        return AbstractClientBuilder.defaultDensity;
    }

    /** The empty stack trace of exceptions that skip capturing one. */
    public static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    /** The bounds of node in the root of its layout tree, clipped when clip is set. */
    public static RectBounds boundsOf(ModifierNodeBase node, boolean touchTarget, boolean clip) {
        PointerEvent coordinates = (PointerEvent) node.coordinator;
        return CoroutineBuilder.rootOf(coordinates).localBoundingBoxOf(coordinates, clip);
    }
}
