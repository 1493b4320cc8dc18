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
            case 15: {
                // WidgetPlacementTracker.settleRunnable: runs 600 ms after the last page change,
                // or at once when a host stops moving while no finger is down. The scroll x the
                // launcher rests at is a page boundary: it is kept (the last six, persisted), it
                // raises the furthest settled position, and the page width is learned from them.
                int position = WidgetPlacementTracker.currentPage;
                if (WidgetPlacementTracker.dragging || position <= 0) return;
                synchronized (WidgetPlacementTracker.pageBoundaries) {
                    if (!WidgetPlacementTracker.pageBoundaries.contains(position)) {
                        WidgetPlacementTracker.pageBoundaries.add(position);
                        while (WidgetPlacementTracker.pageBoundaries.size() > 6) {
                            WidgetPlacementTracker.pageBoundaries.remove(0);
                        }
                        WidgetPlacementTracker.saveSettledPositions();
                    }
                }
                if (position > WidgetPlacementTracker.maxSettledPosition) {
                    WidgetPlacementTracker.maxSettledPosition = position;
                    Context context = WidgetPlacementTracker.appContext;
                    if (context != null) {
                        WidgetPlacementTracker.getPrefs(context).edit()
                                .putInt("launcher_max_settled", position).apply();
                    }
                }
                WidgetPlacementTracker.learnPageWidth();
                return;
            }
            case 11:
                // DockLiveOverlay.measureHelper: the dock editor closes 15 minutes after it was
                // started.
                DockControls.closeDock("timeout", false);
                return;
            case 12:
            case 13:
                // FirstWidgetCoach: 12 is dismissCoachMark reposted to the main thread, 13 the
                // auto-dismiss 12 s after the coach mark was shown.
                FirstWidgetCoach.dismissCoachMark();
                return;
            case 19: {
                // WidgetRelocator.deferredRelocate: the relocate run held back until the minimum
                // interval between passes was over. It starts again from the node-tree check.
                Context context = WidgetRelocator.pendingContext;
                WidgetRelocator.pendingContext = null;
                if (context != null) {
                    WidgetRelocator.relocate(context, 0, false);
                }
                return;
            }
            default:
                throw new IllegalStateException("RefreshTask kind " + kind + " has no case");
        }
    }
}
