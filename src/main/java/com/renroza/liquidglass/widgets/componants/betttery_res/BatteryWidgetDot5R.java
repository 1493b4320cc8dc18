/*
 * Renders a battery widget that shows the level as a grid of 25 dots over a blurred wallpaper
 * image, each dot covering four percent. onUpdate, onReceive and onAppWidgetOptionsChanged all
 * lead to updateAppWidget. It picks a layout by license flag, shades the background, reads the
 * battery level, sizes and fills the dots, wires a tap intent and pushes the RemoteViews through
 * WidgetCaptureUpdates. The static batteryReceiver is registered once in onUpdate and released in
 * onDisabled, so every instance of this provider shares it. refreshWidgets is a separate path that
 * either shows a setup hint or hands saved geometry to a background task.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.HintUpdateTask;

public class BatteryWidgetDot5R extends AppWidgetProvider {
    private static final String TAG = "BatteryWidgetDotTAG";
    public static final int defaultBackgroundColor = Color.parseColor("#f5ca00");
    /**
     * Process-wide receiver shared by all instances; non-null marks it as registered, so onUpdate
     * skips re-registering and onDisabled knows what to release. A new process starts it at null
     * again.
     */
    public static WidgetUpdateReceiver2 batteryReceiver = null;

    /**
     * Rebuilds the whole RemoteViews for one widget and replaces what is shown; newOptions must be
     * non-null because its minimum width and height drive the dot size.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId, Bundle newOptions) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is stored under this class's simple name; with no stored value it reads
        // false and the unlicensed layout is used.
        boolean isLicensed = prefs.getBoolean(BatteryWidgetDot5R.class.getSimpleName(), false);

        SharedPreferences backgroundPrefs = context.getSharedPreferences(
                "WidgetBackgroundPrefs",
                Context.MODE_PRIVATE
        );

        String backgroundKey = BatteryWidgetDot5R.class.getName() + "_background_" + appWidgetId;
        int defaultIndex = 1;

        int selectedIndex = backgroundPrefs.getInt(backgroundKey, defaultIndex);
        android.util.Log.d(TAG, "Using background index: " + selectedIndex + " for widget ID: " + appWidgetId);


        int colorCode = prefs.getInt("widget_bg_color", defaultBackgroundColor);
        // Alpha is forced to 255, so any transparency in the stored colour is dropped and only its
        // RGB channels survive.
        int alpha = 255;
        int red = Color.red(colorCode);
        int green = Color.green(colorCode);
        int blue = Color.blue(colorCode);
        int finalColor = Color.argb(alpha, red, green, blue);
        BlurConfig blurConfig = BlurConfig.load(context);
        int iconTintColor = blurConfig.getIconTintColor();

        // 👉 Choose layout based on license
        RemoteViews views;

        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context)
            );
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.battery_widget_dot5_r);

            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int lightDark = config.getDarkLightColor();

                if (lightDark != 0) {
                    // A Canvas can only draw into a mutable bitmap, so the loaded one is copied as
                    // mutable before the overlay is painted.
                    Bitmap mutableBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(mutableBitmap);
                    android.graphics.Paint paint = WidgetHelpers.createColorPaint(lightDark);
                    // SRC_ATOP paints the overlay colour only where the blur already has pixels,
                    // so transparent areas stay transparent; a zero colour skips the overlay.
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurredBitmap = mutableBitmap;
                }

                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);

                }
            }
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);
            views.setViewVisibility(R.id.battery_dots_grid, View.VISIBLE);
        }

        // Launcher-reported minimum size in dp; the smaller side bounds the dots, e.g. 180 wide by
        // 110 tall gives 110.
        int widgetWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int widgetHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int minDimension = Math.min(widgetWidth, widgetHeight);

// Get battery level
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int batLevel = 0;

        // BATTERY_PROPERTY_CAPACITY is already a percentage; a negative one means it is not
        // supported. A zero result fills no dot.
        if (bm != null) {
            batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        // Fallback when the service is missing or the property is unsupported: level and scale are
        // turned into a truncated percentage, e.g. 37 of 40 gives 92. If no source yields a value
        // the level stays 0.
        if (bm == null || batLevel < 0) {
            batLevel = 0;
            Intent intent = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    batLevel = (int) ((level * 100f) / scale);
                }
            }
        }

        int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, BatteryWidgetDot5R.class.getName());
        // A positive responsive height pins the container to that many dp; otherwise -1 px equals
        // MATCH_PARENT, so it fills the widget.
        if (heightDp > 0) {
            views.setViewLayoutHeight(R.id.main_bat, heightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.main_bat, -1f, TypedValue.COMPLEX_UNIT_PX);
        }
        // Example with minDimension 110: no responsive height gives a dot of 110/12 ≈ 9.17 dp and
        // a fixed 17 dp padding; height 120 still gives effectiveSize 110 and padding 12.1 dp.
        float effectiveSize = (heightDp > 0) ? Math.min(minDimension, heightDp) : minDimension;

        float dotDiameter = effectiveSize / 12f;
        float paddingDp = (heightDp > 0) ? (effectiveSize * 0.11f) : 17f;
        // setViewPadding takes pixels, so at density 2.75 the 12.1 dp padding becomes
        // round(33.275) = 33 px.
        int paddingPx = Math.round(paddingDp * context.getResources().getDisplayMetrics().density);
        views.setViewPadding(R.id.main_bat_lay, paddingPx, paddingPx, paddingPx, paddingPx);
        if (heightDp > 0) {
            // Caps the dot at a fifth of the height left after both paddings and 5 dp more: 120 −
            // 24.2 − 5 = 90.8 gives a cap of 18.16, so 9.17 stays. The 1 dp floor avoids zero-size
            // dots.
            float contentSpace = heightDp - (paddingDp * 2) - 5;
            if (contentSpace > 0) {
                dotDiameter = Math.min(dotDiameter, contentSpace / 5f);
            }
            if (dotDiameter < 1f) dotDiameter = 1f;
        }

        // Partial steps round up: 37% fills ceil(9.25) = 10 dots, 1% fills one, 0% none and 100%
        // all 25.
        int filledDotCount = (int) Math.ceil(batLevel / 4.0);

        for (int i = 0; i < 25; i++) {
            // Ids dot_0 to dot_24 are resolved by name; one absent from the inflated layout
            // resolves to 0 and is skipped.
            int resId = context.getResources().getIdentifier("dot_" + i, "id", context.getPackageName());
            if (resId != 0) {
                views.setViewLayoutWidth(resId, dotDiameter, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(resId, dotDiameter, TypedValue.COMPLEX_UNIT_DIP);

                // Both states get the same icon tint, so filled and empty dots differ only by
                // drawable.
                if (i < filledDotCount) {
                    views.setImageViewResource(resId, R.drawable.white_dot_r);
                    views.setInt(resId, "setColorFilter", iconTintColor);
                } else {
                    views.setImageViewResource(resId, R.drawable.grey_dot_r);
                    views.setInt(resId, "setColorFilter", iconTintColor);
                }
            }
        }

        // A tap reopens WidgetConfigureActivity for this id, with the reconfigure flag and the
        // power-usage-summary action handed to putBoolAndIntent. FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and above.
        Intent intent = WidgetUtils.intentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetHelper.putBoolAndIntent(intent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
        intent.putExtra("action_label", "Battery Settings");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.main_bat, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Reads each widget's current options so sizing uses the live launcher size; an empty array
     * does nothing.
     */
    public static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            BatteryWidgetDot5R.updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
    // Redraws each widget from its saved position and size, or shows the setup hint when none is saved
    public static void refreshWidgets(android.content.Context context) {
        android.appwidget.AppWidgetManager mgr = android.appwidget.AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, BatteryWidgetDot5R.class);
        if (ids == null) return;
        for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            android.content.Context appCtx = context.getApplicationContext();
            // Any negative coordinate or non-positive size counts as unsaved; the hint hides the
            // dot grid and its tap opens the configure screen.
            if (x < 0 || y < 0 || w <= 0f || h <= 0f) {
                android.widget.RemoteViews hint = new android.widget.RemoteViews(appCtx.getPackageName(), R.layout.battery_widget_dot5_r);
                hint.setViewVisibility(R.id.battery_dots_grid, android.view.View.GONE);
                hint.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
                android.content.Intent launch = WidgetUtils.intentWithWidgetId(id, appCtx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putBoolAndIntent(launch, "reconfigure", true, android.content.Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                launch.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                hint.setOnClickPendingIntent(R.id.main_bat, WidgetTapIntents.getActivity(appCtx, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                WidgetCaptureUpdates.update(android.appwidget.AppWidgetManager.getInstance(appCtx), id, hint);
            } else {
                // Each widget with saved geometry gets its own started HandlerThread, which is
                // passed into HintUpdateTask along with the size truncated to int and the number
                // 18.
                android.os.HandlerThread ht = new android.os.HandlerThread("BatteryW1RHintBlur-" + id);
                ht.start();
                new android.os.Handler(ht.getLooper()).post(new HintUpdateTask(appCtx, x, y, (int) w, (int) h, id, ht, 18));
            }
        }
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences pref = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        Log.d(TAG, "Battery Dot Update");
        ServiceHelper.startServiceIfNotStarted(context, BatteryWidgetDot5R.class,
                ThemeCheckerService.class);

        // it is used to update progress when battery state changes
        if (batteryReceiver == null && batteryReceiver == null) {

            batteryReceiver = new WidgetUpdateReceiver2(19);
            final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter);
            }

        }

        updateAppWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The battery intent carries no widget ids, so every placed instance is looked up by
        // component name and redrawn.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

            // updated all widget of BatteryDot5R
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, BatteryWidgetDot5R.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

            updateAppWidgets(context, appWidgetManager, appWidgetIds);
        }
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Clean up stored data for deleted widgets
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        // Unregisters through the same application context used to register; the field is cleared
        // only on success, and a receiver that was never registered is just logged.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Battery receiver was not registered");
            }
        }

    }

}
