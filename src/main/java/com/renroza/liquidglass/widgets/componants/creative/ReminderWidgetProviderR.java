/*
 * Drives a home-screen reminder-list widget, where nearly every redraw is handed to a single
 * background executor so that updates run one at a time off the broadcast thread. Callbacks, the
 * broadcasts for the custom data-updated and toggle-item actions, and refreshWidget all end in
 * updateWidget, which only queues a task. refreshWidget first confirms that the id still belongs
 * to a live widget. It then tells the host that the list under R.id.listView is stale before
 * queuing the redraw. updateAllWidgets is separate: it either posts a hint updater on a per-widget
 * thread or shows a plain hint layout with an edit tap action.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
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
import com.renroza.liquidglass.widgets.activities.ReminderActivityR;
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

public class ReminderWidgetProviderR extends AppWidgetProvider {
    /**
     * Single-thread executor shared by widget updates and item toggles, so tasks run in submission
     * order and never overlap.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tap intent that opens the configure screen, with {@link ReminderActivityR}
     * as the single-tap action.
     */
    public static PendingIntent buildEditIntent(int widgetId, Context context) {
        // The reminder screen is not launched directly; this intent rides inside the configure
        // intent as its single-tap action.
        Intent editIntent = WidgetHelper.createFlaggedIntent(context, ReminderActivityR.class, "widget_id", widgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configureIntent = WidgetUtils.createConfigureIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        // Marks the launch as editing an existing widget rather than first-time setup.
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", editIntent);
        configureIntent.putExtra("action_label", "Edit Reminders");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these new extras
        // instead of keeping stale ones.
        return WidgetTapIntents.getActivity(context, widgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ReminderWidgetProviderR.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appCtx = context.getApplicationContext();

                // The negated comparisons also let a NaN size through, since NaN <= 0 is false.
                // Example: x=0, y=10, width=120.5, height=80 takes this branch.
                if (x >= 0 && y >= 0 && !(width <= 0.0F) && !(height <= 0.0F)) {
                    // A fresh HandlerThread is started per widget on every call; the thread itself
                    // is handed to the updater along with the saved geometry.
                    HandlerThread hintThread = new HandlerThread(StringFormatter.formatWidgetTag("ReminderWidgetRHintBlur-", appWidgetId));
                    hintThread.start();
                    Handler hintHandler = new Handler(hintThread.getLooper());
                    // Width and height are truncated to int here, so 120.5 becomes 120.
                    hintHandler.post(new WidgetHintUpdater3(appCtx, x, y, (int) width, (int) height, appWidgetId, hintThread, 15));
                } else {
                    // Reuse the main widget layout: hide the list and show the hint text
                    RemoteViews hintViews = new RemoteViews(appCtx.getPackageName(), R.layout.reminder_widget_provider_r);
                    // Hides the list, pencil and header so that only the hint text is left
                    // visible.
                    hintViews.setViewVisibility(R.id.todo_content, View.GONE);
                    hintViews.setViewVisibility(R.id.list_pencil, View.GONE);
                    hintViews.setViewVisibility(R.id.widget_header, View.GONE);
                    hintViews.setViewVisibility(R.id.todo_hint_text, View.VISIBLE);
                    hintViews.setOnClickPendingIntent(R.id.todo_hint_text, buildEditIntent(appWidgetId, appCtx));
                    WidgetCaptureUpdates.update(widgetManager, appWidgetId, hintViews);
                }
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetHelpers.logDebugIndexed(appWidgetId, "Updating widget ID: ", "ReminderWidgetProviderR");
        // Returns at once; the render happens later on the executor, using the options bundle
        // captured now.
        executor.execute(new WidgetUpdateTask10(context, appWidgetId, appWidgetManager, newOptions, 1));
    }

    public static void refreshWidget(int appWidgetId, Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        try {
            // getAppWidgetInfo returns null for an unknown id, so the dereference below throws and
            // the catch turns it into an early return.
            AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);

            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(
                            widgetInfo.provider.getPackageName(),
                            widgetInfo.provider.getClassName()
                    )
            );

            // Linear scan of every id for this provider; a deleted or foreign id ends the refresh
            // here.
            boolean widgetExists = false;
            for (int id : allWidgetIds) {
                if (id == appWidgetId) {
                    widgetExists = true;
                    break;
                }
            }
            if (!widgetExists) {
                return;
            }
        } catch (Exception e) {
            Log.e("ReminderWidgetProviderR", "Error checking widget existence", e);
            return;
        }

        WidgetHelpers.logDebugIndexed(appWidgetId, "Updating widget: ", "ReminderWidgetProviderR");
        // Marks the collection stale synchronously, while the full redraw is only queued behind
        // any earlier executor tasks.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
        updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
    }

    /**
     * Called when the widget's size options change.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "ReminderWidgetProviderR");
        // The redraw is queued before the resize is scheduled.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            Log.d("ReminderWidgetProviderR", "Widget deleted: " + appWidgetId);
            // Drops the stored reminder ordering for each removed widget.
            ReminderOrderHelper.clear(context, appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        Log.d("ReminderWidgetProviderR", "Widget provider disabled");
        super.onDisabled(context);
    }

    @Override
    public final void onEnabled(Context context) {
        Log.d("ReminderWidgetProviderR", "Widget provider enabled");
        super.onEnabled(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Calling super first keeps the standard widget broadcasts routed to onUpdate, onDeleted
        // and the other callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("ReminderWidgetProviderR", "onReceive action: " + action);

        if ("com.example.todowidget.ACTION_DATA_UPDATED".equals(action)) {
            // An id of 0 stands for "no specific widget" and makes the else branch refresh every
            // instance.
            int widgetId = intent.getIntExtra("widget_id", 0);
            if (widgetId != 0) {
                refreshWidget(widgetId, context);
            } else {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int[] ids = WidgetUtils.getWidgetIds(manager, context, ReminderWidgetProviderR.class);
                WidgetHelper.logDebugWithIndex(new StringBuilder("Updating "), ids.length, " widgets", "ReminderWidgetProviderR");
                // The array form marks all the list views stale in one call before each redraw is
                // queued.
                manager.notifyAppWidgetViewDataChanged(ids, R.id.listView);
                for (int id : ids) {
                    updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                }
            }
        } else if ("com.example.todowidget.ACTION_TOGGLE_ITEM".equals(action)) {
            int itemId = intent.getIntExtra("item_id", -1);
            int widgetId = intent.getIntExtra("widget_id", 0);
            MiscUtils.logIntPair(itemId, widgetId, "Received toggle item action for ID: ", ", Widget ID: ", "ReminderWidgetProviderR");
            // Both extras must be present; a missing item id (-1) or widget id (0) drops the
            // broadcast without effect.
            if (itemId != -1 && widgetId != 0) {
                // The toggle runs on the same executor, so it finishes before any update queued
                // after it.
                executor.execute(new ToggleItemTask(this, context, itemId, widgetId, 1));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.logDebugWithIndex(new StringBuilder("onUpdate called for "), appWidgetIds.length, " widgets", "ReminderWidgetProviderR");
        // Makes sure the theme checker service is running before the redraws are queued.
        ServiceHelper.startServiceIfNotStarted(context, ReminderWidgetProviderR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
