/*
 * Builds WindowMetrics for a context from the platform WindowManager's current window bounds and
 * density. A UI context supplies its own WindowManager; any other context uses the one from its
 * application context.
 */
package unnamed;

import android.content.ContextWrapper;
import android.view.WindowManager;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.util.DensityCompatHelper;

public final class WindowBoundsProvider implements BoundsProvider {
    public static final WindowBoundsProvider INSTANCE = new WindowBoundsProvider();

    @Override
    public final WindowMetrics computeBounds(ContextWrapper context, DensityCompatHelper metricsCalculator) {
        WindowManager windowManager = context.isUiContext() ? context.getSystemService(WindowManager.class) : context.getApplicationContext().getSystemService(WindowManager.class);
        return new WindowMetrics(windowManager.getCurrentWindowMetrics().getBounds(),
                windowManager.getCurrentWindowMetrics().getDensity());
    }
}
