/*
 * Draws a battery widget as a 50-dot grid with "Battery" and percentage text images over a blurred
 * wallpaper background. The provider callbacks onUpdate, onReceive and onAppWidgetOptionsChanged
 * all end in updateWidget, either directly or through updateWidgets. updateWidget reads
 * preferences, picks a layout, sizes the views from the widget options, reads the charge level,
 * fills the dots and pushes the RemoteViews through WidgetCaptureUpdates. The static receiver is
 * shared by every instance: onUpdate registers it once on the application context and onDisabled
 * unregisters it. refreshAll is a separate pass that, for each widget, either shows a hint with a
 * configure tap or starts HintUpdateTask on its own worker thread, depending on whether geometry
 * was saved.
 */
package com.renroza.liquidglass.widgets.componants.battery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.HintUpdateTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

/**
 * Battery widget showing the charge level as a grid of dots.
 */
public class BatteryWidgetDot2 extends AppWidgetProvider {

    /**
     * Preference key whose boolean picks the layout: true gives the full dot layout, and false
     * (also the default when unset) gives material_you_for_2 with a license recovery tap.
     */
    private static final String PREF_WIDGET_MATERIAL_YOU = "BatteryWidgetDot2";
    private static final String TAG = "BatteryWidgetDotTAG";

    /**
     * Static, so one registration serves all instances in the process. Null means nothing is
     * registered yet. It is registered on the application context so it is not tied to the
     * short-lived context of a single callback.
     */
    public static WidgetUpdateReceiver2 receiver;

    /**
     * For each widget of this provider, it looks up the saved position and size from
     * WidgetConfigureActivity and takes one of two paths. Unconfigured widgets get a hint layout
     * right away. Configured ones get their hint image built off the main thread.
     */
    public static void refreshAll(Context ctx) {
        android.appwidget.AppWidgetManager mgr = android.appwidget.AppWidgetManager.getInstance(ctx);
        int[] ids = unnamed.WidgetUtils.getWidgetIds(mgr, ctx, BatteryWidgetDot2.class);
        if (ids != null)
            for (int id : ids) {
                int savedX = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedX(id, ctx);
                int savedY = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedY(id, ctx);
                float savedWidth = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedWidth(id, ctx);
                float savedHeight = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedHeight(id, ctx);
                android.content.Context applicationContext = ctx.getApplicationContext();
                // Any negative coordinate or any non-positive size counts as not configured. For
                // example, a saved width of 0 takes this branch even when x and y are valid.
                if (savedX < 0 || savedY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                    android.widget.RemoteViews views = new android.widget.RemoteViews(applicationContext.getPackageName(),
                            R.layout.battery_widget_dot2_r);
                    // Nothing saved for this widget yet: show the hint and open the configure screen on tap
                    views.setViewVisibility(R.id.battery_dots_grid,
                            android.view.View.GONE);
                    views.setViewVisibility(R.id.battery_text,
                            android.view.View.GONE);
                    views.setViewVisibility(R.id.batteryPer,
                            android.view.View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text,
                            android.view.View.VISIBLE);
                    // This is the same configure intent that updateWidget builds. It carries a
                    // reconfigure flag and the power usage summary action as the single-tap
                    // action, but no action_label extra.
                    Intent intent = WidgetUtils.createConfigureIntent(id, applicationContext,
                            WidgetConfigureActivity.class, "appWidgetId");
                    WidgetHelper.putBoolAndIntent(intent, "reconfigure", true,
                            "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
                    // NEW_TASK is needed because the launch comes from a widget tap rather than
                    // from an activity. CLEAR_TOP reuses an existing configure screen instead of
                    // stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // UPDATE_CURRENT makes a PendingIntent that already matches take on this
                    // intent's new extras. Without it, an older set of extras could be delivered.
                    views.setOnClickPendingIntent(R.id.main_bat,
                            WidgetTapIntents.getActivity(applicationContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(
                            android.appwidget.AppWidgetManager.getInstance(applicationContext), id,
                            views);
                } else {
                        // Build the hint image on a worker thread
                        HandlerThread lazyThread = new HandlerThread(StringFormatter.concat("BatteryW1RHintBlur-", id));
                        // A new thread is started for each configured widget, and its name
                        // includes the widget id. The thread object is passed into HintUpdateTask
                        // along with the work.
                        lazyThread.start();
                        Handler lazyHandler = new Handler(lazyThread.getLooper());
                        // The saved float sizes are truncated, not rounded, so a width of 120.9 is
                        // passed as 120.
                        lazyHandler.post(new HintUpdateTask(
                            applicationContext, savedX, savedY, (int) savedWidth, (int) savedHeight, id, lazyThread, 16));
                }
            }
    }

    /**
     * Rebuilds one widget from scratch on every call. newOptions supplies the size:
     * onAppWidgetOptionsChanged passes the new options, and updateWidgets passes the current ones.
     */
    public static void updateWidget(Context context,
                                    AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean isProMode = prefs.getBoolean(PREF_WIDGET_MATERIAL_YOU, false);
        // Both limits can be overridden in default preferences. Their defaults, 145 and 200, drive
        // the size choice further down.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        android.content.SharedPreferences backgroundPrefs = context
                .getSharedPreferences("WidgetBackgroundPrefs", android.content.Context.MODE_PRIVATE);
        String backgroundKey = BatteryWidgetDot2.class.getName() + "_background_" + appWidgetId;

         unnamed.MiscUtils.logIntPair(backgroundPrefs.getInt(backgroundKey, 0), appWidgetId,
             "Using background index: ", " for widget ID: ", TAG);

        RemoteViews remoteViews;
        int widgetSize;

        // Icon tint colour used for the texts and dots
        com.renroza.liquidglass.widgets.helper.BlurConfig appCfg = com.renroza.liquidglass.widgets.helper.BlurConfig
                .load(context);
        // One tint colour is applied to both text images and to every dot, whether lit or unlit.
        int savedWidgetIconColor = appCfg.getIconTintColor();

        // The sizing, text and dot steps below run for both layouts, not only for the full one.
        if (!isProMode) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout,
                    com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_widget_dot2_r);

            android.graphics.Bitmap finalBitmap = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper
                    .loadBlurBitmap(context, appWidgetId);
            // When no blurred bitmap is available, no background image is set and the layout's own
            // background stays.
            if (finalBitmap != null) {
                com.renroza.liquidglass.widgets.helper.BlurConfig blurCfg = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);

                // Apply dark/light mode colour tint
                int darkLightColor = blurCfg.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The loaded bitmap is copied as mutable because a Canvas can only draw into a
                    // mutable bitmap.
                    android.graphics.Bitmap mutable = finalBitmap.copy(finalBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(mutable);
                    android.graphics.Paint paint = unnamed.WidgetHelpers
                            .createColorPaint(darkLightColor);
                    // SRC_ATOP paints the colour only where the bitmap already has pixels and
                    // keeps the bitmap's alpha. Transparent areas, such as rounded corners, stay
                    // transparent.
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    finalBitmap = mutable;
                }

                remoteViews.setImageViewBitmap(R.id.background_image, finalBitmap);

                // Background Tint Layer — independent from dark/light mode
                int bgTint = blurCfg.getTintColor();
                // A value of 0 means no tint is set, and no colour filter is applied.
                if (bgTint != 0) {
                    remoteViews.setInt(R.id.background_image, "setColorFilter", bgTint);
                }
            }

            // Set visibility: hide hint, show all content
            remoteViews.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
            remoteViews.setViewVisibility(R.id.battery_text, android.view.View.VISIBLE);
            remoteViews.setViewVisibility(R.id.batteryPer, android.view.View.VISIBLE);
            remoteViews.setViewVisibility(R.id.battery_dots_grid, android.view.View.VISIBLE);

            // The colour filter tints the text bitmaps, which are set further down, with the icon
            // colour.
            remoteViews.setInt(R.id.batteryPer, "setColorFilter", savedWidgetIconColor);
            remoteViews.setInt(R.id.battery_text, "setColorFilter", savedWidgetIconColor);
        }

        int finalWidth = com.renroza.liquidglass.widgets.helper.WidgetSize.width(newOptions);
        int finalHeight = com.renroza.liquidglass.widgets.helper.WidgetSize.height(newOptions);

        // Sizes are used as dp. With the defaults, a 250x120 widget is under 145 high, so it
        // scales by min(250, 200) = 200. A 180x300 widget scales by min(180, 300) = 180.
        if (finalHeight < minHeightThreshold) {
            widgetSize = Math.min(finalWidth, maxWidthForScaling);
            unnamed.WidgetHelpers.logDebugIndexed(widgetSize, "Height too small - using capped width for scaling: ", TAG);
        } else {
            widgetSize = Math.min(finalWidth, finalHeight);
            unnamed.WidgetHelpers.logDebugIndexed(widgetSize, "Using standard smaller dimension: ", TAG);
        }

        // Every size, margin and dot dimension below is a fraction of this single square side.
        int mainSize = widgetSize;

        remoteViews.setViewLayoutHeight(R.id.main_bat, mainSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutWidth(R.id.main_bat, mainSize, android.util.TypedValue.COMPLEX_UNIT_DIP);

        int batteryPercentage = 0;

        // The text height is 8.5 % of the side, so a 200 dp widget gets 17. The same height is
        // used for both text images.
        float textHeight = mainSize * 0.085f;
        Bitmap batteryText = com.renroza.liquidglass.widgets.helper.TextBitmapCreator
                .createTextBitmap(context, "Battery", textHeight, 67, 18, true);
        remoteViews.setImageViewBitmap(R.id.battery_text, batteryText);

        // Read the level from BatteryManager, falling back to the sticky battery broadcast
        android.os.BatteryManager bm = (android.os.BatteryManager) context.getSystemService(android.content.Context.BATTERY_SERVICE);
        if (bm != null) {
            // The broadcast fallback runs when the service is unavailable or the property is not.
            batteryPercentage = bm.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        // getIntProperty reports an unsupported property as a negative value or 0. Only negative
        // values and a missing service lead to the sticky-broadcast fallback.
        if (bm == null || batteryPercentage < 0) {
            android.content.Intent batteryIntent = unnamed.WidgetHelper
                    .registerActionReceiver(android.content.Intent.ACTION_BATTERY_CHANGED, context, null);
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);
                // Example: level 45 on a scale of 50 gives (45 * 100) / 50 = 90. A missing extra
                // (-1) or a zero scale gives 0 instead of a division error.
                batteryPercentage = (level >= 0 && scale > 0) ? (int) ((level * 100.0f) / scale) : 0;
            } else {
                batteryPercentage = 0;
            }
        }

        // Locale.US keeps ASCII digits whatever the device locale is, so 90 becomes "90%".
        String percentText = java.text.NumberFormat.getNumberInstance(java.util.Locale.US).format(batteryPercentage) + "%";

        Bitmap percentBitmap = com.renroza.liquidglass.widgets.helper.TextBitmapCreator
                .createTextBitmap(context, percentText, textHeight, 67, 17, true);
        remoteViews.setImageViewBitmap(R.id.batteryPer, percentBitmap);

        // At 200 dp this gives an end margin of 11.6 dp and a top margin of 5.6 dp for the
        // percentage.
        float batteryMargins = mainSize * 0.058f;
        remoteViews.setViewLayoutMargin(R.id.batteryPer, RemoteViews.MARGIN_END, batteryMargins, TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutMargin(R.id.batteryPer, RemoteViews.MARGIN_TOP, mainSize * 0.028f, TypedValue.COMPLEX_UNIT_DIP);

        // At 200 dp the label gets a start margin of 11 dp and a top margin of 6 dp.
        float gridMargins = mainSize * 0.055f;
        remoteViews.setViewLayoutMargin(R.id.battery_text, RemoteViews.MARGIN_START, gridMargins, TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutMargin(R.id.battery_text, RemoteViews.MARGIN_TOP, mainSize * 0.03f, TypedValue.COMPLEX_UNIT_DIP);

        // Dot size and inner padding scale with the widget size; one lit dot per 2 %
        float dotSize = mainSize / 20.0f;
        // setViewPadding takes whole pixels, so the padding in dp is converted with the density; at
        // 200 dp each dot is 10 dp.
        float padding = dotSize / 12.0f;
        // Example: a 10 dp dot gives 0.833 dp of padding, which at density 2.75 rounds to 2 px on
        // each side.
        int paddingInt = Math.round(padding * context.getResources().getDisplayMetrics().density);

        // Dots are found by name, dot_0 to dot_49. getIdentifier returns 0 for a name that is
        // missing, and such dots are skipped, so a layout with fewer dots still works.
        for (int i = 0; i < 50; i++) {
            String dotIdName = StringFormatter.concat("dot_", i);
            int dotResId = context.getResources().getIdentifier(dotIdName, "id", context.getPackageName());

            if (dotResId != 0) {
                // Set calculated size for each dot
                remoteViews.setViewLayoutWidth(dotResId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(dotResId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                
                // Set padding inside each dot to reduce overall spacing
                remoteViews.setViewPadding(dotResId, paddingInt, paddingInt, paddingInt, paddingInt);

                // Integer division lights one dot per full 2 %. For example, 90 % lights 45 dots,
                // 99 % lights 49, 1 % lights none and 100 % lights all 50. The value is the same
                // on every pass of the loop.
                int dotsToLight = batteryPercentage / 2;
                // Both branches set the same tint, so lit and unlit dots differ only by their
                // drawable.
                if (i < dotsToLight) {
                    remoteViews.setImageViewResource(dotResId, R.drawable.white_dot_round2);
                    remoteViews.setInt(dotResId, "setColorFilter", savedWidgetIconColor);
                } else {
                    remoteViews.setImageViewResource(dotResId, R.drawable.grey_dot_round2);
                    remoteViews.setInt(dotResId, "setColorFilter", savedWidgetIconColor);
                }
            }
        }

        // Tapping opens the configure screen with the battery settings as single-tap action
        Intent configIntent = WidgetUtils.createConfigureIntent(appWidgetId, context,
                WidgetConfigureActivity.class, "appWidgetId");
        WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true,
                "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
        configIntent.putExtra("action_label", "Battery Settings");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        android.app.PendingIntent pendingIntent2 = WidgetTapIntents.getActivity(
            context,
            appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.main_bat, pendingIntent2);

        com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Each widget is updated with its own current options, so each one is sized to its own bounds.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    // ==================== AppWidgetProvider Override Methods ====================

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The widget is redrawn with the new size first, and only then is a resize scheduled for
        // it.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Deleted ids are handed to the shared cleanup helper.
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregistering goes through the application context, matching the registration in
        // onUpdate, and the field is cleared after it succeeds.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryWidgetDotTAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super first sends the standard widget broadcasts to the callbacks above. A
        // battery-change intent then refreshes every widget of this provider, not only the ids in
        // the intent.
        super.onReceive(context, intent);
        if (android.content.Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            android.appwidget.AppWidgetManager mgr = android.appwidget.AppWidgetManager.getInstance(context);
            updateWidgets(context, mgr,
                mgr.getAppWidgetIds(new android.content.ComponentName(context, BatteryWidgetDot2.class)));
        }
    }

    /**
     * Registers the battery receiver once and refreshes all given widgets.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        Log.d(TAG, "Battery Dot Update");

        // Asks ServiceHelper to start ThemeCheckerService on behalf of this provider.
        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, BatteryWidgetDot2.class,
                com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);

        // The null check keeps the receiver to one registration per process, even though onUpdate
        // runs many times.
        if (receiver == null) {
            receiver = new WidgetUpdateReceiver2(16);
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // From API 33 the overload with a flag is used to register the receiver as not
            // exported.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, batteryFilter, android.content.Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, batteryFilter);
            }
        }

        // After the receiver is set up, only the ids passed to this callback are redrawn.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

}
