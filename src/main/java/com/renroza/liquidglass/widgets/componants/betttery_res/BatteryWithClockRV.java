/*
 * Renders a battery widget showing a charging icon over a circular background and the percentage
 * as a text bitmap, all on a blurred wallpaper panel. updateWidget builds one instance's
 * RemoteViews: a placeholder layout when the class-named preference flag is false, otherwise the
 * blurred, optionally overlaid and tinted background plus icon tints. When size options are
 * present it also reads the battery level and plug state and scales the icon, circle, margins and
 * text from one height. onUpdate, onReceive and onAppWidgetOptionsChanged all end in updateWidget.
 * A static battery-change receiver lives from onUpdate to onDisabled, and refreshWidgets redraws
 * instances from saved positions.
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
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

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

import java.util.concurrent.ConcurrentHashMap;

import unnamed.HintUpdateTask;
import unnamed.LogHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

public class BatteryWithClockRV extends AppWidgetProvider {
    static {
        new ConcurrentHashMap<>();
    }

    /**
     * One receiver per process for this provider, kept on the application context from the first
     * onUpdate until onDisabled unregisters it and clears the field.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;


    /**
     * Builds and pushes the full RemoteViews for one widget. Tints are set whenever the flag is
     * true, but battery values, the charging drawable and all sizes come only from the newOptions
     * branch, which is skipped when newOptions is null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int widgetId, Bundle newOptions) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // The flag is keyed by this class's simple name and defaults to false, so an instance with
        // no stored flag shows the placeholder layout, tapping through to license recovery.
        boolean isLicensed = prefs.getBoolean("BatteryWithClockRV", false);


        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.battery_with_clock_r_v);
            // A null bitmap skips the overlay and panel tint and keeps the layout's own
            // background.
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
            if (blurred != null) {
                BlurConfig cfg = BlurConfig.load(context);

                // Apply dark lighter overlay if enabled
                int darkLighter = cfg.getDarkLightColor();
                // Zero disables the overlay. Drawing needs a mutable copy because Canvas rejects
                // immutable bitmaps; SRC_ATOP colours only pixels that already have alpha.
                if (darkLighter != 0) {
                    // Make blurred mutable and apply SRC_ATOP overlay
                    blurred = blurred.copy(blurred.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurred);
                    android.graphics.Paint overlayPaint = WidgetHelpers.createColorPaint(darkLighter);
                    overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }

                views.setImageViewBitmap(R.id.background_image, blurred);

                // Apply panel tint on top
                int panelTint = cfg.getTintColor();
                // Zero means no panel tint. A non-zero value becomes the background ImageView's
                // colour filter, over the bitmap and any overlay.
                if (panelTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", panelTint);
                }
            }
            // Switches from the hint state that refreshWidgets may have shown back to the icon and
            // percentage views.
            views.setViewVisibility(R.id.charging, View.VISIBLE);
            views.setViewVisibility(R.id.charging_bg, View.VISIBLE);
            views.setViewVisibility(R.id.betterypercentage, View.VISIBLE);
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);

            // Apply icon tint colors; a strong tint gets a darker charging icon
            BlurConfig iconCfg = BlurConfig.load(context);
            int iconTint = iconCfg.getIconTintColor();
            views.setInt(R.id.icon_bg, "setColorFilter", iconTint);
            int iconAlpha = iconCfg.iconTintAlpha;
            // The threshold uses the config's iconTintAlpha field, not the colour's own alpha. Red
            // and green are scaled by 0.4 and rounded before blending, so red 200 and green 100
            // become 80 and 40, while blue, alpha and the 0.4 factor are passed unchanged. A zero
            // tint or an alpha of 60 or below reuses iconTint itself.
            int chargingColor = (iconTint != 0 && iconAlpha > 60)
                    ? WidgetUtils.blendTintColor(Color.blue(iconTint), 0.4f,
                            Color.alpha(iconTint), Math.round(Color.red(iconTint) * 0.4F), Math.round(Color.green(iconTint) * 0.4F))
                    : iconTint;
            views.setInt(R.id.charging, "setColorFilter", chargingColor);
            views.setInt(R.id.betterypercentage, "setColorFilter", iconTint);
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // A missing max height becomes Integer.MAX_VALUE, so the preference (default 72)
            // decides. For example, max 100 gives 72 dp and max 50 gives 50.
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            int minHeightFromPrefs = prefs.getInt("pref_oval_max_height", 72);

            Log.d("Check value", String.valueOf(minHeightFromPrefs));
            int finalHeight = Math.min(maxHeight, minHeightFromPrefs);

            // Get battery level
            int batteryLevel = 0;
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
            // Falls back when BatteryManager is missing or reports a negative capacity.
            // level*100/scale with level 45 and scale 50 gives 90; a bad level or scale, or a null
            // intent, leaves 0.
            if (bm == null || batteryLevel < 0) {
                batteryLevel = 0;
                Intent batteryIntent = LogHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
                if (batteryIntent != null) {
                    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    batteryLevel = (level >= 0 && scale > 0) ? (int) ((level * 100.0f) / scale) : 0;
                }
            }

            // A second lookup of the battery-change intent supplies the plug state. A null intent
            // or EXTRA_PLUGGED of 0 selects the off drawable, and any other value selects the on
            // drawable.
            Intent intent = LogHelper.registerActionReceiver(
                    Intent.ACTION_BATTERY_CHANGED,context, null);
            boolean isCharging = intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) != 0;
            if (isCharging){
                views.setImageViewResource(R.id.charging, R.drawable.charging_mode_on2);
            }
            else views.setImageViewResource(R.id.charging, R.drawable.charging_mode_off2);


            // Create battery percentage text bitmap
            String batteryText = batteryLevel + "%";
            // For a height of 72 dp the text size is 72*0.315 = 22.68.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, batteryText, (finalHeight * 0.315F), 64, Gravity.CENTER, false);

            // Size the layout to the final height
            views.setViewLayoutHeight(R.id.battery_widget_layout,(float) finalHeight, TypedValue.COMPLEX_UNIT_DIP);
            // The inner main view takes the same height as the outer layout, so neither clips the
            // other.
            views.setViewLayoutHeight(R.id.main, (float) finalHeight, TypedValue.COMPLEX_UNIT_DIP);

            // The charging icon is kept square, with both sides equal to the widget height.
            views.setViewLayoutHeight(R.id.charging,(float) finalHeight,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.charging,(float) finalHeight,TypedValue.COMPLEX_UNIT_DIP);
            // Every size below is a fraction of finalHeight. At 72 dp the circle is 51.12, its
            // start margin 11.16, and the percentage's start and top margins 61.2 and 2.88.
            float iconBgSize = finalHeight * 0.71F;
            views.setViewLayoutHeight(R.id.icon_bg, iconBgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, iconBgSize, TypedValue.COMPLEX_UNIT_DIP);

            float marginStartIconBg = finalHeight *0.155F;
            views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, marginStartIconBg, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.betterypercentage,textBitmap);
            float marginStartBatteryPercentage = (float) finalHeight *0.85F;
            // The 0.85 start margin places the percentage past the circle, whose start margin plus
            // size is 0.155 + 0.71 = 0.865 of the height.
            views.setViewLayoutMargin(R.id.betterypercentage,RemoteViews.MARGIN_START,marginStartBatteryPercentage,TypedValue.COMPLEX_UNIT_DIP);
            float marginTopBatteryPercentage = (float) finalHeight *0.04F;
            views.setViewLayoutMargin(R.id.betterypercentage,RemoteViews.MARGIN_TOP,marginTopBatteryPercentage,TypedValue.COMPLEX_UNIT_DIP);

            float cornerRadius = 0.6F;
            // The pixel side of the circle bitmap is derived from the height, the 0.6 factor and
            // the screen density.
            int iconSizeDimen = LogHelper.scaleAndRound(finalHeight, cornerRadius, context.getResources().getDisplayMetrics().density);
            // Create rounded corners bitmap
            int size = iconSizeDimen;
            // A corner radius of half the side turns the rounded rectangle into a full circle; a
            // side of 100 px gives a radius of 50.
            float radius = size / 2f;
            Bitmap bitmap = null;
            // A zero or negative size leaves bitmap null, so icon_bg keeps whatever image its
            // layout provides.
            if (size > 0) {
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);

                RectF rectF = new RectF(0, 0, size, size);
                float cr = Math.min(radius, radius); // Ensure corner radius is valid
                if (cr < 0) cr = 0;
                // The circle is drawn in white, and the colour filter set on icon_bg earlier gives
                // it its visible colour.
                canvas.drawRoundRect(rectF, cr, cr, LogHelper.createColorPaint(1, Color.WHITE));
            }

            // Set the rounded corner bitmap to the ImageView
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.icon_bg, bitmap);
            }

        }

        // Set intent to open configuration activity
        Intent desiredIntent = WidgetUtils.createConfigureIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The configure intent carries a reconfigure flag, the power-usage intent as single-tap
        // action, and a label. FLAG_UPDATE_CURRENT updates the extras of any existing matching
        // PendingIntent.
        desiredIntent.putExtra("reconfigure", true);
        desiredIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
        desiredIntent.putExtra("action_label", "Battery Settings");
        desiredIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, widgetId, desiredIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The tap target is the outer layout whose height was set above, so the whole panel opens
        // the configure screen.
        views.setOnClickPendingIntent(R.id.battery_widget_layout, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);

    }


    /**
     * Uses each widget's current options so the sizing branch of updateWidget runs; an empty array
     * is a no-op.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] widgetIds) {
        for (int widgetId : widgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }
    }

    /**
     * Redraws each instance from the position and size saved by the configure activity, without
     * touching battery state.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWithClockRV.class);
        if (widgetIds != null) {
            for (int id : widgetIds) {
                int x = WidgetConfigureActivity.getSavedX(id, context);
                int y = WidgetConfigureActivity.getSavedY(id, context);
                float w = WidgetConfigureActivity.getSavedWidth(id,context);
                float h = WidgetConfigureActivity.getSavedHeight(id, context);
                Context appCtx = context.getApplicationContext();
                // A negative coordinate or non-positive size means nothing usable was saved. The
                // icon and percentage views are hidden, the hint is shown, and battery_t opens the
                // configure screen. Unlike updateWidget, this intent carries no action_label
                // extra.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    RemoteViews fv = new RemoteViews(appCtx.getPackageName(), R.layout.battery_with_clock_r_v);
                    fv.setViewVisibility(R.id.charging, android.view.View.GONE);
                    fv.setViewVisibility(R.id.charging_bg, android.view.View.GONE);
                    fv.setViewVisibility(R.id.betterypercentage, android.view.View.GONE);
                    fv.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
                    Intent cfgI = WidgetUtils.createConfigureIntent(id, appCtx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    cfgI.putExtra("reconfigure", true);
                    cfgI.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
                    cfgI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent cfgPI = WidgetTapIntents.getActivity(appCtx, id, cfgI, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    fv.setOnClickPendingIntent(R.id.battery_t, cfgPI);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, fv);
                } else {
                    // A fresh named HandlerThread per widget runs HintUpdateTask, which also
                    // receives the thread. Sizes are truncated to int, so 88.9 becomes 88.
                    HandlerThread ht = new HandlerThread("BatteryRHintBlur-" + id);
                    ht.start();
                    new Handler(ht.getLooper()).post(new HintUpdateTask(appCtx, x, y, (int) w, (int) h, id, ht, 24));
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service before registering the receiver and rendering.
        ServiceHelper.startServiceIfNotStarted(context, BatteryWithClockRV.class, ThemeCheckerService.class);
        // Registration happens only while the field is null, so repeated onUpdate calls do not add
        // receivers. Android 13 and later pass RECEIVER_NOT_EXPORTED.
        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                batteryReceiver = new WidgetUpdateReceiver2(25);

                IntentFilter batteryFilter = new IntentFilter();
                batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter);
                }
            }
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Called when the final instance is removed. The field is reset only if unregisterReceiver
        // succeeds; an IllegalArgumentException for a receiver that is not registered is logged.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                android.util.Log.e("BatteryWithClockRVTAG", "Receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super routes the standard widget actions first. A battery-change intent then re-renders
        // every instance of this provider.
        super.onReceive(context, intent);
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, BatteryWithClockRV.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }


    @Override
    public final void onAppWidgetOptionsChanged(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId, @NonNull Bundle newOptions) {
        // Schedules the resize handling, then redraws with the new options so the height cap and
        // every derived size follow the new bounds.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }


}
