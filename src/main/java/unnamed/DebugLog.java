package unnamed;

import com.airbnb.lottie.utils.Logger;

/**
 * Lottie's debug and warning log as its network fetch writes it (Lottie's Logger): trace marks a
 * step of the fetch at debug level (R8 dropped the step's own text), warn a problem.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void trace() {
        Logger.debug("Lottie network fetch step");
    }

    public static void warn(String message) {
        Logger.warning(message);
    }
}
