/*
 * Draws a horizontal battery widget with a percentage image and a pill-shaped progress bitmap
 * drawn in code over an optional blurred wallpaper, sizing each part from the widget's height and
 * width. registerBatteryReceiver keeps one static receiver for battery-change and screen-on
 * broadcasts; onEnabled or onUpdate calls it, and onDisabled releases the receiver. onReceive,
 * onUpdate and onAppWidgetOptionsChanged all bump the shared updateCounter and then redraw through
 * updateAppWidget, passing -1 as the update id that goes into the CaptureToken. refreshAllWidgets
 * instead sends each widget to a HintUpdateTask or to a hint-only layout.
 */
package com.renroza.liquidglass.widgets.componants.betttery_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.concurrent.atomic.AtomicLong;

import unnamed.CaptureToken;
import unnamed.ClockTickReceiver;
import unnamed.HintUpdateTask;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class BatteryDataUsageR extends AppWidgetProvider {

    /**
     * Set by registerBatteryReceiver and cleared in onDisabled after a successful unregister. A
     * non-null value blocks a second registration.
     */
    public static ClockTickReceiver batteryReceiver;
    /**
     * Bumped before each redraw path and once per widget in refreshAllWidgets. Being atomic and
     * static, it keeps increments from different threads and provider instances.
     */
    public static final AtomicLong updateCounter = new AtomicLong();
    /**
     * The filter covers ACTION_BATTERY_CHANGED and ACTION_SCREEN_ON, the same two actions
     * onReceive handles. RECEIVER_NOT_EXPORTED is passed only from TIRAMISU on.
     */
    public static void registerBatteryReceiver(Context context) {
        if (batteryReceiver == null) {
            batteryReceiver = new ClockTickReceiver(29);
            IntentFilter filter = WidgetHelper.createFilterWithActions(
                    Intent.ACTION_BATTERY_CHANGED,
                    Intent.ACTION_SCREEN_ON
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter);
            }
        }
    }

    /**
     * Follows the same steps as the round battery widget: layout from a flag, styling, battery
     * level, sizing from options, tap action, push. The push goes through updateIfCurrent with a
     * CaptureToken built from 0 and updateId. With null options the text and progress bitmaps are
     * never set.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options, long updateId) {
        // ── LICENSE CHECK - widgets not unlocked show the license recovery layout ──
        SharedPreferences sharedPreference =
                PreferenceManager.getDefaultSharedPreferences(context);

        // The flag is read from the default shared preferences under this class's name. False or
        // missing selects the recovery layout.
        boolean hasSavedPosition = sharedPreference.getBoolean("BatteryDataUsageR", false);
        RemoteViews views;
        if (!hasSavedPosition) {
            // Unlicensed layout with a tap to recover the license
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.battery_data_usage_r);
            // Load blur background if available
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig blurCfg = BlurConfig.load(context);
                int darkLevel = blurCfg.getDarkLightColor();
                // A non-zero color is painted with SRC_ATOP onto a mutable copy of the blur, so
                // transparent pixels stay clear and the loaded bitmap is left as it was.
                if (darkLevel != 0) {
                    // Darken: overlay the dark/light color onto the blur bitmap
                    Bitmap darkened = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(darkened);
                    Paint paint = WidgetHelpers.createColorPaint(darkLevel);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = darkened;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = blurCfg.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.battery_value, View.VISIBLE);
            views.setViewVisibility(R.id.progressBar, View.VISIBLE);
        // Hide hint text and get the tint color for the content
            int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.battery_hint_text, View.GONE);
            // Both content images take the single tint the helper returns.
            views.setInt(R.id.battery_value, "setColorFilter", tintColor);
            views.setInt(R.id.progressBar, "setColorFilter", tintColor);
        }
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The level falls back from the BatteryManager capacity to the ACTION_BATTERY_CHANGED
        // intent's level and scale, so 45 of 50 gives 90. Anything unusable leaves 0.
        int level = 0;
        if (bm != null) {
            level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (bm == null || level < 0) {
            level = 0;
            Intent intent = WidgetHelper.registerActionReceiver(
                    Intent.ACTION_BATTERY_CHANGED, context, null);
            if (intent != null) {
                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                level = (rawLevel >= 0 && scale > 0)
                        ? (int) ((rawLevel * 100f) / scale) : 0;
            }
        }
        if (options != null) {
            // A missing min width reads as 0, and the clamps below then shrink the bar to 1 pixel
            // wide. A missing max height becomes Integer.MAX_VALUE, so the saved cap, 72 dp by
            // default, is used.
            int minWidth = options.getInt("appWidgetMinWidth");
            int maxHeight = options.getInt("appWidgetMaxHeight", Integer.MAX_VALUE);

            // Cap height at the saved oval max height
            int maxOvalSize = sharedPreference.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxOvalSize));
            // The height is the smaller of the max height and the cap: a 110 dp widget uses 72,
            // and a 50 dp one uses 50.
            float actualHeight = (maxHeight > maxOvalSize) ? maxOvalSize : maxHeight;

            views.setViewLayoutHeight(R.id.widget_layout, actualHeight, TypedValue.COMPLEX_UNIT_DIP);
            // At 72 dp the bar's end margin is 34.2 dp, and the text gets a 13.32 dp start margin,
            // a 1.44 dp top margin and a 15.12 dp height.
            float progressBarMargin = actualHeight * 0.475f;
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, progressBarMargin, TypedValue.COMPLEX_UNIT_DIP);

            // ── TEXT ─────────────────────────────────────────────────────
            float bvMargin = actualHeight * 0.185f;
            views.setViewLayoutMargin(R.id.battery_value, RemoteViews.MARGIN_START, bvMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.battery_value, RemoteViews.MARGIN_TOP, actualHeight * 0.02f, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.battery_value, TextBitmapCreator.createTextBitmap(context,
                    MiscUtils.appendIntAndString(new StringBuilder(), level, "%"),
                    actualHeight * 0.21f, 64, Gravity.CENTER, false));

            // ── PROGRESS BAR ─────────────────────────────────────────────────────
            int trackColor    = context.getColor(R.color.white30);
            int fillColor     = Color.WHITE;

            // Calculate actual width from widget width
            float pbHorizontalPadding = actualHeight* 0.120f;
            float batteryPercentage = 0.60f;
            float density = context.getResources().getDisplayMetrics().density;
            float progressWidth, progressHeight;
            progressWidth = minWidth - pbHorizontalPadding * 2;// in dp
            progressWidth *= batteryPercentage;                       // use 60% width
            progressWidth = Math.max(1, (int) (progressWidth * density));        // convert to px
            float progressHeightDp = actualHeight* 0.226f;
            progressHeight = Math.max(1, (int) (progressHeightDp * density));

            if (progressWidth <= 0) progressWidth = 1;
            if (progressHeight <= 0) progressHeight = 1;

            // The fraction is clamped to 0..1 so the fill can never run outside the track.
            float progressPercent = level / 100f;
            if (progressPercent < 0)
                progressPercent = 0;
            if (progressPercent > 1)
                progressPercent = 1;

            Bitmap pbBitmap = Bitmap.createBitmap((int)progressWidth, (int)progressHeight, Bitmap.Config.ARGB_8888);
            Canvas pbCanvas = new Canvas(pbBitmap);
            Paint pbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // A radius of half the height makes both ends fully round.
            float pbRadius = progressHeight * 0.5f;

            // Background track
            pbPaint.setColor(trackColor);
            pbCanvas.drawRoundRect(new RectF(0, 0, progressWidth, progressHeight), pbRadius, pbRadius, pbPaint);

            // Fill
            float pbFill = Math.max(progressHeight, progressWidth * progressPercent);
            if (pbFill > progressWidth) pbFill = progressWidth;
            pbPaint.setColor(fillColor);
            pbCanvas.drawRoundRect(new RectF(0, 0, pbFill, progressHeight), pbRadius, pbRadius, pbPaint);

            views.setImageViewBitmap(R.id.progressBar, pbBitmap);
        }
        // The tap action matches the round widget: the configuration screen with reconfigure set,
        // the power-usage action under single_tap_action and the "Battery Settings" label.
        Intent batterySettingsIntent = WidgetUtils.buildConfigIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetHelper.putBoolAndIntent(batterySettingsIntent,
                "reconfigure", true,
                Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
        batterySettingsIntent.putExtra("action_label", "Battery Settings");
        batterySettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.widget_layout,
                WidgetTapIntents.getActivity(context, appWidgetId, batterySettingsIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        // Whether these views are applied is decided in WidgetCaptureUpdates, based on the token.
        WidgetCaptureUpdates.updateIfCurrent(appWidgetManager, appWidgetId, views,
                new CaptureToken(0, updateId));
    }

    // Static method to refresh all widgets of this type
    public static void refreshAllWidgets(Context context) {
        // Bumps updateCounter once per widget. A widget with valid saved position and size values
        // gets a HintUpdateTask on its own named HandlerThread, and any other widget gets the hint
        // layout. A null id array ends the call.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryDataUsageR.class);
        if (appWidgetIds == null) return;
        for (int widgetId : appWidgetIds) {
            updateCounter.incrementAndGet();
            int widgetX = WidgetConfigureActivity.getSavedX(widgetId, context);
            int widgetY = WidgetConfigureActivity.getSavedY(widgetId, context);
            float widgetWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float widgetHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            if (widgetX >= 0 && widgetY >= 0 && widgetWidth > 0 && widgetHeight > 0) {
                HandlerThread blurThread = new HandlerThread(StringFormatter.formatWithId("BatteryDataUsageRHintBlur-", widgetId));
                blurThread.start();
                new Handler(blurThread.getLooper()).post(new HintUpdateTask(appCtx, widgetX, widgetY, (int) widgetWidth, (int) widgetHeight, widgetId, blurThread, 3));
            } else {
                // The hint layout hides battery_value and progressBar and shows battery_hint_text.
                // The tap still opens the configuration screen.
                RemoteViews hintViews = new RemoteViews(appCtx.getPackageName(), R.layout.battery_data_usage_r);
                hintViews.setViewVisibility(R.id.battery_value, View.GONE);
                hintViews.setViewVisibility(R.id.progressBar, View.GONE);
                hintViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent configIntent = WidgetUtils.buildConfigIntent(widgetId, appCtx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                hintViews.setOnClickPendingIntent(R.id.widget_layout, WidgetTapIntents.getActivity(appCtx, widgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), widgetId, hintViews);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Either action redraws every instance with its own current options. The ids come from
        // WidgetUtils.getWidgetIds, the same helper refreshAllWidgets uses.
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) ||
                Intent.ACTION_SCREEN_ON.equals(action)) {
            // Update every time battery level changes or screen turns on
            updateCounter.incrementAndGet();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryDataUsageR.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateAppWidget(context, appWidgetManager, appWidgetId, options, -1L);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // onEnabled runs when the first instance is placed. registerBatteryReceiver also checks
        // the field itself, so the extra check here only skips the call.
        super.onEnabled(context);
        // First widget enabling - register the battery receiver
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // Unregisters with the application context used at registration. On failure the exception
        // is logged and the field stays set.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryDataUsageRTAG", "Receiver was not registered");
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Order: bump the counter, make sure the receiver exists, start ThemeCheckerService if it
        // is not running, then redraw each id with its own options.
        updateCounter.incrementAndGet();
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, BatteryDataUsageR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, options, -1L);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removed ids go to WidgetCleanup.onDeleted after the base call.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The counter is bumped and a resize scheduled before the immediate redraw with
        // newOptions, so the layout follows the new size straight away.
        updateCounter.incrementAndGet();
        WidgetConfigureActivity.scheduleResize(appWidgetId,context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Update widget with the new size
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions, -1L);
    }
}
