/*
 * Runs one widget maintenance step chosen by the integer action code given at construction, so
 * callers can hand a single Runnable to any thread or executor. Each case calls into one widget
 * provider or helper. The steps relocate widgets, push fresh views for the mobile data, quick
 * settings, watch battery and spin-game widgets, restart music monitoring after a permission
 * change, or check hosts. Codes without their own case, and code 15, call
 * WidgetRelocator.relocate(context, 0, false). Code 7 hands code 8 to a fresh one-thread pool, so
 * that work leaves the calling thread.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;
import com.renroza.liquidglass.widgets.componants.small_system.MobileDataWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.QuickSettingsWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.MobileDataWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.QuickSettingsWidgetR;
import com.renroza.liquidglass.widgets.helper.LiveCornerUpdater;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.services.ScreenMonitorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class WidgetUpdateTask9 implements Runnable {
    public final Context context;
    /**
     * Selects the branch of run: values 1 to 15 have their own cases, and anything else takes the
     * default branch.
     */
    public final int action;

    public WidgetUpdateTask9(BroadcastReceiver receiver, Context context, int action) {
        this.action = action;
        this.context = context;
    }

    public WidgetUpdateTask9(Context context, int action) {
        this.action = action;
        this.context = context;
    }

    /**
     * Reads both fields once and dispatches; every case returns, so no case falls into the next.
     */
    @Override
    public final void run() {
        int action = this.action;
        Context context = this.context;
        switch (action) {
            case 1:
                WidgetRelocator.runOnWorker(context, 0, "page count changed");
                return;
            case 2:
                LiveCornerUpdater.runStaticRefresh(context);
                return;
            case 3:
                WidgetNetworkCallback networkCallback = MobileDataWidgetProvider.networkCallback;
                try {
                    AppWidgetManager appWidgetManagerInstance = AppWidgetManager.getInstance(context);
                    ComponentName componentName3 = new ComponentName(context, (Class<?>) MobileDataWidgetProvider.class);
                    int[] appWidgetIds = appWidgetManagerInstance.getAppWidgetIds(componentName3);
                    // With no placed widgets of this provider there is nothing to update, so the
                    // task ends before building any views.
                    if (appWidgetIds == null || appWidgetIds.length == 0) {
                        return;
                    }
                    new MobileDataWidgetProvider();
                    MobileDataWidgetProvider.updateWidgetViews(context, appWidgetManagerInstance, appWidgetIds, null);
                    return;
                } catch (Exception e) {
                    WidgetHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), "MobileDataWidgetProvider", e);
                    return;
                }
            case 4:
                // Same flow as code 3 for the R provider, whose updateWidgetViews takes only three
                // arguments.
                WidgetNetworkCallback networkCallback2 = MobileDataWidgetProviderR.networkCallback;
                try {
                    AppWidgetManager appWidgetManagerInstance2 = AppWidgetManager.getInstance(context);
                    ComponentName componentName5 = new ComponentName(context, (Class<?>) MobileDataWidgetProviderR.class);
                    int[] appWidgetIds2 = appWidgetManagerInstance2.getAppWidgetIds(componentName5);
                    if (appWidgetIds2 == null || appWidgetIds2.length == 0) {
                        return;
                    }
                    new MobileDataWidgetProviderR();
                    MobileDataWidgetProviderR.updateWidgetViews(context, appWidgetManagerInstance2, appWidgetIds2);
                    return;
                } catch (Exception e) {
                    WidgetHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), "MobileDataWidgetProviderR", e);
                    return;
                }
            case 5:
                // The foreground monitor service is started only when music permission is granted.
                if (MusicBar2R.isMusicPermissionGranted(context)) {
                    Log.d("MusicBar2RFixed", "Permission granted, restarting service and updating widgets");
                    SafeService.startForeground(context, new Intent(context, (Class<?>) MusicBar2R.MediaMonitorService.class));
                    Log.d("MusicBar2RFixed", "Ensured MediaMonitorService is running");
                }
                // The broadcast is explicit, naming the widget class, and it is sent whether or
                // not permission was granted.
                Intent intentF = new Intent(context, (Class<?>) MusicBar2R.class);
                intentF.setAction("com.demo.ioswidgets.musicwidget.ACTION_PERMISSION_CHANGED");
                context.sendBroadcast(intentF);
                return;
            case 6:
                // Same flow as code 5 for the other music bar widget and its monitor service.
                if (MusicBarR.isMusicPermissionGranted(context)) {
                    Log.d("MusicBarRFixed", "Permission granted, restarting service and updating widgets");
                    SafeService.startForeground(context, new Intent(context, (Class<?>) MusicBarR.MediaMonitorService.class));
                    Log.d("MusicBarRFixed", "Ensured MediaMonitorService is running");
                }
                Intent intentB = new Intent(context, (Class<?>) MusicBarR.class);
                intentB.setAction("com.demo.ioswidgets.musicwidget.ACTION_PERMISSION_CHANGED");
                context.sendBroadcast(intentB);
                return;
            case 7:
                // With core size 0 and an unbounded queue, the pool queues the task and starts one
                // worker thread for it; a keep-alive of 0 lets that thread end once the queue is
                // empty.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new WidgetUpdateTask9(context, 8));
                return;
            case 8:
                // Reached on the pool thread when scheduled by code 7; it passes a
                // DirectOrPoolExecutor built with 1, plus the runner's default mode.
                TaskRunner.execute(context, new DirectOrPoolExecutor(1), TaskRunner.defaultMode, false);
                return;
            case 9:
                // Codes 9 and 10 hand the whole refresh to the two quick settings widget variants.
                QuickSettingsWidget.pushUpdate(context);
                return;
            case 10:
                QuickSettingsWidgetR.pushUpdate(context);
                return;
            case 11:
                try {
                    boolean isRunning = ScreenMonitorService.isRunning;
                    AppWidgetManager appWidgetManagerE = AppWidgetManager.getInstance(context);
                    ComponentName o = new ComponentName(context, (Class<?>) WatchBatteryWidget2.class);
                    // Each widget id is redrawn with its own options bundle, and the battery
                    // lookup is repeated for every id.
                    for (int appWidgetId : appWidgetManagerE.getAppWidgetIds(o)) {
                        Bundle appWidgetOptions = appWidgetManagerE.getAppWidgetOptions(appWidgetId);
                        WatchBatteryWidget2.updateWidget(context, appWidgetManagerE, appWidgetId, WatchBatteryWidget2.findWatchBattery(context), appWidgetOptions);
                    }
                    // Both watch widget classes share one try block, so an exception in the first
                    // loop also skips the second class.
                    AppWidgetManager appWidgetManagerE2 = AppWidgetManager.getInstance(context);
                    ComponentName o2 = new ComponentName(context, (Class<?>) WatchBatteryWidget.class);
                    int[] appWidgetIds3 = appWidgetManagerE2.getAppWidgetIds(o2);

                    for (int appWidgetId2 : appWidgetIds3) {
                        Bundle appWidgetOptions2 = appWidgetManagerE2.getAppWidgetOptions(appWidgetId2);
                        WatchBatteryWidget.updateWidget(context, appWidgetManagerE2, appWidgetId2, WatchBatteryWidget.getWatchBatteryStatus(context), appWidgetOptions2);
                    }
                    return;
                } catch (Exception e) {
                    Log.w("ScreenMonitorService", "bluetooth widget refresh failed", e);
                    return;
                }
            case 12:
                AppWidgetManager instance = AppWidgetManager.getInstance(context);
                // Every placed widget gets a freshly built view set, which is reset and re-wired
                // before it is pushed.
                for (int intValue : WidgetUtils.getWidgetIds(instance, context, TruthDareWidgetProvider.class)) {
                    RemoteViews viewsCreateViews = TruthDareWidgetProvider.createViews(context);
                    // Each widget is reset to the bottle and spin
                    // overlay, with the result hidden.
                    viewsCreateViews.setViewVisibility(R.id.bottle_image, View.VISIBLE);
                    viewsCreateViews.setViewVisibility(R.id.spin_overlay, View.VISIBLE);
                    viewsCreateViews.setViewVisibility(R.id.result_image, View.GONE);
                    viewsCreateViews.setImageViewResource(R.id.bottle_image, R.drawable.bottle);
                    viewsCreateViews.setImageViewResource(R.id.spin_overlay, R.drawable.spin_initial_state);
                    // Colors are applied after the images are set, on the same view set.
                    TruthDareWidgetProvider.applyColors(context, viewsCreateViews);
                    // setFloat invokes setRotation on the bottle image, restoring the angle held
                    // in the provider's static rotation field.
                    viewsCreateViews.setFloat(R.id.bottle_image, "setRotation", TruthDareWidgetProvider.rotation);
                    // Request code 0 is shared
                    // by every widget id.
                    viewsCreateViews.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getBroadcast(context, 0, StringFormatter.createIntent(context, TruthDareWidgetProvider.class, "com.renroza.glass.widgetspro.componants.game.SPIN"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    // Updates go through WidgetCaptureUpdates rather than straight to the manager.
                    WidgetCaptureUpdates.update(instance, intValue, viewsCreateViews);
                }
                return;
            case 13:
                AppWidgetManager instance2 = AppWidgetManager.getInstance(context);
                // Same reset as code 12 for the other game widget class and its own spin action.
                for (int intValue2 : WidgetUtils.getWidgetIds(instance2, context, TruthAndDareWidget.class)) {
                    RemoteViews viewsBuildViews = TruthAndDareWidget.buildViews(context);
                    viewsBuildViews.setViewVisibility(R.id.bottle_image, View.VISIBLE);
                    viewsBuildViews.setViewVisibility(R.id.spin_overlay, View.VISIBLE);
                    viewsBuildViews.setViewVisibility(R.id.result_image, View.GONE);
                    viewsBuildViews.setImageViewResource(R.id.bottle_image, R.drawable.bottle);
                    viewsBuildViews.setImageViewResource(R.id.spin_overlay, R.drawable.spin_initial_state);
                    TruthAndDareWidget.applyColors(context, viewsBuildViews);
                    viewsBuildViews.setFloat(R.id.bottle_image, "setRotation", TruthAndDareWidget.rotation);
                    // FLAG_UPDATE_CURRENT makes repeated calls with request code 0 and an equal
                    // intent reuse one PendingIntent and replace its extras; FLAG_IMMUTABLE stops
                    // the sender's intent from being altered when it fires.
                    viewsBuildViews.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getBroadcast(context, 0, StringFormatter.createIntent(context, TruthAndDareWidget.class, "com.renroza.darkglass.widgetspro.componants.game.SPIN"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    WidgetCaptureUpdates.update(instance2, intValue2, viewsBuildViews);
                }
                return;
            case 14:
                try {
                    WidgetRelocator.checkUnexplainedHosts(context);
                    return;
                } catch (Exception e) {
                    // A failed host check is logged as a warning under the relocator's tag and not
                    // rethrown.
                    WidgetHelper.logWarning(e, "verify against hosts failed: ", "WidgetRelocator");
                    return;
                }
            case 15:
                WidgetRelocator.relocate(context, 0, false);
                return;
            default:
                // Unknown codes behave exactly like code 15.
                WidgetRelocator.relocate(context, 0, false);
                return;
        }
    }
}
