/*
 * Renders a variant of the mini battery widget that places the number and ring with layout
 * margins, computed from the shorter of the widget's width and height instead of a square side.
 * Update callbacks, option changes and BATTERY_CHANGED intents reaching onReceive all funnel into
 * updateWidget per instance. A static receiver on the application context is registered at the
 * first update and removed when the last instance is disabled. The BatteryPercentageMiniR
 * preference only chooses the layout; the battery read, the sizing and the tap binding run for
 * both. refreshAll sends instances with saved placement to a background HintUpdateTask, with no
 * preference check, and shows a hint-only layout for the rest.
 */
package com.renroza.liquidglass.widgets.componants.betttery_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CircularProgressBitmapCreator;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringBuilderUtils;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;
import unnamed.HintUpdateTask;

public class BatteryPercentageMiniR extends AppWidgetProvider {
    /**
     * Shared by every instance; created and registered in onUpdate only while null, then
     * unregistered and cleared in onDisabled.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;
    /**
     * Builds the tap action for one instance: it opens WidgetConfigureActivity in reconfigure mode
     * for that id, with the battery usage settings action as the single-tap action and a label; no
     * size value is attached.
     */
    public static PendingIntent createSettingsIntent(int widgetId, Context context) {
        Intent intent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetHelper.putBoolAndIntent(intent, "reconfigure", true, "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
        intent.putExtra("action_label", "Battery Settings");
        // NEW_TASK is required when starting an activity from a widget context; CLEAR_TOP reuses
        // an open configure screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes a matching pending intent take these extras.
        return WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Builds the hint-only state: the icon, number and ring are hidden, only the hint text shows,
     * and the root main_bat view opens the configure screen.
     */
    public static RemoteViews buildRemoteViews(int appWidgetId, Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.battery_percentage_mini_r);
        rv.setViewVisibility(R.id.battery_icon, View.GONE);
        rv.setViewVisibility(R.id.betterypercentage, View.GONE);
        rv.setViewVisibility(R.id.progress2, View.GONE);
        rv.setViewVisibility(R.id.battery_mini_hint_text, View.VISIBLE);
        rv.setOnClickPendingIntent(R.id.main_bat, createSettingsIntent(appWidgetId, context));
        return rv;
    }

    /**
     * Runs for every instance regardless of the preference. Instances with usable saved placement
     * get their own thread, for example "BatteryMiniRHintBlur-17" for widget 17, which is passed
     * to the task.
     */
    public static void refreshAll(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, BatteryPercentageMiniR.class);
        if (ids != null) {
            for (int appWidgetId : ids) {

                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // Requires x and y of zero or more and width and height above zero; for example x
                // 40, y 300, width 150 and height 150 qualify.
                if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                    HandlerThread ht = new HandlerThread(StringFormatter.concat("BatteryMiniRHintBlur-", appWidgetId));
                    ht.start();
                    Handler h = new Handler(ht.getLooper());
                    h.post(new HintUpdateTask(appContext, x, y, (int) width, (int) height, appWidgetId, ht, 7));
                } else {
                    // Otherwise the hint layout is pushed directly on the calling thread.
                    AppWidgetManager.getInstance(appContext).updateAppWidget(appWidgetId, buildRemoteViews(appWidgetId, appContext));
                }
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws from the new options bundle, whose width and height drive the margins and
        // bitmaps, then asks the configure activity to schedule its resize work.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregisters from the application context, the same context used at registration.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                // Cleared only when the unregister succeeds; an unregistered receiver makes the
                // framework throw IllegalArgumentException, which is logged while the field is
                // kept.
                batteryReceiver = null;
            } catch (IllegalArgumentException exception) {
                Log.e("BatteryPercentageMiniRTAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Standard widget broadcasts are still dispatched by the base class; a battery change
        // additionally redraws every instance of this provider.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BatteryPercentageMiniR.class));
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started, then the receiver is registered only if none exists, so
        // repeated updates add no duplicate registrations.
        ServiceHelper.startServiceIfNotStarted(context, BatteryPercentageMiniR.class, ThemeCheckerService.class);
        if (batteryReceiver == null && batteryReceiver == null) {
            batteryReceiver = new WidgetUpdateReceiver2(3);
            IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            // From Android 13 a runtime registration takes an export flag as the third argument;
            // older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter, 4);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter);
            }
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Each id is drawn with its own current options bundle.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds one instance's views and pushes them through WidgetCaptureUpdates; options may be
     * null, which skips all sizing.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("BatteryPercentageMiniR", false);
        prefs.getInt("widget_min_height_threshold", 145);
        prefs.getInt("widget_max_width_for_scaling", 200);
        int batteryLevel = 0;
        RemoteViews finalViews;
        // The preference only selects the layout: the unlicensed one gets the recovery tap, and
        // both branches then continue to the battery read, the margins, the bitmaps and the
        // settings tap below.
        if (!isLicensed) {
            finalViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            finalViews.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            finalViews = new RemoteViews(context.getPackageName(), R.layout.battery_percentage_mini_r);
            android.graphics.Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a saved blur bitmap, the layout's own background remains.
            if (blurredBitmap != null) {
                // --- Apply BlurConfig: color overlay on blurred bitmap ---
                BlurConfig blurConfig = BlurConfig.load(context);
                int colorOverlay = blurConfig.getDarkLightColor();
                // A zero colour means no overlay; the colour is painted on a mutable copy because
                // Canvas needs one, and SRC_ATOP limits it to existing pixels so transparency is
                // kept.
                if (colorOverlay != 0) {
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurredBitmap);
                    android.graphics.Paint colorPaint = MiscUtils.createAntiAliasPaint(colorOverlay);
                    colorPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(colorPaint);
                }
                finalViews.setImageViewBitmap(R.id.background_image, blurredBitmap);
                // A non-zero global tint becomes a colour filter on the image view.
                int globalTint = blurConfig.getTintColor();
                if (globalTint != 0) {
                    finalViews.setInt(R.id.background_image, "setColorFilter", globalTint);
                }
            }
            // Reverses the hint state from buildRemoteViews, since both states share this layout.
            finalViews.setViewVisibility(R.id.battery_mini_hint_text, View.GONE);
            finalViews.setViewVisibility(R.id.battery_icon, View.VISIBLE);
            finalViews.setViewVisibility(R.id.betterypercentage, View.VISIBLE);
            // The returned tint colour is applied to the icon, the number and the ring so they
            // match.
            int progressColor = WidgetHelper.setVisibilityAndGetTintColor(context, finalViews, R.id.progress2, View.VISIBLE);
            finalViews.setInt(R.id.battery_icon, "setColorFilter", progressColor);
            finalViews.setInt(R.id.betterypercentage, "setColorFilter", progressColor);
            finalViews.setInt(R.id.progress2, "setColorFilter", progressColor);
        }
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            // A negative capacity triggers the broadcast fallback below.
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (batteryManager == null || batteryLevel < 0) {
            batteryLevel = 0;
            Intent batteryStatus = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra("level", -1);
                int scale = batteryStatus.getIntExtra("scale", -1);
                if (level >= 0 && scale > 0) {
                    // Truncated percentage: level 45 of scale 50 gives 90, level 1 of scale 3
                    // gives 33; invalid extras leave 0.
                    batteryLevel = (int) ((float) level * 100 / (float) scale);
                }
            }
        }
        if (appWidgetOptions != null) {
            // Uses the shorter side so the content fits a non-square widget: 120 by 200 dp uses
            // 120.
            float minDimensionDp = Math.min(WidgetSize.width(appWidgetOptions), WidgetSize.height(appWidgetOptions));
            float topMarginAdjust = -minDimensionDp * 0.09f;
            float batteryMarginFactor = 0.52f;
            float batteryMarginDp = minDimensionDp * batteryMarginFactor;
            // setViewLayoutMargin needs Android 12 or later. For a 120 dp short side the number
            // gets a 62.4 dp top margin and a -10.8 dp bottom margin.
            finalViews.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_TOP, batteryMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            finalViews.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_BOTTOM, topMarginAdjust, TypedValue.COMPLEX_UNIT_DIP);
            float progressRingBottomAdjust = 0.03f;
            float progressRingBottomMargin = minDimensionDp * progressRingBottomAdjust;
            // The ring's top margin for a 120 dp short side is 3.6 dp.
            finalViews.setViewLayoutMargin(R.id.progress2, RemoteViews.MARGIN_TOP, progressRingBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            String batteryText = StringBuilderUtils.appendIntAndString(new StringBuilder(), batteryLevel, "");
            float textSizeFactor = 0.16f;
            // Text size is 0.16 of the short side: 120 dp gives 19.2.
            float textSize = minDimensionDp * textSizeFactor;
            android.graphics.Bitmap batteryTextBitmap = TextBitmapCreator.createTextBitmap(context, batteryText, textSize, 64, 17, true);
            finalViews.setImageViewBitmap(R.id.betterypercentage, batteryTextBitmap);
            float progressRingScale = 0.85f;
            float density = context.getResources().getDisplayMetrics().density;
            // The ring is 85% of the short side in pixels: 120 dp at density 2 gives 204 px, with
            // a stroke of a tenth of that, 20.4 px.
            int sizeInPx = (int)(minDimensionDp * progressRingScale * density);
            float strokeWidthDp = 0.1f;
            float strokeWidth = sizeInPx * strokeWidthDp;
            int progressRingBackgroundColor = context.getColor(R.color.white20);
            int progressRingProgressColor = context.getColor(R.color.white);
            float startAngle = 157f;
            float sweepAngle = 225f;
            // The ring is drawn with a faint white track and a solid white progress colour, using
            // start and sweep angles of 157 and 225.
            android.graphics.Bitmap progressBitmap = CircularProgressBitmapCreator.createCircularProgressBitmap(context, batteryLevel, sizeInPx, strokeWidth, progressRingBackgroundColor, progressRingProgressColor, startAngle, sweepAngle);
            finalViews.setImageViewBitmap(R.id.progress2, progressBitmap);
        }
        // The settings tap is bound on both layouts, after the unlicensed recovery tap has been
        // set on its own view.
        finalViews.setOnClickPendingIntent(R.id.main_bat, createSettingsIntent(appWidgetId, context));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, finalViews);
    }
}
