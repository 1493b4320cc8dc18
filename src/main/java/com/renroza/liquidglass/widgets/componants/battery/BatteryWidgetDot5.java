/*
 * Draws a battery widget as a grid of 25 dots over a blurred wallpaper background, with no text
 * images. onUpdate, onReceive and onAppWidgetOptionsChanged all lead to updateWidget, which picks
 * a layout from a boolean preference, sizes the widget from its options, reads the charge level
 * and lights one dot for each started 4 %. The static receiver is shared across instances:
 * onUpdate registers it once on the application context and onDisabled unregisters it. Tapping a
 * full-layout widget opens the configure screen with battery settings as the single-tap action.
 */
package com.renroza.liquidglass.widgets.componants.battery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

public class BatteryWidgetDot5 extends AppWidgetProvider {

    /**
     * The boolean stored under this key picks the full dot layout when true. When false or unset,
     * the gated material_you_for_2 layout is used.
     */
    private static final String PREF_WIDGET_MATERIAL_YOU = "BatteryWidgetDot5";
    private static final String TAG = "BatteryWidgetDotTAG";


    /**
     * Shared by all instances. It is non-null only between its registration in onUpdate and its
     * successful unregistration in onDisabled.
     */
    public static WidgetUpdateReceiver2 receiver;


    public static void updateWidget(Context context,
                                    AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean isProMode = prefs.getBoolean(PREF_WIDGET_MATERIAL_YOU, false);

        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);


        android.content.SharedPreferences backgroundPrefs = context
                .getSharedPreferences("WidgetBackgroundPrefs", android.content.Context.MODE_PRIVATE);
        String backgroundKey = BatteryWidgetDot5.class.getName() + "_background_" + appWidgetId;
        // Falls back to background 1 here, where BatteryWidgetDot2 falls back to 0.
        int backgroundIndex = backgroundPrefs.getInt(backgroundKey, 1); // Default to background 1

         unnamed.MiscUtils.logIntPair(backgroundIndex, appWidgetId, "Using background index: ",
             " for widget ID: ", TAG);


        RemoteViews remoteViews;

        int widgetSize;

        // Icon tint colour used for the dots
        com.renroza.liquidglass.widgets.helper.BlurConfig appCfg = com.renroza.liquidglass.widgets.helper.BlurConfig
                .load(context);
        int savedWidgetIconColor = appCfg.getIconTintColor();

        // The sizing and dot steps below run for both layouts.
        if (!isProMode) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout,
                    com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_widget_dot5_r);

            android.graphics.Bitmap finalBitmap = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper
                    .loadBlurBitmap(context, appWidgetId);
            if (finalBitmap != null) {
                com.renroza.liquidglass.widgets.helper.BlurConfig blurCfg = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);

                // Apply dark/light mode colour tint
                int darkLightColor = blurCfg.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The copy is needed because drawing through a Canvas requires a mutable
                    // bitmap.
                    android.graphics.Bitmap mutable = finalBitmap.copy(finalBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(mutable);
                    android.graphics.Paint paint = unnamed.WidgetHelpers
                            .createColorPaint(darkLightColor);
                    // SRC_ATOP tints only pixels that are already present and keeps the bitmap's
                    // alpha, so transparent corners stay clear.
                    paint.setXfermode(
                            new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    finalBitmap = mutable;
                }

                remoteViews.setImageViewBitmap(R.id.background_image, finalBitmap);

                // Background Tint Layer — independent from dark/light mode
                int bgTint = blurCfg.getTintColor();
                // A value of 0 means no background tint is set.
                if (bgTint != 0) {
                    remoteViews.setInt(R.id.background_image, "setColorFilter", bgTint);
                }
            }

            // Set visibility: hide hint, show all content
            remoteViews.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
            // This layout has no text views, so only the hint and the grid are switched.
            remoteViews.setViewVisibility(R.id.battery_dots_grid, android.view.View.VISIBLE);

        }
        int finalWidth = com.renroza.liquidglass.widgets.helper.WidgetSize.width(newOptions);
        int finalHeight = com.renroza.liquidglass.widgets.helper.WidgetSize.height(newOptions);

          // Example with the default limits: a 250x120 widget scales by min(250, 200) = 200, and a
          // 180x300 widget scales by 180.
          if (finalHeight < minHeightThreshold) {
            // For short widgets: use capped width for scaling
            widgetSize = Math.min(finalWidth, maxWidthForScaling);
        } else {
            // For normal widgets: use the smaller dimension
            widgetSize = Math.min(finalWidth, finalHeight);
        }

        int mainSize = widgetSize;


        remoteViews.setViewLayoutHeight(R.id.main_bat, mainSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutWidth(R.id.main_bat, mainSize, android.util.TypedValue.COMPLEX_UNIT_DIP);

        int levelCheck = 0;

        android.os.BatteryManager bm = (android.os.BatteryManager) context.getSystemService(android.content.Context.BATTERY_SERVICE);
        if (bm != null) {
            // The broadcast fallback runs when the service is unavailable or the property is not.
            levelCheck = bm.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        // The sticky broadcast is read when there is no BatteryManager or when the property comes
        // back negative.
        if (bm == null || levelCheck < 0) {
            android.content.Intent batteryIntent = unnamed.WidgetHelper
                    .registerActionReceiver(android.content.Intent.ACTION_BATTERY_CHANGED, context, null);
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);
                // Example: level 30 on a scale of 40 gives 75. Missing extras or a zero scale give
                // 0.
                levelCheck = (level >= 0 && scale > 0) ? (int) ((level * 100.0f) / scale) : 0;
            } else {
                levelCheck = 0;
            }
        }

        // Dynamic dot size calculation - all 25 dots sized to fit the widget
        float containerWidth = mainSize * 1.0f;
        // Each dot is one twelfth of the side, so a 200 dp widget gets dots of about 16.67 dp.
        float dotSize = containerWidth / 12.0f;

        // Dots are looked up by name, dot_0 to dot_24. Any name that does not resolve gives 0 and
        // is skipped.
        for (int i = 0; i < 25; i++) {
            String dotIdName = StringFormatter.concat("dot_", i);
            int dotResId = context.getResources().getIdentifier(dotIdName, "id", context.getPackageName());

            if (dotResId != 0) {
                // Set calculated size for each dot
                remoteViews.setViewLayoutWidth(dotResId, dotSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(dotResId, dotSize, android.util.TypedValue.COMPLEX_UNIT_DIP);

                // Rounds up, unlike BatteryWidgetDot2, so any partial 4 % step lights a dot. For
                // example, 90 % gives ceil(22.5) = 23, 1 % gives 1, 0 % gives 0 and 100 % gives
                // all 25.
                int dotsToShowWhite = (int) Math.ceil(levelCheck / 4.0);

                // Lit and unlit dots get the same tint and differ only by their drawable.
                if (i < dotsToShowWhite) {
                    remoteViews.setImageViewResource(dotResId, R.drawable.white_dot_r);
                    remoteViews.setInt(dotResId, "setColorFilter", savedWidgetIconColor);
                } else {
                    remoteViews.setImageViewResource(dotResId, R.drawable.grey_dot_r);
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
        // UPDATE_CURRENT makes a matching PendingIntent that already exists take on these extras.
        android.app.PendingIntent pendingIntent2 = WidgetTapIntents.getActivity(
            context,
            appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.main_bat, pendingIntent2);

        com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    public static void updateWidgets(Context context,
                                     AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is redrawn with its own options from the manager.
        for (int appWidgetId : appWidgetIds) {
            // Update each widget instance individually
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    // ==================== AppWidgetProvider Override Methods ====================

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Here the resize is scheduled with the application context before super runs and before
        // the redraw. BatteryWidgetDot2 schedules it after the redraw.
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);


        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // Unregistering uses the application context, the same context onUpdate registered on, and
        // the field is cleared only after that succeeds.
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
        super.onReceive(context, intent);
        // After super has sent the standard widget broadcasts, a battery-change intent redraws
        // every widget of this provider.
        if (android.content.Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            android.appwidget.AppWidgetManager mgr = android.appwidget.AppWidgetManager.getInstance(context);
            updateWidgets(context, mgr,
                mgr.getAppWidgetIds(new android.content.ComponentName(context, BatteryWidgetDot5.class)));
        }
    }

    /**
     * Registers the battery receiver once and refreshes all given widgets.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        Log.d(TAG, "Battery Dot Update");


        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, BatteryWidgetDot5.class,
                com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);


        // Registering only when the field is null keeps one receiver for the whole process.
        if (receiver == null) {
            receiver = new WidgetUpdateReceiver2(18);
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // From API 33 the receiver is registered with the not-exported flag.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, batteryFilter, android.content.Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, batteryFilter);
            }
        }

        // Only the ids given to this callback are redrawn here.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

}
