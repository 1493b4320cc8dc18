/*
 * Drives a home-screen to-do list widget. Update requests from system callbacks and from the
 * data-updated broadcast all go through scheduleWidgetUpdate. It queues a WidgetUpdateTask10 on
 * one static single-thread executor, so queued work runs one task at a time in submission order.
 * updateWidgetViews builds the RemoteViews for a single widget id: a locked layout when this
 * provider's preference flag is false, otherwise the list layout over a blurred background, then
 * the list adapter service, tap targets and, when options are present, a square size. Taps on list
 * rows come back as ACTION_TOGGLE_ITEM broadcasts and are handed to a ToggleItemTask on the same
 * executor.
 */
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
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.TodoListActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.TodoListWidgetService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ToggleItemTask;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask10;

public class TodoListWidgetProvider extends AppWidgetProvider {
    /**
     * Static, so one queue is shared by every receiver instance and by callers of the static
     * methods; because it has one thread, a toggle task queued after an update task starts only
     * once that update has finished.
     */
    public static final ExecutorService updateExecutor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so any runnable posted through it runs on the UI thread rather
     * than on updateExecutor.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());



    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.logDebug(new StringBuilder("onUpdate called for "), appWidgetIds.length, " widgets", "TodoWidgetProvider");


        // Placed before the per-widget loop, so it runs even when appWidgetIds is empty.
        ServiceHelper.startServiceIfNotStarted(context, TodoListWidgetProvider.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Options are read per id, so each queued task gets that widget's own size bundle.
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            scheduleWidgetUpdate(context, appWidgetManager, appWidgetId, appWidgetOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Passes the application context, which outlives this receiver's short-lived context, and
        // runs before the base call and before the update is queued.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "TodoWidgetProvider");
        // newOptions is handed straight to the queued task instead of being read again from the
        // manager.
        scheduleWidgetUpdate(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Returns at once and the work runs later on updateExecutor, so a caller on the main thread is
     * not blocked by the rebuild; the trailing 4 is passed unchanged to WidgetUpdateTask10.
     */
    public static void scheduleWidgetUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        WidgetHelpers.logDebugIndexed(appWidgetId, "Updating widget ID: ", "TodoWidgetProvider");
        WidgetUpdateTask10 task = new WidgetUpdateTask10(context, appWidgetId, appWidgetManager, options, 4);
        updateExecutor.execute(task);
    }
    /**
     * Refreshes a widget only if its id is still registered to its provider. The provider's
     * ComponentName is rebuilt from the widget's own info, every id of that provider is fetched,
     * and a linear scan looks for widgetId. If getAppWidgetInfo returns null for an id that no
     * longer exists, the dereference throws, and the catch logs the error and refreshes nothing.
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
        // Invalidates the list adapter's rows first, then queues the full view rebuild for the
        // same id.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.listView);
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        scheduleWidgetUpdate(context, appWidgetManager, widgetId, options);
    }

    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Both thresholds are in dp, matching the option sizes and the COMPLEX_UNIT_DIP sizing
        // below, with defaults of 145 and 200 when unset.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        // The flag's key is this class's simple name, so each provider keeps its own flag; a
        // missing key reads as false and selects the locked layout.
        boolean licensed = prefs.getBoolean("TodoListWidgetProvider", false);
        RemoteViews views;
        if (!licensed) {
            // On the locked layout, tapping unlicensedLayout fires the LicenseGate recovery
            // intent.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.todo_list_widget);
            // When this returns null, the background image keeps whatever the layout defines, and
            // neither the overlay nor the tint is applied.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLight = cfg.getDarkLightColor();
                if (darkLight != Color.TRANSPARENT) {
                    // Canvas needs a mutable bitmap, so drawing goes to a mutable copy and not to
                    // the bitmap that was loaded.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    android.graphics.Canvas c = new android.graphics.Canvas(blurredBitmap);
                    android.graphics.Paint p = WidgetHelpers.createColorPaint(darkLight);
                    // SRC_ATOP paints the overlay colour only where the bitmap already has
                    // coverage, so transparent pixels stay transparent and the bitmap's alpha is
                    // kept.
                    p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tint = cfg.getTintColor();
                // Zero means no tint; any other value is applied by calling the ImageView's
                // setColorFilter(int) through RemoteViews.
                if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
            }

            views.setViewVisibility(R.id.todo_hint_text, View.GONE);
            views.setViewVisibility(R.id.listView, View.VISIBLE);
            views.setViewVisibility(R.id.list_pencil, View.VISIBLE);
            // The helper makes widget_header visible and returns the colour used both for the
            // pencil icon and as the input to the header blend below.
            int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views,R.id.widget_header,          View.VISIBLE);
            views.setInt(R.id.list_pencil, "setColorFilter", textColor);
            int whiteColor = context.getResources().getColor(R.color.white);
            // alpha is textColor's alpha as a fraction. Each channel call gets white weighted by 1
            // - alpha and the text channel pre-scaled by alpha; for example, a text alpha of 128
            // and red of 200 give alpha ≈ 0.502, a white weight ≈ 0.498 and a text term ≈ 100.4.
            float alpha = Color.alpha(textColor) / 255f;
            int r = WidgetUtils.blendChannel(Color.red(whiteColor), 1 - alpha, Color.red(textColor) * alpha);
            int g = WidgetUtils.blendChannel(Color.green(whiteColor), 1 - alpha, Color.green(textColor) * alpha);
            int b = WidgetUtils.blendChannel(Color.blue(whiteColor), 1 - alpha, Color.blue(textColor) * alpha);
            // The blended colour takes white's alpha, so the header's opacity comes from the white
            // resource and not from textColor.
            views.setTextColor(R.id.widget_header,  Color.argb(Color.alpha(whiteColor), r, g, b));
        }

// === Service + data refresh ===
        Intent serviceIntent = WidgetUtils.createWidgetIntent( appWidgetId, context, TodoListWidgetService.class, "appWidgetId");
        // The id is stored under "widget_id" in addition to the "appWidgetId" key that was passed
        // to the helper.
        serviceIntent.putExtra("widget_id", appWidgetId);
        // A data URI with the widget id and the current time makes this intent differ under
        // Intent.filterEquals from the ones built for other widgets and for earlier calls.
        serviceIntent.setData(Uri.parse("todowidget://" + appWidgetId + "/" + System.currentTimeMillis()));
        views.setRemoteAdapter(R.id.listView, serviceIntent);
        // The platform shows empty_view in place of listView whenever the adapter reports no
        // items.
        views.setEmptyView(R.id.listView, R.id.empty_view);

// === List item click ===
        Intent toggleItemIntent = WidgetHelper.createActionIntent(context, TodoListWidgetProvider.class, "com.example.todowidget.ACTION_TOGGLE_ITEM", "widget_id", appWidgetId);

// === Resize logic (optional) ===
        if (options != null) {
            int w = WidgetSize.width(options);
            int h = WidgetSize.height(options);
            WidgetHelper.logDebugWithIndex(MiscUtils.buildStringBuilder(appWidgetId, w, "Widget resized - ID: ", ", Width: ", ", Height: "), h, "TodoWidgetProvider");
            // A short widget scales from width capped at maxWidthForScaling, and a taller one
            // scales from its smaller side. With the defaults, w=250 and h=120 give
            // min(250,200)=200, while w=250 and h=180 give min(250,180)=180.
            int base = (h < minHeightThreshold) ? Math.min(w, maxWidthForScaling) : Math.min(w, h);
            if (h < minHeightThreshold)
                WidgetHelpers.logDebugIndexed(base, "Height too small - using capped width for scaling: ", "TodoWidgetProvider");
            else
                WidgetHelpers.logDebugIndexed(base, "Using standard smaller dimension: ", "TodoWidgetProvider");
            // Width and height get the same value, so the root stays square.
            views.setViewLayoutHeight(R.id.widget_layout, base, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_layout, base, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The template is mutable so that fill-in intents from the rows can add extras such as the
        // item_id read in onReceive. Using appWidgetId as the request code keeps
        // FLAG_UPDATE_CURRENT from replacing another widget's template.
        views.setPendingIntentTemplate(R.id.listView,PendingIntent.getBroadcast(context, appWidgetId, toggleItemIntent,PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

// === Shared open-app intent ===
        Intent openAppIntent = new Intent(context, TodoListActivity.class);
        openAppIntent.putExtra("widget_id", appWidgetId);
        // Request code appWidgetId gives each widget its own PendingIntent, and this one is shared
        // by the empty view, the header and, when licensed, the pencil.
        PendingIntent openAppPI = PendingIntent.getActivity(context,appWidgetId, openAppIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.empty_view, openAppPI);
        views.setOnClickPendingIntent(R.id.widget_header, openAppPI);

// === Pencil button for open app
        if (licensed) views.setOnClickPendingIntent(R.id.list_pencil, openAppPI);

// === Widget root: settings ===
        Intent serviceFlaggedIntent = WidgetHelper.createFlaggedIntent(context, TodoListActivity.class, "widget_id", appWidgetId,  Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent settingsIntent = WidgetUtils.createWidgetIntent(appWidgetId,context, WidgetConfigureActivity.class,  "appWidgetId");
        settingsIntent.putExtra("reconfigure", true);
        settingsIntent.putExtra("single_tap_action", serviceFlaggedIntent);
        settingsIntent.putExtra("action_label", "Edit To-Do");
        settingsIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Uses the same per-widget request code and flags as the other PendingIntents in this
        // method.
        views.setOnClickPendingIntent(R.id.widget_layout, WidgetTapIntents.getActivity(context,appWidgetId,settingsIntent,PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // The only push of the finished views, so none of the settings above reach the widget
        // before this call.
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager,    appWidgetId,    views );
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The helper receives the whole id array once; the loop below only logs each id.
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
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and the other
        // callbacks, and the base class ignores the custom actions handled below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("TodoWidgetProvider", "onReceive action: " + action);

        if ("com.example.todowidget.ACTION_DATA_UPDATED".equals(action)) {
            // With an id, only that widget is refreshed, and only if it is still registered.
            // Without one, every widget of this provider has its list data invalidated and a
            // rebuild queued.
            int widgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                refreshWidgetIfExists(widgetId, context);
            } else {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                int[] ids = WidgetUtils.getWidgetIds(mgr, context, TodoListWidgetProvider.class);
                WidgetHelper.logDebug(new StringBuilder("Updating "), ids.length, " widgets", "TodoWidgetProvider");
                mgr.notifyAppWidgetViewDataChanged(ids, R.id.listView);
                for (int id : ids) {
                    Bundle options = mgr.getAppWidgetOptions(id);
                    scheduleWidgetUpdate(context, mgr, id, options);
                }
            }

    } else if ("com.example.todowidget.ACTION_TOGGLE_ITEM".equals(action)) {
            // -1 and INVALID_APPWIDGET_ID mark missing extras, and the toggle is queued only when
            // both extras are present.
            int itemId = intent.getIntExtra("item_id", -1);
            int widgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
            MiscUtils.logIntPair(itemId, widgetId, "Received toggle item action for ID: ", ", Widget ID: ", "TodoWidgetProvider");

            if (itemId != -1 && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Runs on updateExecutor, so it waits behind any updates already queued; this
                // receiver and the number 2 are passed unchanged.
                ToggleItemTask task = new ToggleItemTask(this, context, itemId, widgetId,2);
                updateExecutor.execute(task);
            }
        }
    }
}
