package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorB;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

/**
 * Home-screen widget showing phone battery level and charging state. A shared receiver refreshes
 * it on BATTERY_CHANGED.
 */
public final class BatteryPercentageWithProgress extends AppWidgetProvider {

    public static final int blackColor = Color.parseColor("#000000");
    public static final int defaultBackgroundColor = Color.parseColor("#f5ca00");
    /**
     * Static, so one receiver serves every instance in the process. onUpdate registers it on the
     * application context, and onDisabled unregisters it.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;

    public static void updateWidget(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        // Sizing thresholds in dp, with defaults 145 and 200 when unset.
        int minHeightThreshold =
                prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling =
                prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // When this flag is false, the licensing layout is shown and tapping it opens the recovery
        // intent. The remaining view updates still run against that layout.
        boolean isModuleActivated =
                prefs.getBoolean(BatteryPercentageWithProgress.class.getSimpleName(), false);

        if (!isModuleActivated) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent pendingIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.phone_battery2);
            if (prefs.getBoolean("improve_visibility", false)) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }

        // --- Battery% detection ---
        int batteryLevel = 0;
        BatteryManager bm =
                (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            // The remaining charge in percent.
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (bm == null || batteryLevel < 0) {
            batteryLevel = 0;
            Intent batteryStatus = WidgetHelper.registerActionReceiver(
                    "android.intent.action.BATTERY_CHANGED", context, null);
            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra("level", -1);
                int scale = batteryStatus.getIntExtra("scale", -1);
                // Fallback percent from raw extras, truncated. Example: level 37, scale 50 gives
                // 74. Missing extras leave the level at 0.
                if (level >= 0 && scale > 0) {
                    batteryLevel = (int) ((level * 100.0f) / scale);
                }
            }
        }

        // --- Charging status ---
        boolean isCharging = false;
        Intent batteryIntentForPlugged = WidgetHelper.registerActionReceiver(
                "android.intent.action.BATTERY_CHANGED", context, null);
        if (batteryIntentForPlugged != null) {
            int plugged = batteryIntentForPlugged.getIntExtra("plugged", -1);
            // plugged 0 means on battery. A missing extra yields -1 and so also reads as charging.
            isCharging = plugged != 0;
        }

        // 1. Read custom colors
        int iconColor = prefs.getInt("widget_icon_color", blackColor);

        int bgColor = prefs.getInt("widget_bg_color", defaultBackgroundColor);

        boolean bwMode = prefs.getBoolean("black_white_mode", false);
        int bwColor = prefs.getInt("black_white_mode_color", 0xFF000000);

        Log.d("BatteryPercentageWithProgress", "Original Colors - Icon: " + String.format("#%08X", iconColor) + ", Background: " + String.format("#%08X", bgColor) + ", BlackWhite Mode: " + bwMode);
        // 2. Select Icon Resource
        int iconResource;
        if (isCharging) {
            iconResource = R.drawable.charging_mode2;
        } else {
            iconResource = R.drawable.bat_n2;
        }
        views.setImageViewResource(R.id.ear_buds, iconResource);

        // 3. Apply Colors
        // Colors are made fully opaque before they are used as filters
        int finalBlackModeColor =
                Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
        int finalIconColor =
                Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
        views.setInt(R.id.ear_buds, "setColorFilter", finalBlackModeColor);
        views.setInt(R.id.ear_buds_bg, "setColorFilter", finalIconColor);

        Log.d("BatteryPercentageWithProgress", "Applied Final Colors - Icon: " + String.format("#%08X", finalBlackModeColor) + ", Background: " + String.format("#%08X", finalIconColor));

        // --- Click-intent for all elements ---
        Intent singleClickIntent =
                new Intent("android.intent.action.POWER_USAGE_SUMMARY");
        singleClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT, so all widgets share one PendingIntent.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntentSingle =
                PendingIntent.getActivity(
                        context,
                        0,
                        singleClickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.percentageofbuds, pendingIntentSingle);
        views.setOnClickPendingIntent(R.id.ear_buds, pendingIntentSingle);
        views.setOnClickPendingIntent(R.id.main_ear_bat, pendingIntentSingle);

        // --- Size adaptation based on widget dimensions ---
        if (newOptions != null) {
            int widthDp = newOptions.getInt("appWidgetMinWidth");
            int heightDp = newOptions.getInt("appWidgetMinHeight");

            // Short widgets size from the width capped at maxWidthForScaling; taller ones use the
            // smaller side. With defaults, 250x120 gives 200 and 180x200 gives 180.
            float baseBoxSizeDp =
                    (heightDp < minHeightThreshold)
                            ? Math.min(widthDp, maxWidthForScaling)
                            : Math.min(widthDp, heightDp);

            views.setViewLayoutHeight(R.id.main_ear_bat, baseBoxSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_ear_bat, baseBoxSizeDp, TypedValue.COMPLEX_UNIT_DIP);

            float earbudSizeFactor = 0.20f;
            // For a 200dp box: icon 40dp, icon margins 21.8dp, name margin 18dp, name text size
            // 16dp, percentage margin 8dp.
            float earbudSizeDp = baseBoxSizeDp * earbudSizeFactor;
            views.setViewLayoutHeight(R.id.ear_buds, earbudSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.ear_buds, earbudSizeDp, TypedValue.COMPLEX_UNIT_DIP);

            float earbudMarginDp = baseBoxSizeDp * 0.109f;
            views.setViewLayoutMargin(R.id.ear_buds, RemoteViews.MARGIN_START, earbudMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.ear_buds, RemoteViews.MARGIN_TOP, earbudMarginDp, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.ear_buds_bg, earbudSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.ear_buds_bg, earbudSizeDp, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.ear_buds_bg, RemoteViews.MARGIN_START, earbudMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.ear_buds_bg, RemoteViews.MARGIN_TOP, earbudMarginDp, TypedValue.COMPLEX_UNIT_DIP);

            float nameOfBudsMarginDp = baseBoxSizeDp * 0.09f;
            views.setViewLayoutMargin(R.id.nameofbuds, RemoteViews.MARGIN_START, nameOfBudsMarginDp, TypedValue.COMPLEX_UNIT_DIP);

            // This size is used for the model-name bitmap; the percentage text uses earbudSizeDp.
            float percentageSize = baseBoxSizeDp * 0.08f;

            float percentageOfMainMarginDp = baseBoxSizeDp * 0.04f;
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_START, percentageOfMainMarginDp, TypedValue.COMPLEX_UNIT_DIP);

            // --- Set progress and text bitmaps ---
            views.setProgressBar(R.id.progress_bar, 100, batteryLevel, false);

            String percentageText = batteryLevel + "%";
            Bitmap percentageBitmap =
                    TextBitmapCreator.createTextBitmap(
                            context, percentageText, earbudSizeDp, 15, 16, false);
            views.setImageViewBitmap(R.id.percentageofbuds, percentageBitmap);

            Bitmap nameOfBudsBitmap =
                    TextBitmapCreatorB.createTextBitmap(
                            context, Build.MODEL, percentageSize, 15, 16, false);
            views.setImageViewBitmap(R.id.nameofbuds, nameOfBudsBitmap);
        }

        // --- Apply updates to widget ---
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    public static void updateWidgets(
            Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget reads its own options, so sizing follows that widget's dimensions.
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    // -------------------------------------------------------
    //  Lifecycle callbacks
    // -------------------------------------------------------

    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregistering a receiver the context does not hold throws IllegalArgumentException. In
        // that case the field stays set, and onUpdate will not register again.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryPercentageWithProgress", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super handles the standard widget actions. BATTERY_CHANGED refreshes every instance of
        // this provider.
        if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, BatteryPercentageWithProgress.class));
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onUpdate(
            Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(
                context, BatteryPercentageWithProgress.class, ThemeCheckerService.class);
        // Registers at most once per process while the field is set.
        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                batteryReceiver = new WidgetUpdateReceiver2(4);
                IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                // Android 13 added the export flag; this receiver is not exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext()
                            .registerReceiver(batteryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter);
                }
            }
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
