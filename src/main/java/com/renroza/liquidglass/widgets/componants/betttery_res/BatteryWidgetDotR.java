/*
 * Renders a battery widget that shows the level as up to 100 dots, one per percent, over a blurred
 * wallpaper image. Provider callbacks lead to updateAppWidget. It picks a layout by license flag,
 * shades the background, reads the battery level, sizes and fills the dots, wires a tap intent and
 * pushes the RemoteViews through WidgetCaptureUpdates. The static batteryReceiver is registered
 * once in onUpdate, released in onDisabled and shared by every instance. refreshWidgets separately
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

public class BatteryWidgetDotR extends AppWidgetProvider {

    private static final String TAG = "BatteryWidgetDotTAG";
    private static final int defaultBackgroundColor = Color.parseColor("#f5ca00");
    /**
     * Shared by all instances of this provider; non-null marks it as registered, so onUpdate
     * registers only once and onDisabled knows what to release.
     */
    public static WidgetUpdateReceiver2 batteryReceiver = null;

    /**
     * Rebuilds the whole RemoteViews for one widget and replaces what is shown; newOptions must be
     * non-null because its minimum size drives the dot size.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId, Bundle newOptions) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is stored under this class's simple name; with no stored value it reads
        // false and the unlicensed layout is used.
        boolean isLicensed = prefs.getBoolean(BatteryWidgetDotR.class.getSimpleName(), false);


        SharedPreferences backgroundPrefs = context.getSharedPreferences(
                "WidgetBackgroundPrefs",
                Context.MODE_PRIVATE
        );

        // Use this specific widget's class name for background key
        String backgroundKey = BatteryWidgetDotR.class.getName() + "_background_" + appWidgetId;
        int defaultIndex = 0;


        int selectedIndex = backgroundPrefs.getInt(backgroundKey, defaultIndex);
        android.util.Log.d(TAG, "Using background index: " + selectedIndex + " for widget ID: " + appWidgetId);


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
            views = new RemoteViews(context.getPackageName(), R.layout.battery_widget_dot_r);

            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int lightDark = config.getDarkLightColor();

                if (lightDark != 0) {
                    // A Canvas needs a mutable bitmap, so the loaded one is copied as mutable
                    // before the overlay is drawn.
                    Bitmap mutableBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(mutableBitmap);
                    android.graphics.Paint paint = WidgetHelpers.createColorPaint(lightDark);
                    // SRC_ATOP paints the overlay only over existing pixels, keeping transparent
                    // areas clear; a zero colour skips the overlay.
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurredBitmap = mutableBitmap;
                }

                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                int tintColor = config.getTintColor();
                // A zero tint means none is set; otherwise the filter is applied on the ImageView
                // instead of being baked into the bitmap.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);

                }
            }
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);
            views.setViewVisibility(R.id.battery_dots_grid, View.VISIBLE);
        }

        int widgetWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int widgetHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // The smaller launcher dimension bounds the grid, so it fits whether the widget is wide or
        // tall.
        int minDimension = Math.min(widgetWidth, widgetHeight);

// Get battery level
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int batLevel = 0;

        // BATTERY_PROPERTY_CAPACITY is already a percentage; a negative one means it is not
        // supported. A zero result fills no dot.
        if (bm != null) {
            batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        // Fallback when the service is missing or the property is unsupported: level and scale
        // give a truncated percentage, e.g. 45 of 50 gives 90. With no usable source the level
        // stays 0.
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

        int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, BatteryWidgetDotR.class.getName());
        // A positive responsive height pins the container in dp; otherwise -1 px equals
        // MATCH_PARENT, so it fills the widget.
        if (heightDp > 0) {
            views.setViewLayoutHeight(R.id.main_bat, heightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.main_bat, -1f, TypedValue.COMPLEX_UNIT_PX);
        }
        // Example with minDimension 200: no responsive height gives a 10 dp dot and 17 dp padding;
        // height 150 gives effectiveSize 150, a 7.5 dp dot and 16.5 dp padding.
        float effectiveSize = (heightDp > 0) ? Math.min(minDimension, heightDp) : minDimension;

        float dotDiameter = effectiveSize / 20f;
        float paddingDp = (heightDp > 0) ? (effectiveSize * 0.11f) : 17f;
        // setViewPadding takes pixels: at density 3, 16.5 dp becomes Math.round(49.5) = 50 px.
        int paddingPx = Math.round(paddingDp * context.getResources().getDisplayMetrics().density);
        views.setViewPadding(R.id.battery_dots_grid, paddingPx, paddingPx, paddingPx, paddingPx);
        if (heightDp > 0) {
            // Caps the dot at a tenth of the height left after both paddings: 150 − 33 = 117 gives
            // a cap of 11.7, so 7.5 stays. The 1 dp floor keeps dots visible on very short
            // widgets.
            float contentSpace = heightDp - (paddingDp * 2);
            if (contentSpace > 0) {
                dotDiameter = Math.min(dotDiameter, contentSpace / 10f);
            }
            if (dotDiameter < 1f) dotDiameter = 1f;
        }

        // Ids dot_0 to dot_99 are resolved by name; one absent from the inflated layout resolves
        // to 0 and is skipped.
        for (int i = 0; i < 100; i++) {
            int resId = context.getResources().getIdentifier("dot_" + i, "id", context.getPackageName());
            if (resId != 0) {
                views.setViewLayoutWidth(resId, dotDiameter, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(resId, dotDiameter, TypedValue.COMPLEX_UNIT_DIP);

                // One dot per percent: 37% fills dot_0 through dot_36, 0% fills none, 100% fills
                // all. Both states share the icon tint and differ only by drawable.
                if (i < batLevel) {
                    views.setImageViewResource(resId, R.drawable.white_dot_round);
                    views.setInt(resId, "setColorFilter", iconTintColor);
                } else {
                    views.setImageViewResource(resId, R.drawable.grey_dot_round);
                    views.setInt(resId, "setColorFilter", iconTintColor);
                }
            }
        }

        // A tap reopens WidgetConfigureActivity for this id, with the reconfigure flag and
        // power-usage-summary action handed to putBoolAndIntent. FLAG_IMMUTABLE is required on
        // Android 12 and above.
        Intent intent = WidgetUtils.intentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetHelper.putBoolAndIntent(intent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
        intent.putExtra("action_label", "Battery Settings");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.main_bat, pendingIntent);

        // Each path through this method ends here, so nothing is shown until the whole view set is
        // built.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Reads each widget's current options so sizing uses the live size; an empty array does
     * nothing.
     */
    public static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            BatteryWidgetDotR.updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
    // Redraws each widget from its saved position and size, or shows the setup hint when none is saved
    public static void refreshWidgets(android.content.Context context) {
        android.appwidget.AppWidgetManager mgr = android.appwidget.AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, BatteryWidgetDotR.class);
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
                android.widget.RemoteViews hint = new android.widget.RemoteViews(appCtx.getPackageName(), R.layout.battery_widget_dot_r);
                hint.setViewVisibility(R.id.battery_dots_grid, android.view.View.GONE);
                hint.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
                android.content.Intent launch = WidgetUtils.intentWithWidgetId(id, appCtx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putBoolAndIntent(launch, "reconfigure", true, android.content.Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                launch.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                hint.setOnClickPendingIntent(R.id.main_bat, WidgetTapIntents.getActivity(appCtx, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                WidgetCaptureUpdates.update(android.appwidget.AppWidgetManager.getInstance(appCtx), id, hint);
            } else {
                // Each widget with saved geometry gets its own started HandlerThread, which is
                // passed to HintUpdateTask along with the size truncated to int and the number 19.
                android.os.HandlerThread ht = new android.os.HandlerThread("BatteryW1RHintBlur-" + id);
                ht.start();
                new android.os.Handler(ht.getLooper()).post(new HintUpdateTask(appCtx, x, y, (int) w, (int) h, id, ht, 19));
            }
        }
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The widget is redrawn with newOptions first; the resize is scheduled only after that.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences pref = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        Log.d(TAG, "Battery Dot Update");
        ServiceHelper.startServiceIfNotStarted(context, BatteryWidgetDotR.class,
                ThemeCheckerService.class);

        // it is used to update progress when battery state changes
        if (batteryReceiver == null && batteryReceiver == null) {

            batteryReceiver = new WidgetUpdateReceiver2(20);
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
        // The battery intent carries no widget ids, so every instance of this component is looked
        // up and redrawn.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

            // updated all widget of BatteryDotR
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, BatteryWidgetDotR.class);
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
        // only on success, and a missing registration is only logged.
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
