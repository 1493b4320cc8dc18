/*
 * Refreshes every home-screen widget of this provider class. Widgets that LicenseGate.lockedOut
 * reports are skipped. A widget with a saved position and a positive saved size gets its own
 * HandlerThread, and a BlurRunnable is posted to it. Every other widget gets a layout that shows
 * the hint text, and tapping it reopens WidgetConfigureActivity for reconfiguration. All saved
 * values are read from WidgetConfigureActivity by widget id.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

public abstract class HintBlurWidgetProvider extends AppWidgetProvider {

    /**
     * Refreshes every widget of this provider, or shows the hint text
     * for widgets without a saved position.
     */
    public static void updateWidgets(Context context) {
        var appWidgetManager = AppWidgetManager.getInstance(context);
        var providerClass = HintBlurWidgetProvider.class;
        var ids = WidgetUtils.getWidgetIds(appWidgetManager, context, providerClass);
        // A null id array ends the update; an empty array just skips the loop.
        if (ids == null) {
            return;
        }
        for (var widgetId : ids) {
            if (LicenseGate.lockedOut(context, AppWidgetManager.getInstance(context), widgetId, providerClass)) {
                continue;
            }
            // Check if this widget is in "capture" mode (configured & positioned) or "text" mode.
            var x = WidgetConfigureActivity.getSavedX(widgetId, context);
            var y = WidgetConfigureActivity.getSavedY(widgetId, context);
            var w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            var h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            // Capture mode needs both coordinates at zero or above and both sizes strictly above
            // zero; for example, x=0, y=10, w=120.5, h=0 falls through to hint mode.
            if (x >= 0
                && y >= 0
                && !(w <= 0.0f)
                && !(h <= 0.0f)) {
                var appContext = context.getApplicationContext();
                var thread = new HandlerThread(StringFormatter.buildThreadName("HintBlur-", widgetId));
                thread.start();
                var threadHandler = new Handler(thread.getLooper());
                // The thread itself is handed to BlurRunnable along with the position, the id and
                // the sizes truncated to int, so a width of 120.9 becomes 120.
                threadHandler.post(new BlurRunnable(
                    appContext,
                    x,
                    y,
                    (int) w,
                    (int) h,
                    widgetId,
                    thread,
                    14
                ));
                continue;
            }
            Log.w(
                "NewAppWidget",
                "Widget " + widgetId + ": no saved position, hint text only"
            );
            var views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
            views.setViewVisibility(R.id.widget_hint_text, View.VISIBLE);
            var intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            // NEW_TASK is set because the activity is launched from a widget rather than from
            // inside an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new extras, so
            // a repeat update refreshes the widget id and reconfigure flag.
            views.setOnClickPendingIntent(
                R.id.widget_root,
                WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)
            );
            WidgetCaptureUpdates.update(
                AppWidgetManager.getInstance(context),
                widgetId,
                views
            );
        }
    }

    static {
        new Handler(Looper.getMainLooper());
        new SparseArray<>();
    }
}
