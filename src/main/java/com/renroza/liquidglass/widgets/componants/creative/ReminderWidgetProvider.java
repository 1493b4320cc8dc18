/*
 * Drives a reminder widget whose rows come from a collection bound to listView. View rebuilds run
 * as WidgetUpdateTask10 jobs and item toggles as ToggleItemTask jobs, all on one shared worker
 * thread, so they run one at a time in the order they were submitted. Two custom broadcasts
 * trigger work: a data-updated action for one id or for every id, and a toggle action that carries
 * an item id and a widget id. A separate hint path uses geometry saved by the configuration
 * activity to either draw a placeholder or start a per-widget blur thread.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ReminderActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.ReminderOrderHelper;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ToggleItemTask;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask10;

public class ReminderWidgetProvider extends AppWidgetProvider {

    /**
     * A single thread shared by every instance and task, so updates and toggles never run at the
     * same time as each other.
     */
    public static final ExecutorService workerExecutor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Puts the ReminderActivity launch inside a reconfigure intent for the configuration activity
     * as its single-tap action, labelled for the editing flow.
     */
    public static PendingIntent buildEditPendingIntent(int widgetId, Context context) {
        Intent activityIntent = WidgetHelper.createFlaggedIntent(context, ReminderActivity.class, "widget_id", widgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configIntent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", activityIntent);
        configIntent.putExtra("action_label", "Edit Reminders");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void refreshWidgetIfExists(int widgetId, Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        boolean exists = false;
        try {
            // getAppWidgetInfo returns null for an unknown id. That makes this line throw, the
            // catch logs it and returns, and a removed id is never refreshed.
            ComponentName component = new ComponentName(appWidgetManager.getAppWidgetInfo(widgetId).provider.getPackageName(), appWidgetManager.getAppWidgetInfo(widgetId).provider.getClassName());
            // Checks that the id is still among the ids bound to its provider before refreshing
            // it.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(component);
            for (int id : allWidgetIds) {
                if (id == widgetId) {
                    exists = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("ReminderWidgetProvider", "Error checking widget existence", e);
            return;
        }
        if (!exists) {
            return;
        }
        WidgetHelpers.logDebugIndexed(widgetId, "Updating widget: ", "ReminderWidgetProvider");
        // Marks the list data as changed so the collection reloads, then queues a full view
        // rebuild on the worker.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.listView);
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        updateWidgetAsync(context, appWidgetManager, widgetId, options);
    }

    public static void updateAllHintWidgets(Context context) {
        AppWidgetManager wrm = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(wrm, context, ReminderWidgetProvider.class);
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            // Position and size come from the values the configuration activity saved for this id;
            // the float sizes are truncated to whole numbers, so 120.7 becomes 120.
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float wD = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float hD = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();
            final int wPx = (int) wD;
            final int hPx = (int) hD;
            // Any negative coordinate or non-positive size counts as no usable geometry. The
            // content, pencil and header are then hidden and a hint is shown instead, and tapping
            // the hint opens the edit flow.
            if (x < 0 || y < 0 || wD <= 0 || hD <= 0) {
                RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.reminder_widget_provider_r);
                rv.setViewVisibility(R.id.todo_content, View.GONE);
                rv.setViewVisibility(R.id.list_pencil, View.GONE);
                rv.setViewVisibility(R.id.widget_header, View.GONE);
                rv.setViewVisibility(R.id.todo_hint_text, View.VISIBLE);
                rv.setOnClickPendingIntent(R.id.todo_hint_text, buildEditPendingIntent(widgetId, appContext));
                WidgetCaptureUpdates.update(wm, widgetId, rv);
                continue;
            }
            String threadName = StringFormatter.concat("ReminderWidgetRHintBlur-", widgetId);
            // Each widget gets its own named background thread, and the thread object is passed to
            // the task together with the geometry.
            HandlerThread blurThread = new HandlerThread(threadName);
            blurThread.start();
            Handler blurHandler = new Handler(blurThread.getLooper());
            blurHandler.post(new WidgetHintUpdater3(appContext, x, y, wPx, hPx, widgetId, blurThread, 14));
        }
    }

    /**
     * Returns at once; the rebuild runs on workerExecutor, queued behind any earlier update or
     * toggle.
     */
    public static void updateWidgetAsync(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        WidgetHelpers.logDebugIndexed(appWidgetId, "Updating widget ID: ", "ReminderWidgetProvider");
        WidgetUpdateTask10 task = new WidgetUpdateTask10(context, appWidgetId, appWidgetManager, options, 0);
        workerExecutor.execute(task);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "ReminderWidgetProvider");
        updateWidgetAsync(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("ReminderWidgetProvider", "onReceive action: " + action);
        if ("com.example.todowidget.ACTION_DATA_UPDATED".equals(action)) {
            // A widget_id of 0 counts as absent and refreshes every instance: all list data is
            // marked as changed in one call, then a view update is queued for each id.
            int widgetId = intent.getIntExtra("widget_id", 0);
            if (widgetId != 0) {
                refreshWidgetIfExists(widgetId, context);
            } else {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ReminderWidgetProvider.class);
                WidgetHelper.logDebugWithIndex(new StringBuilder("Updating "), widgetIds.length, " widgets", "ReminderWidgetProvider");
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.listView);
                for (int id : widgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(id);
                    updateWidgetAsync(context, appWidgetManager, id, options);
                }
            }
        } else if ("com.example.todowidget.ACTION_TOGGLE_ITEM".equals(action)) {
            // Missing extras read as -1 and 0, and the toggle is queued on the worker only when
            // both ids are present; this provider instance is passed to the task.
            int itemId = intent.getIntExtra("item_id", -1);
            int widgetId = intent.getIntExtra("widget_id", 0);
            MiscUtils.logIntPair(itemId, widgetId, "Received toggle item action for ID: ", ", Widget ID: ", "ReminderWidgetProvider");
            if (itemId != -1 && widgetId != 0) {
                ToggleItemTask task = new ToggleItemTask(this, context, itemId, widgetId, 0);
                workerExecutor.execute(task);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // No views are built here: the theme-checking service is started first, then each id is
        // queued on the worker with its current options.
        WidgetHelper.logDebugWithIndex(new StringBuilder("onUpdate called for "), appWidgetIds.length, " widgets", "ReminderWidgetProvider");
        ServiceHelper.startServiceIfNotStarted(context, ReminderWidgetProvider.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetAsync(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Shared cleanup runs first, then the stored reminder order is cleared for each deleted
        // id, and the base class is called last.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            Log.d("ReminderWidgetProvider", "Widget deleted: " + appWidgetId);
            // Clean up widget-specific data when widget is deleted
            ReminderOrderHelper.clear(context, appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        Log.d("ReminderWidgetProvider", "Widget provider enabled");
        super.onEnabled(context);
    }

    @Override
    public final void onDisabled(Context context) {
        Log.d("ReminderWidgetProvider", "Widget provider disabled");
        super.onDisabled(context);
    }
}
