/*
 * Runnable that applies a finished speed test to a set of widgets. When both download and upload
 * are negative, every widget shows Test Failed. Otherwise both speeds and a has_result flag are
 * saved to preferences, and every widget then shows the result. Each widget is drawn with its own
 * current options.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.renroza.liquidglass.widgets.componants.creative.InternerSpeedTestOval;

public final class SpeedTestResultUpdater implements Runnable {
    public final int[] widgetIds;
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final double download;
    public final double upload;

    public SpeedTestResultUpdater(double download, double upload, int[] widgetIds, AppWidgetManager appWidgetManager, Context context) {
        this.download = download;
        this.upload = upload;
        this.widgetIds = widgetIds;
        this.appWidgetManager = appWidgetManager;
        this.context = context;
    }

    @Override
    public final void run() {
        // Failure needs both values negative. A single negative value is still saved and shown as
        // a result.
        if (download < 0.0 && upload < 0.0) {
            for (int widgetId : widgetIds) {
                InternerSpeedTestOval.showStatus(widgetId, appWidgetManager, context, appWidgetManager.getAppWidgetOptions(widgetId), "Test Failed");
            }
        } else {
            // The speeds are narrowed to float for storage, while showResult receives the full
            // doubles.
            context.getSharedPreferences("InternerSpeedTestOval", Context.MODE_PRIVATE).edit()
                .putFloat("last_upload", (float) upload)
                .putFloat("last_download", (float) download)
                .putBoolean("has_result", true)
                .apply();
            // The result is shown after the save is queued with apply, so the widgets don't wait
            // for the disk write.
            for (int widgetId : widgetIds) {
                InternerSpeedTestOval.showResult(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId), upload, download);
            }
        }
    }
}
