/*
 * Runnable for widget work, with the mode choosing the job. Mode 0 refreshes all widgets if its
 * number still matches the current refresh version, and mode 1 rebakes the blurred wallpaper.
 * Modes 2 to 4 drive widget relocation, and any other mode runs a config update. The int field
 * means something different in each mode.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

import java.util.concurrent.atomic.AtomicInteger;

public final class WidgetRefreshTask implements Runnable {
    public final Context context;
    public final int mode;
    public final int widgetId;

    /**
     * Checks the node tree first, and a result of 0 means nothing is done. A result of 2 with
     * widgetId below 6 reposts mode 2 after 500 ms, which relocates with widgetId + 1. Any other
     * nonzero result, or a count of 6 or more, posts mode 3 at once. If the check throws, the
     * warning is logged and treeState stays 1, which also leads to an immediate mode 3.
     */
    private final void relocateWhenReady() {
        Handler mainHandler = WidgetRelocator.mainHandler;
        int treeState = 1;
        try {
            treeState = WidgetRelocator.checkNodeTree(this.context);
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "node-tree pre-check failed: ", "WidgetRelocator");
        }
        if (treeState != 0) {
            if (treeState == 2 && this.widgetId < 6) {
                mainHandler.postDelayed(new WidgetRefreshTask(this.context, this.widgetId, 2), 500L);
            } else {
                mainHandler.post(new WidgetRefreshTask(this.context, this.widgetId, 3));
            }
        }

    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> {
                AtomicInteger activeRefreshes = WidgetPlacementTracker.activeRefreshes;
                // Runs only when widgetId still equals refreshVersion at run time. A task whose
                // number no longer matches does nothing.
                if (this.widgetId == WidgetPlacementTracker.refreshVersion.get()) {
                    // activeRefreshes counts updates in progress. The finally block decrements it
                    // even when the update throws.
                    activeRefreshes.incrementAndGet();
                    try {
                        WidgetUpdater.updateAllWidgets(this.context);
                    } catch (RuntimeException e) {
                        Log.e("GlassWallpaperPrefs", "refreshAllWidgets failed", e);
                    } finally {
                        activeRefreshes.decrementAndGet();
                    }
                }
                return;
            }
            case 1 -> {
                WallpaperBlurHelper.rebakeWithGeneration(this.widgetId, this.context);
                return;
            }
            case 2 -> {
                WidgetRelocator.relocate(this.context, this.widgetId + 1, false);
                return;
            }
            case 3 -> {
                WidgetRelocator.relocate(this.context, this.widgetId, true);
                return;
            }
            case 4 -> {
                this.relocateWhenReady();
                return;
            }
            default -> {
                WidgetUpdater.runConfigUpdate(this.widgetId, this.context);
            }
        }
    }

    /**
     * The two constructors take the same values in swapped order, and both set the same three
     * fields.
     */
    public WidgetRefreshTask(Context context, int widgetId, int mode) {
        this.mode = mode;
        this.context = context;
        this.widgetId = widgetId;
    }

    public WidgetRefreshTask(int widgetId, Context context, int mode) {
        this.mode = mode;
        this.widgetId = widgetId;
        this.context = context;
    }
}
