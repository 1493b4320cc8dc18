package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorB;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Battery widget showing the percentage, a progress bar and the device model. It refreshes on
 * ACTION_BATTERY_CHANGED through one receiver shared across the process.
 */
public final class BatteryPercentageWithProgressR extends AppWidgetProvider {
    public static final int DEFAULT_BG_COLOR = Color.parseColor("#f5ca00");
    public static final int DEFAULT_ICON_COLOR = Color.parseColor("#000000");
    /**
     * Shared by all instances. Non-null means registered. It is lost with the process and
     * registered again on the next onUpdate.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;

    /**
     * For each widget, shows the configure hint when no usable position or size is saved.
     * Otherwise it starts a dedicated HandlerThread, named with the widget id, and hands that
     * thread to the task.
     */
    public static void showBatteryHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryPercentageWithProgressR.class);
        // Null ids mean there is nothing to update.
        if (appWidgetIds == null) {
            return;
        }
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context applicationContext = context.getApplicationContext();
            // A zero or negative width or height is treated as unset, just like negative
            // coordinates.
            if ((x < 0 || y < 0 || width <= 0.0f || height <= 0.0f)) {
                // If no coordinates are saved or they are invalid, show a "please configure" message
                RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.battery_percentage_with_progress_r);
                views.setViewVisibility(R.id.progress_bar, View.GONE);
                views.setViewVisibility(R.id.ear_buds, View.GONE);
                views.setViewVisibility(R.id.ear_buds_bg, View.GONE);
                views.setViewVisibility(R.id.nameofbuds, View.GONE);
                views.setViewVisibility(R.id.percentageofbuds, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent intent = WidgetUtils.createConfigIntent(appWidgetId, applicationContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putTapExtras(intent, "reconfigure", true, "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = WidgetTapIntents.getActivity(applicationContext, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.main_ear_bat, pendingIntent);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(applicationContext), appWidgetId, views);
                continue;
            }
            final int finalX = x;
            final int finalY = y;
            // Fractional sizes are truncated, e.g. 120.7 becomes 120.
            final int finalWidth = (int) width;
            final int finalHeight = (int) height;

            // Use the dedicated helper for background processing
            HandlerThread thread = new HandlerThread("BatteryPctRHintBlur-" + appWidgetId);
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.post(new HintUpdateTask(applicationContext, finalX, finalY, finalWidth, finalHeight, appWidgetId, thread, 10));
        }
    }

    /**
     * Sizes, the percentage text and the model name are applied only when options is non-null.
     * Without options, only colours, images and the tap intent change.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Load configurable thresholds from SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read on every update, so a changed threshold applies on the next refresh. Defaults are
        // 145 and 200 dp.
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        // Check global license status
        boolean isLicensed = prefs.getBoolean(BatteryPercentageWithProgressR.class.getSimpleName(), false);
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.battery_percentage_with_progress_r);

            // Check for improve visibility setting
            boolean improveVisibility = prefs.getBoolean("improve_visibility", false);
            if (improveVisibility) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }

            // Load wallpaper background
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int lightDarkColor = blurConfig.getDarkLightColor();
                // Zero means no overlay, so fully transparent black can never be used as an
                // overlay colour.
                if (lightDarkColor != 0) {
                    // Canvas needs a mutable bitmap. Drawing on a copy also leaves the loaded
                    // bitmap untouched.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = WidgetHelpers.colorPaint(lightDarkColor);
                    // SRC_ATOP paints only where the blur is opaque, so transparent corners stay
                    // transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintWithBlurColor = blurConfig.getTintColor();
                if (tintWithBlurColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintWithBlurColor);
                }
            }
            // Show main widget UI
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);
            views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
            views.setViewVisibility(R.id.ear_buds, View.VISIBLE);
            views.setViewVisibility(R.id.ear_buds_bg, View.VISIBLE);
            views.setViewVisibility(R.id.nameofbuds, View.VISIBLE);

            // Get tint color
            int color = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.percentageofbuds, android.view.View.VISIBLE);
            views.setInt(R.id.percentageofbuds, "setColorFilter", color);
            views.setInt(R.id.nameofbuds, "setColorFilter", color);
            // Set progress bar tint
            if (color != 0) {
                views.setColorStateList(R.id.progress_bar, "setProgressTintList", ColorStateList.valueOf(color));
            }
        }

        // Get battery percentage
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int percentage = 0;
        // If the battery service or its capacity property is unavailable, the level is derived
        // from the battery intent instead. It stays 0 if both sources fail.
        if (bm != null) {
            percentage = bm.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (bm == null || percentage < 0) {
            percentage = 0;
            Intent batt = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (batt != null) {
                int level = batt.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
                int scale = batt.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    // e.g. level 45 on scale 50 gives 90.
                    percentage = (int) ((level * 100.0f) / scale);
                }
            }
        }

        // Check charging state
        Intent batteryIntent = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
        // EXTRA_PLUGGED 0 means on battery. A missing extra reads as -1 and so counts as charging,
        // while a null intent counts as not charging.
        boolean isCharging = batteryIntent != null && batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, -1) != 0;

        // Load custom colors from SharedPreferences
        int iconColor = prefs.getInt("widget_icon_color", DEFAULT_ICON_COLOR);
        int bgColor = prefs.getInt("widget_bg_color", DEFAULT_BG_COLOR);

        // Black & white settings are read but not applied
        prefs.getBoolean("black_white_mode", false);
        prefs.getInt("black_white_mode_color", 0xFF000000);

        // Change image source based on charging state
        int imageResource;
        if (isCharging) {
            imageResource = R.drawable.charging_mode2;
        } else {
            imageResource = R.drawable.bat_n2;
        }
        views.setImageViewResource(R.id.ear_buds, imageResource);

        // Apply colors
        int finalIconColor = Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
        int finalBgColor = Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));

        views.setInt(R.id.ear_buds, "setColorFilter", finalIconColor);
        views.setInt(R.id.ear_buds_bg, "setColorFilter", finalBgColor);
        Log.d("BatteryPercentageWithProgressR", "Applied Final Colors - Icon: " + String.format("#%08X", finalIconColor) + ", Background: " + String.format("#%08X", finalBgColor));

        // Set click intent
        Intent intent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetHelper.putTapExtras(intent, "reconfigure", true, "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
        intent.putExtra("action_label", "Battery Settings");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Use the dedicated helper for pending intents
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.main_ear_bat, pendingIntent);

        // Handle widget resize
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            StringBuilder sb = MiscUtils.buildStringBuilder(appWidgetId, minWidth, "Widget resized - ID: ", ", Width: ", ", Height: ");
            WidgetHelper.logDebug(sb, minHeight, "BatteryPercentageWithProgressR");

            // --- Robust Resize Logic with Configurable Thresholds ---
            int dimensionForScaling;
            float scalingRatio;

            // Short widgets scale from width capped at maxWidthScaling. With the defaults, a
            // 320x100 widget uses 200, giving a 40 dp icon. A 180x180 widget uses 180, giving 36
            // dp.
            if (minHeight < heightThreshold) {
                // Widget is too short (e.g. 1x1, 2x1, or 4x1)
                // Use width for scaling, but CAP it to a reasonable maximum
                dimensionForScaling = Math.min(minWidth, maxWidthScaling);
                scalingRatio = 0.2f;
                WidgetHelpers.logDebugIndexed(dimensionForScaling, "Height too small - using capped width for scaling: ", "BatteryPercentageWithProgressR");
            } else {
                // Normal scaling for larger widgets (2x2+)
                dimensionForScaling = Math.min(minWidth, minHeight);
                scalingRatio = 0.2f;
                WidgetHelpers.logDebugIndexed(dimensionForScaling, "Using standard smaller dimension: ", "BatteryPercentageWithProgressR");
            }

            // Calculate sizes based on the chosen dimension
            float size = dimensionForScaling * scalingRatio;
            float nameMargin = dimensionForScaling * 0.1f;
            float percentMargin = dimensionForScaling * 0.04f;

            views.setViewLayoutHeight(R.id.ear_buds, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.ear_buds, size, TypedValue.COMPLEX_UNIT_DIP);
            float imageMargin = dimensionForScaling * 0.109f;
            views.setViewLayoutMargin(R.id.ear_buds, RemoteViews.MARGIN_START, imageMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.ear_buds, RemoteViews.MARGIN_TOP, imageMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ear_buds_bg, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.ear_buds_bg, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.ear_buds_bg, RemoteViews.MARGIN_START, imageMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.ear_buds_bg, RemoteViews.MARGIN_TOP, imageMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.nameofbuds, RemoteViews.MARGIN_START, nameMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_START, percentMargin, TypedValue.COMPLEX_UNIT_DIP);
            // Max is 100, so the percentage maps directly onto the bar.
            views.setProgressBar(R.id.progress_bar, 100, percentage, false);
            views.setImageViewBitmap(R.id.percentageofbuds, TextBitmapCreator.createTextBitmap(context, MiscUtils.appendIntAndString(new StringBuilder(), percentage, "%"), size, 15, 17, false));
            // Name text is 8% of the dimension, e.g. 16 for 200.
            views.setImageViewBitmap(R.id.nameofbuds, TextBitmapCreatorB.createTextBitmap(context, android.os.Build.MODEL, dimensionForScaling * 0.08f, 15, 17, false));
        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Helper method to update multiple widget instances with the same provider
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // appWidgetIds must not be null.
        for (int i = 0; i < appWidgetIds.length; i++) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetIds[i]);
            updateWidget(context, appWidgetManager, appWidgetIds[i], options);
        }
    }

    /**
     * Handle widget resizing - critical for proper scaling
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Redraws immediately with the new options, then schedules the configure activity's resize
        // handling.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);

    }

    /**
     * Refreshes all widget instances when the battery state changes
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Super dispatches the standard widget actions. Battery broadcasts then refresh every
        // instance of this provider.
        super.onReceive(context, intent);

        // Update widget on battery changes for real-time updates
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, BatteryPercentageWithProgressR.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            // Update all widget instances using helper method
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * Registers a WidgetUpdateReceiver2 to listen to battery changes and update the widget in real time.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme checker service
        ServiceHelper.startServiceIfNotStarted(context, BatteryPercentageWithProgressR.class, ThemeCheckerService.class);
        // Register a new WidgetUpdateReceiver2 if not already registered
        if (batteryReceiver == null) {
            // Registered on the application context, since registering from a manifest receiver's
            // own context is not allowed.
            batteryReceiver = new WidgetUpdateReceiver2(9);
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // From API 33 the receiver is explicitly marked not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 (API 33)
                context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter);
            }
        }
        // Update all widget instances using helper method
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Unregisters the WidgetUpdateReceiver2 when the widget is removed.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregistering an unknown receiver throws IllegalArgumentException, which is logged and
        // ignored.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryPercentageWithProgressR", "Battery receiver was not registered");
            }
        }
    }

    /**
     * Cleanup widget data when deleted
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removes the saved per-widget data for the deleted ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
