package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.TodoListActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.TodoListWidgetService2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ToggleItemTask;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask10;

public class TodoListWidgetProviderR extends AppWidgetProvider {
    /**
     * One queue shared by every instance and static caller; with a single thread, toggle and
     * update tasks never run at the same time and start in the order they were queued.
     */
    public static final ExecutorService updateExecutor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());



    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.logDebug(new StringBuilder("onUpdate called for "), appWidgetIds.length, " widgets", "TodoWidgetProvider");


        // Placed before the loop, so it runs even when appWidgetIds is empty.
        ServiceHelper.startServiceIfNotStarted(context, TodoListWidgetProviderR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Each widget's current options are read on their own, so every queued task gets that
            // widget's size bundle.
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            scheduleWidgetUpdate(context, appWidgetManager, appWidgetId, appWidgetOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "TodoWidgetProvider");
        scheduleWidgetUpdate(context, appWidgetManager, appWidgetId, newOptions);
        // Runs after the update has been queued and receives the callback's context as given.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void scheduleWidgetUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        WidgetHelpers.logDebugIndexed(appWidgetId, "Updating widget ID: ", "TodoWidgetProvider");
        // Returns immediately and the rebuild happens on updateExecutor; the trailing 7 is passed
        // unchanged to WidgetUpdateTask10.
        WidgetUpdateTask10 task = new WidgetUpdateTask10(context, appWidgetId, appWidgetManager, options, 7);
        updateExecutor.execute(task);
    }
    /**
     * Rebuilds the widget's provider ComponentName from its own info and scans that provider's ids
     * for widgetId, returning without a refresh if it is absent. A null info for a removed id
     * throws on dereference, and the catch logs the error and returns.
     */
    public static void refreshWidgetIfExists(int widgetId, Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            int[] validWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(
                            appWidgetManager.getAppWidgetInfo(widgetId).provider.getPackageName(),
                            appWidgetManager.getAppWidgetInfo(widgetId).provider.getClassName()
                    )
            );
            boolean widgetExists = false;
            for (int id : validWidgetIds) {
                if (id == widgetId) {
                    widgetExists = true;
                    break;
                }
            }
            if (!widgetExists) {
                return;
            }
        } catch (Exception e) {
            Log.e("TodoWidgetProvider", "Error checking widget existence", e);
            return;
        }

        WidgetHelpers.logDebugIndexed(widgetId, "Updating widget: ", "TodoWidgetProvider");
        // Row data is invalidated before the full rebuild is queued for the same id.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.listView);
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        scheduleWidgetUpdate(context, appWidgetManager, widgetId, options);
    }

    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Get preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults of 145 and 200 dp apply when the preferences are unset.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        // The flag's key is this class's simple name; a missing key reads as false and selects the
        // locked layout.
        boolean licensed = prefs.getBoolean("TodoListWidgetProviderR", false);
        RemoteViews views;
        if (!licensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Tapping unlicensedLayout on the locked layout fires the LicenseGate recovery intent.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.todo_list_widget);
            // A null result leaves the layout's own background, with no overlay or tint.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLight = cfg.getDarkLightColor();
                if (darkLight != Color.TRANSPARENT) {
                    // Drawing needs a mutable bitmap, so the overlay goes onto a mutable copy and
                    // the loaded bitmap is not drawn on.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    android.graphics.Canvas c = new android.graphics.Canvas(blurredBitmap);
                    android.graphics.Paint p = WidgetHelpers.createColorPaint(darkLight);
                    // SRC_ATOP colours only pixels the bitmap already covers, so its transparency
                    // is kept.
                    p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tint = cfg.getTintColor();
                // A tint of 0 is skipped; any other value becomes the image's colour filter.
                if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        views.setViewVisibility(R.id.todo_hint_text, View.GONE);
        views.setViewVisibility(R.id.todo_content, View.VISIBLE);
        // The helper sets list_pencil visible and returns the colour used for the pencil tint and
        // the header blend.
        int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.list_pencil,View.VISIBLE);
        views.setInt(R.id.list_pencil, "setColorFilter", textColor);
        int whiteColor = context.getResources().getColor(R.color.white);
        // Each channel call gets white weighted by 1 - alpha and the text channel scaled by alpha;
        // a text alpha of 255 gives a white weight of 0 and the text channel in full.
        float alpha = Color.alpha(textColor) / 255f;
        int r = WidgetUtils.blendChannel(Color.red(whiteColor), 1 - alpha, Color.red(textColor) * alpha);
        int g = WidgetUtils.blendChannel(Color.green(whiteColor), 1 - alpha, Color.green(textColor) * alpha);
        int b = WidgetUtils.blendChannel(Color.blue(whiteColor), 1 - alpha, Color.blue(textColor) * alpha);
        // The header keeps white's alpha, so only its RGB comes from the blend.
        views.setTextColor(R.id.widget_header,  Color.argb(Color.alpha(whiteColor), r, g, b));
    }
        // === Service + data refresh ===
        Intent serviceIntent = WidgetUtils.createWidgetIntent(appWidgetId,context, TodoListWidgetService2.class, "appWidgetId");
        // The id is stored under "widget_id" as well as the "appWidgetId" key passed to the
        // helper.
        serviceIntent.putExtra("widget_id", appWidgetId);
        // Widget id plus the current time make this intent unequal under Intent.filterEquals to
        // those of other widgets and earlier calls.
        serviceIntent.setData(Uri.parse("todowidget://" + appWidgetId + "/" + System.currentTimeMillis()));
        views.setRemoteAdapter(R.id.listView, serviceIntent);
        // empty_view replaces listView while the adapter has no items.
        views.setEmptyView(R.id.listView, R.id.empty_view);

        // === List item click ===
        Intent toggleItemIntent = WidgetHelper.createActionIntent(context, TodoListWidgetProviderR.class,"com.example.todowidget.ACTION_TOGGLE_ITEM", "widget_id", appWidgetId);

        // === Resize logic (optional) ===
        if (options != null) {
            int w = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // A bundle missing these keys yields 0 for both, so h=0 is below the threshold and
            // base becomes min(0,200)=0.
            int h = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            WidgetHelper.logDebugWithIndex(MiscUtils.buildStringBuilder(appWidgetId, w,
                            "Widget resized - ID: ", ", Width: ", ", Height: "),
                    h, "TodoWidgetProvider"
            );
            // For w=300 and h=100 this gives min(300,200)=200; for w=160 and h=180 it gives
            // min(160,180)=160. base feeds only the log lines, and no view size is changed in this
            // block.
            int base = (h < minHeightThreshold) ? Math.min(w, maxWidthForScaling) : Math.min(w, h);
            if (h < minHeightThreshold)
                WidgetHelpers.logDebugIndexed(base, "Height too small - using capped width for scaling: ", "TodoWidgetProvider");
            else
                WidgetHelpers.logDebugIndexed(base, "Using standard smaller dimension: ", "TodoWidgetProvider");
        }
        // Mutable so the rows' fill-in intents can add extras such as the item_id read in
        // onReceive; the per-widget request code keeps widgets from overwriting each other's
        // template under FLAG_UPDATE_CURRENT.
        views.setPendingIntentTemplate(R.id.listView, PendingIntent.getBroadcast(context, appWidgetId, toggleItemIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // === Shared open-app intent ===
        Intent openAppIntent = new Intent(context, TodoListActivityR.class);
        openAppIntent.putExtra("widget_id", appWidgetId);
        // One PendingIntent per widget, shared by the empty view and the header.
        PendingIntent openAppPI = PendingIntent.getActivity(context, appWidgetId, openAppIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.empty_view, openAppPI);
        views.setOnClickPendingIntent(R.id.widget_header, openAppPI);

        // === Pencil button for open app
        if (licensed) {
            // The returned intent is then given the widget id and task flags and nested in the
            // settings intent below.
            Intent serviceFlaggedIntent =  WidgetHelper.setClickIntent( views,R.id.list_pencil,openAppPI, context, TodoListActivityR.class);
            serviceFlaggedIntent.putExtra("widget_id", appWidgetId);
            serviceFlaggedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent settingsIntent = WidgetUtils.createWidgetIntent(appWidgetId,context, WidgetConfigureActivity.class, "appWidgetId");
            settingsIntent.putExtra("reconfigure", true);
            settingsIntent.putExtra("single_tap_action", serviceFlaggedIntent);
            settingsIntent.putExtra("action_label", "Edit To-Do List");
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The root tap target is set only in this licensed branch, so on the locked layout
            // this method leaves widget_layout without a click handler.
            views.setOnClickPendingIntent(R.id.widget_layout, WidgetTapIntents.getActivity(context, appWidgetId, settingsIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        }
        // The single push of the assembled views for this widget id; nothing set earlier reaches
        // the widget before this call.
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The whole id array goes to the cleanup helper once; the loop only logs.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        for (int id : appWidgetIds) {
            Log.d("TodoWidgetProvider", "Widget deleted: " + id);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        Log.d("TodoWidgetProvider", "Widget provider enabled");
        super.onEnabled(context);
    }

    @Override
    public final void onDisabled(Context context) {
        Log.d("TodoWidgetProvider", "Widget provider disabled");

        super.onDisabled(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to the lifecycle callbacks, and the
        // custom actions below pass through the base class untouched.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("TodoWidgetProvider", "onReceive action: " + action);

        if ("com.example.todowidget.ACTION_DATA_UPDATED".equals(action)) {
            // A specific id triggers a guarded single refresh, while no id invalidates and
            // rebuilds every widget of this provider.
            int widgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                refreshWidgetIfExists(widgetId, context);
            } else {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                int[] ids = WidgetUtils.getWidgetIds(mgr, context, TodoListWidgetProviderR.class);
                WidgetHelper.logDebug(new StringBuilder("Updating "), ids.length, " widgets", "TodoWidgetProvider");
                mgr.notifyAppWidgetViewDataChanged(ids, R.id.listView);
                for (int id : ids) {
                    Bundle options = mgr.getAppWidgetOptions(id);
                    scheduleWidgetUpdate(context, mgr, id, options);
                }
            }
        } else if ("com.example.todowidget.ACTION_TOGGLE_ITEM".equals(action)) {
            // -1 and INVALID_APPWIDGET_ID signal missing extras, and both extras must be present
            // before a toggle is queued.
            int itemId = intent.getIntExtra("item_id", -1);
            int widgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
            MiscUtils.logIntPair(
                    itemId, widgetId,
                    "Received toggle item action for ID: ",
                    ", Widget ID: ", "TodoWidgetProvider");

            if (itemId != -1 && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Queued behind any pending updates on the shared executor; this receiver and the
                // number 3 are passed unchanged.
                ToggleItemTask task = new ToggleItemTask(this, context, itemId, widgetId,3);
                updateExecutor.execute(task);
            }

        }
    }
}
