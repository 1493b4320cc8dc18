package unnamed;

import android.content.Context;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

/**
 * Runnables posted by several classes; kind picks the job. Each owner adds its own case.
 */
public final class RefreshTask implements Runnable {
    public final int kind;

    public RefreshTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 18: {
                // The debounced resize of WidgetConfigureActivity.scheduleResize: only the latest
                // widget id is handled, and the slot is cleared first.
                int widgetId = WidgetConfigureActivity.pendingResizeWidgetId;
                Context context = WidgetConfigureActivity.appContext;
                WidgetConfigureActivity.pendingResizeWidgetId = -1;
                if (widgetId == -1 || context == null) return;
                GlassAccessibilityService service = GlassAccessibilityService.instance;
                if (service != null) {
                    // Re-measures the resized widget from the launcher's tree, or captures it.
                    service.recaptureWidget(widgetId);
                } else {
                    Log.d("WidgetConfigure", "Resize of " + widgetId + " settled; no accessibility service to re-measure it");
                }
                return;
            }
            case 16: {
                // First launch of the main screen: once it has settled, the accessibility service
                // (when running) re-checks where the widgets are, so widgets placed before the
                // app was first opened get their glass.
                GlassAccessibilityService service = GlassAccessibilityService.instance;
                if (service != null) {
                    service.kickTrack(true);
                }
                return;
            }
            case 14: {
                // Posted 1.5 s after the accessibility service connects, once the launcher's
                // windows are up: the page indicator tracker starts (it does nothing when the
                // service is gone or real scrolls were already seen).
                GlassAccessibilityService.startIndicatorTrack();
                return;
            }
            default:
                throw new IllegalStateException("RefreshTask kind " + kind + " has no case");
        }
    }
}
