package unnamed;

import android.os.Build;
import android.os.StrictMode;

/**
 * Relaxes a StrictMode VM policy for binding Play services: from Android 12 on, launching the
 * service's intent is not reported as an unsafe intent launch.
 */
public final class StrictModeCompat {
    private StrictModeCompat() {
    }

    public static StrictMode.VmPolicy.Builder relax(StrictMode.VmPolicy.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.permitUnsafeIntentLaunch();
        }
        return builder;
    }
}
