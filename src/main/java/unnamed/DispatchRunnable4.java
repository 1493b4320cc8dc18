/*
 * Bundles four small jobs into one Runnable. The class id picks the job, and the three Object
 * slots hold its arguments, which are cast inside run. A wrong id or argument order therefore ends
 * in ClassCastException. Ids 0 and 1 ask the accessibility service for a screenshot only while the
 * configure activity is unfinished. Id 2 handles the captured bitmap, and any other id starts
 * WorkManager work through a Processor.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.work.WorkerParameters;
import androidx.work.impl.Processor;
import androidx.work.impl.StartStopToken;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

public final class DispatchRunnable4 implements Runnable {
    public final int $r8$classId;
    public final Object f$0;
    public final Object f$1;
    public final Object f$2;

    public DispatchRunnable4(int classId, Object first, Object second, Object third) {
        this.$r8$classId = classId;
        this.f$0 = first;
        this.f$1 = second;
        this.f$2 = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                WidgetConfigureActivity widgetConfigureActivity = (WidgetConfigureActivity) this.f$0;
                GlassAccessibilityService next = (GlassAccessibilityService) this.f$1;
                Runnable nextCompleted = (Runnable) this.f$2;
                // Once the activity has finished, no screenshot is requested and nextCompleted
                // does not run.
                if (!widgetConfigureActivity.finished) {
                    next.captureScreenshot(new CompositeHelper(23, widgetConfigureActivity, nextCompleted, false), true);
                    return;
                }
                return;
            case 1:
                CompositeHelper frameCache = (CompositeHelper) this.f$0;
                GlassAccessibilityService next2 = (GlassAccessibilityService) this.f$1;
                CompositeHelper frameCaptureComplete = (CompositeHelper) this.f$2;
                // Here the activity comes from the helper's secondary slot, and the helper passed
                // third is the callback that receives the screenshot.
                if (!((WidgetConfigureActivity) frameCache.secondary).finished) {
                    next2.captureScreenshot(frameCaptureComplete, true);
                    return;
                }
                return;
            case 2:
                CompositeHelper frame = (CompositeHelper) this.f$0;
                Bitmap frameShot = (Bitmap) this.f$1;
                Runnable runnable = (Runnable) this.f$2;
                WidgetConfigureActivity widgetConfigureActivity2 = (WidgetConfigureActivity) frame.secondary;
                // The stale flag is cleared before baking. The glass mode is read at this point,
                // so a dynamic setting gives staticGlass false.
                WidgetPlacementTracker.setBlurStale(widgetConfigureActivity2.getApplicationContext(), false);
                boolean staticGlass = !WidgetPlacementTracker.isDynamicGlass(widgetConfigureActivity2.getApplicationContext());
                int mId = WidgetConfigureActivity.lastWidgetId;
                widgetConfigureActivity2.bakeCandidates(frameShot, staticGlass);
                // The bitmap is recycled right after baking, so bakeCandidates must be done with
                // its pixels before it returns.
                frameShot.recycle();
                // The follow-up runs on the activity's UI handler, not on the thread that ran this
                // job.
                widgetConfigureActivity2.uiHandler.post(runnable);
                return;
            // Reached by every id other than 0, 1 and 2.
            default:
                CompositeHelper foregroundChainRef = (CompositeHelper) this.f$0;
                StartStopToken wr = (StartStopToken) this.f$1;
                WorkerParameters.RuntimeExtras matchResult = (WorkerParameters.RuntimeExtras) this.f$2;
                Object object = foregroundChainRef.primary;
                Processor processor = (Processor) object;
                processor.getClass();
                // Starts the work of the token (Processor.startWork, whose body R8 had inlined
                // here): the spec is read with its tags, a request of a running generation joins
                // it, and otherwise a worker wrapper is created and run.
                processor.startWork(wr, matchResult);
                return;
        }
    }
}
