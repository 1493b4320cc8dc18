/*
 * Draws a battery widget with a round charging icon, a percentage image and a "Battery" label over
 * an optional blurred wallpaper background, sizing each part from the widget's height. onUpdate,
 * onReceive and onAppWidgetOptionsChanged all end in updateAppWidget, and updateAppWidgets runs it
 * over a list of ids with each id's current options. onUpdate registers one battery receiver kept
 * in a static field, so it outlives the short-lived provider instances, and onDisabled unregisters
 * it. refreshWidgets takes a separate path: each placed widget goes either to a HintUpdateTask on
 * its own thread or to a layout that shows only the hint text.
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

import unnamed.ClockTickReceiver;
import unnamed.HintUpdateTask;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class BatteryDataUsage2R extends AppWidgetProvider {

    /**
     * Static so every provider instance sees the same registration. onUpdate sets it once, and
     * onDisabled clears it only after a successful unregister. A non-null value stops onUpdate
     * from registering a second receiver.
     */
    public static ClockTickReceiver batteryReceiver;

    /**
     * Fetches each id's options bundle so that the sizing block in updateAppWidget runs. An empty
     * array does nothing.
     */
    public static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateAppWidget(context, appWidgetManager, widgetId, options);
        }
    }

    /**
     * Steps, in order: choose the layout from a saved flag, style it, read the battery level, size
     * everything from options, attach the tap action, then push. When options is null the sizes,
     * text bitmaps, white circle and charging icon are all left unset, so the pushed views carry
     * only the layout, the styling and the tap action.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options) {
        // ── LICENSE CHECK - widgets not unlocked show the license recovery layout ──
        SharedPreferences prefs = WidgetHelper.getDefaultPrefsWithValues(context,
                "widget_min_height_threshold", 145,
                "widget_max_width_for_scaling", 200);

        // The flag is read under this class's name. A missing key reads as false and selects the
        // recovery layout.
        boolean hasSavedPosition = prefs.getBoolean("BatteryDataUsage2R", false);
        RemoteViews views;
        if (!hasSavedPosition) {
            // Unlicensed layout with a tap to recover the license
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.battery_data_usage2_r);

        // Load blur background if available
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (blurBitmap != null) {
            BlurConfig blurCfg = BlurConfig.load(context);
            int darkLevel = blurCfg.getDarkLightColor();
            // Zero means no overlay. Any other color is painted with SRC_ATOP onto a mutable copy,
            // so it lands only on pixels the blur already covers and transparent areas stay clear.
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

            // A non-zero tint is set as a color filter on the ImageView rather than drawn into the
            // bitmap.
            int tintColor = blurCfg.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
            // Show widget content, hide hint text
            views.setViewVisibility(R.id.charging, View.VISIBLE);
            views.setViewVisibility(R.id.charging_bg, View.VISIBLE);
            views.setViewVisibility(R.id.betterypercentage, View.VISIBLE);
            views.setViewVisibility(R.id.better_text, View.VISIBLE);

        views.setViewVisibility(R.id.battery_hint_text, View.GONE);

        // ── ICON COLOR ───────────────────────────────────────────────────────
        BlurConfig blurCfg2 = BlurConfig.load(context);
        // The config is loaded a second time here. iconTintColor goes unchanged to icon_bg and to
        // both text images.
        int iconTintColor = blurCfg2.getIconTintColor();
        views.setInt(R.id.icon_bg, "setColorFilter", iconTintColor);
        int iconAlpha = blurCfg2.iconTintAlpha;

        // Darken RGB for the charging icon
        int darkenedIconColor = iconTintColor;
        // Only a non-zero tint with iconTintAlpha above 60 is darkened. Red and green are scaled
        // to 40% here, so 200 and 100 become 80 and 40. Blue, the factor, alpha and those two
        // values go to WidgetUtils.blendIconTint, which builds the final color.
        if (iconTintColor != 0 && iconAlpha > 60) {
            float darkenFactor = 0.4f;
            int a = Color.alpha(iconTintColor);
            int r = Math.round(Color.red(iconTintColor) * darkenFactor);
            int g = Math.round(Color.green(iconTintColor) * darkenFactor);
            darkenedIconColor = WidgetUtils.blendIconTint(Color.blue(iconTintColor), darkenFactor, a, r, g);
        }

        // Charging icon uses the darkened tint, text layers use the full tint
        views.setInt(R.id.charging, "setColorFilter", darkenedIconColor);
        views.setInt(R.id.betterypercentage, "setColorFilter", iconTintColor);
        views.setInt(R.id.better_text, "setColorFilter", iconTintColor);
        }
        // Fetch battery
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The level comes from the BatteryManager capacity property. A missing service or a
        // negative reading falls back to the ACTION_BATTERY_CHANGED intent returned by the helper.
        int batLevel = 0;
        if (bm != null) {
            batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (bm == null || batLevel < 0) {
            batLevel = 0;
            Intent intent = WidgetHelper.registerActionReceiver(
                    Intent.ACTION_BATTERY_CHANGED, context, null);
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // The level is scaled to a percentage and truncated: level 45 on scale 50 gives
                // 90, and 1 on 3 gives 33. A missing level, a non-positive scale or a null intent
                // leaves 0.
                batLevel = (level >= 0 && scale > 0)
                        ? (int) ((level * 100f) / scale) : 0;
            }
        }

        if (options != null) {
            // minWidth and minHeight are read only for the debug log. No sizing below uses the
            // width.
            int minWidth = options.getInt("appWidgetMinWidth");
            int minHeight = options.getInt("appWidgetMinHeight");
            int maxHeight = options.getInt("appWidgetMaxHeight", Integer.MAX_VALUE);
            // Log for debug
            WidgetHelper.logDebug(MiscUtils.buildStringBuilder(widgetId, minWidth, "Widget resized - ID: ", ", Width: ", ", Height: "),
                    minHeight, "BatteryDataUsage2R");

            // ── HEIGHT - oval size follows actual widget height ──────────
            int maxOvalSize = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxOvalSize));
            // The oval follows the widget's max height but never exceeds the saved cap, which
            // defaults to 72 dp. A 110 dp widget gets 72 and a 60 dp widget gets 60. A missing key
            // gets the cap.
            float actualHeight = (maxHeight > maxOvalSize) ? maxOvalSize : maxHeight;

            // The root layout takes the capped height, so the whole widget is never taller than
            // the saved cap.
            views.setViewLayoutHeight(R.id.widget_layout, actualHeight, TypedValue.COMPLEX_UNIT_DIP);

            float ovalSize = actualHeight;
            views.setViewLayoutHeight(R.id.charging, ovalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.charging, ovalSize, TypedValue.COMPLEX_UNIT_DIP);

            // The icon circle is 71% of the oval and inset 15.5% from the start: a 72 dp oval
            // gives a 51.12 dp icon with an 11.16 dp start margin.
            float iconSize = ovalSize * 0.71f;
            float icVertical = ovalSize * 0.155f;
            views.setViewLayoutHeight(R.id.icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, icVertical, TypedValue.COMPLEX_UNIT_DIP);

            // ── PERCENTAGE text bitmap ───────────────────────────────────
            views.setImageViewBitmap(R.id.betterypercentage, TextBitmapCreator.createTextBitmap(context,
                    MiscUtils.appendIntAndString(new StringBuilder(), batLevel, "%"),
                    ovalSize * 0.21f, 64, Gravity.CENTER, false));
            // ── "Battery" text bitmap ────────────────────────────────────
            views.setImageViewBitmap(R.id.better_text, TextBitmapCreator.createTextBitmap(context, "Battery",
                    ovalSize * 0.20f, 64, 18, false));

            // Both text images share a start margin of 87% of the oval, 62.64 dp at 72 dp. At that
            // size the percentage then gets an 18 dp bottom margin and the label a 20.88 dp top
            // margin, which pulls them apart vertically.
            float verticalCenter = ovalSize * 0.87f;
            views.setViewLayoutMargin(R.id.better_text, RemoteViews.MARGIN_START, verticalCenter, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_START, verticalCenter, TypedValue.COMPLEX_UNIT_DIP);

            float percentageLayoutTop = ovalSize *0.25f;
            views.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_BOTTOM, percentageLayoutTop, TypedValue.COMPLEX_UNIT_DIP);

            float betterTextLayoutBottom = ovalSize *0.29f;
            views.setViewLayoutMargin(R.id.better_text, RemoteViews.MARGIN_TOP, betterTextLayoutBottom, TypedValue.COMPLEX_UNIT_DIP);

            // ── ICON BACKGROUND - round bitmap filled white
            int icW = WidgetHelper.scaleAndRound(ovalSize, 0.6f, context.getResources().getDisplayMetrics().density);
            float scaledWidth = (float) icW;
            float roundRadius = scaledWidth / 2f;

            Bitmap iconBitmap = null;
            // A size of 0 or less draws nothing, and icon_bg keeps whatever image it already has.
            if (icW > 0) {
                iconBitmap = Bitmap.createBitmap(icW, icW, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(iconBitmap);
                RectF rect = new RectF(0, 0, scaledWidth, scaledWidth);
                float safeRoundRadius = Math.min(roundRadius, roundRadius);
                if (safeRoundRadius < 0) safeRoundRadius = 0;  // safety net
                canvas.drawRoundRect(rect, safeRoundRadius, safeRoundRadius, WidgetHelper.createColorPaint(1, -1));
            }
            if (iconBitmap != null) {
                views.setImageViewBitmap(R.id.icon_bg, iconBitmap);
            }

            // ── CHARGING STATUS ICON ────────────────────────────────────
            Intent batteryIntent = WidgetHelper.registerActionReceiver(
                    Intent.ACTION_BATTERY_CHANGED, context, null);
            // Only a plugged extra of exactly 0, or a null intent, selects the off icon. A missing
            // extra reads as -1 and selects the on icon.
            if (batteryIntent != null &&
                    batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) != 0) {
                views.setImageViewResource(R.id.charging, R.drawable.charging_mode_on2);
            } else {
                views.setImageViewResource(R.id.charging, R.drawable.charging_mode_off2);
            }
        }
        // Tapping opens WidgetConfigureActivity for this id with reconfigure set, and the
        // power-usage-summary action is passed to the helper under single_tap_action.
        // FLAG_UPDATE_CURRENT lets a matching existing PendingIntent take the new extras.
        Intent settingsIntent = WidgetUtils.buildConfigIntent(widgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetHelper.putBoolAndIntent(settingsIntent,
                "reconfigure", true,
                Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
        settingsIntent.putExtra("action_label", "Battery Settings");
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.widget_layout,
                WidgetTapIntents.getActivity(context, widgetId, settingsIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        // The push comes last so the views carry every setting made above.
        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
    }

    // Static method to refresh all widgets of this type
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Unlike updateAppWidgets, this path never reads the battery. A null id array ends the
        // call.
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryDataUsage2R.class);
        if (appWidgetIds == null) return;
        for (int widgetId : appWidgetIds) {
            int widgetX = WidgetConfigureActivity.getSavedX(widgetId, context);
            int widgetY = WidgetConfigureActivity.getSavedY(widgetId, context);
            float widgetWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float widgetHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            // All four saved values must be valid, meaning X and Y at least 0 and width and height
            // above 0, for a widget to get the background task. Each such widget gets its own
            // started HandlerThread whose looper runs the task, and the thread is also handed to
            // the task.
            if (widgetX >= 0 && widgetY >= 0 && widgetWidth > 0 && widgetHeight > 0) {
                HandlerThread blurThread = new HandlerThread(StringFormatter.formatWithId("BatteryRHintBlur-", widgetId));
                blurThread.start();
                new Handler(blurThread.getLooper()).post(new HintUpdateTask(appCtx, widgetX, widgetY, (int) widgetWidth, (int) widgetHeight, widgetId, blurThread, 2));
            } else {
                // The hint layout hides the four content views, shows battery_hint_text and keeps
                // a tap action to the configuration screen, but without the action_label extra
                // that updateAppWidget adds.
                RemoteViews hintViews = new RemoteViews(appCtx.getPackageName(), R.layout.battery_data_usage2_r);
                hintViews.setViewVisibility(R.id.charging, View.GONE);
                hintViews.setViewVisibility(R.id.charging_bg, View.GONE);
                hintViews.setViewVisibility(R.id.betterypercentage, View.GONE);
                hintViews.setViewVisibility(R.id.better_text, View.GONE);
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
        // super runs first so the standard widget broadcasts still reach onUpdate and the other
        // callbacks. A battery change then redraws every placed instance of this provider.
        super.onReceive(context, intent);
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            updateAppWidgets(context, widgetManager,
                    widgetManager.getAppWidgetIds(new ComponentName(context, BatteryDataUsage2R.class)));
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregisters with the application context, the same one onUpdate registered with. If the
        // receiver was not registered, the exception is logged and the field stays set.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryDataUsage2R", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service starts before the receiver check. RECEIVER_NOT_EXPORTED is passed only from
        // TIRAMISU on, and the application context keeps the registration apart from this
        // short-lived provider context.
        ServiceHelper.startServiceIfNotStarted(context, BatteryDataUsage2R.class, ThemeCheckerService.class);
        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                batteryReceiver = new ClockTickReceiver(28);
                IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter);
                }
            }
        }
        updateAppWidgets(context, appWidgetManager, appWidgetIds);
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
        // A resize is scheduled through WidgetConfigureActivity, then the widget is redrawn at
        // once with newOptions so the layout follows the new size straight away.
        WidgetConfigureActivity.scheduleResize(appWidgetId,context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Update widget with the new size
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
