/*
 * Runnable whose kind picks one step of widget configuration in the WidgetConfigureActivity held
 * as the helper's secondary. Kinds 0 and 3, and any value above 2 through the default branch, run
 * the fallback capture. Kind 1 logs and closes the activity, and kind 2 re-posts itself as kind 3
 * on the activity's UI handler.
 */
package unnamed;

import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

public final class WidgetConfigureTask implements Runnable {
    public final int kind;
    public final CompositeHelper helper;

    public WidgetConfigureTask(CompositeHelper compositeHelper, int kind) {
        this.kind = kind;
        this.helper = compositeHelper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        CompositeHelper compositeHelper = this.helper;
        switch (kind) {
            case 0:
                WidgetConfigureActivity widgetConfigureActivity = (WidgetConfigureActivity) compositeHelper.secondary;
                int defaultValue = WidgetConfigureActivity.lastWidgetId;
                widgetConfigureActivity.runFallbackCapture();
                break;
            case 1:
                WidgetConfigureActivity widgetConfigureActivity2 = (WidgetConfigureActivity) compositeHelper.secondary;
                // Closing the activity at this point makes no change to the widget.
                Log.d("WidgetConfigure", "Speculative capture: widget " + widgetConfigureActivity2.widgetId + " is not on this page — leaving it as it was");
                widgetConfigureActivity2.finish();
                break;
            case 2:
                ((WidgetConfigureActivity) compositeHelper.secondary).uiHandler.post(new WidgetConfigureTask(compositeHelper, 3));
                return;
            default:
                WidgetConfigureActivity widgetConfigureActivity3 = (WidgetConfigureActivity) compositeHelper.secondary;
                int defaultValue2 = WidgetConfigureActivity.lastWidgetId;
                widgetConfigureActivity3.runFallbackCapture();
                break;
        }
    }
}
