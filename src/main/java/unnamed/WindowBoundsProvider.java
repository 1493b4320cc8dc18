package unnamed;

import android.content.ContextWrapper;
import android.view.WindowManager;

public final class WindowBoundsProvider implements BoundsProvider {
    public static final WindowBoundsProvider INSTANCE = new WindowBoundsProvider();

    @Override
    public final WindowMetricsSnapshot computeBounds(ContextWrapper context, MetricsCalculator metricsCalculator) {
        // A non-UI context takes the application context's WindowManager instead of its own.
        WindowManager windowManager = context.isUiContext() ? context.getSystemService(WindowManager.class) : context.getApplicationContext().getSystemService(WindowManager.class);
        return new WindowMetricsSnapshot(windowManager.getCurrentWindowMetrics().getBounds(),
                windowManager.getCurrentWindowMetrics().getDensity());
    }
}
