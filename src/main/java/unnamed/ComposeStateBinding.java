package unnamed;

/**
 * Static helpers of the Compose runtime and geometry that R8 merged into one class; NanoClock is
 * the one subclass.
 */
public abstract class ComposeStateBinding {

    /**
     * The value rounded to one decimal place, as Compose geometry prints its floats: 1.25f gives
     * "1.3", 3f gives "3.0".
     */
    public static String formatFloat(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return String.valueOf(value);
        }
        double rounded = Math.round(value * 10.0) / 10.0;
        return String.valueOf((float) rounded);
    }

    /**
     * The marker a delayed task's heap field holds once the task is released.
     */
    public static final kotlinx.coroutines.internal.Symbol DISPOSED = new kotlinx.coroutines.internal.Symbol("REMOVED_TASK");
}
