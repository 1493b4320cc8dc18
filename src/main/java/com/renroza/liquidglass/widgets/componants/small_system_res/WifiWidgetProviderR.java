/*
 * Draws a small Wi-Fi status widget and keeps it current as Wi-Fi turns on or off. onUpdate and
 * onEnabled register at most one process-wide Wi-Fi state receiver, tracked by the two static
 * fields, and onDisabled unregisters it and clears both. updateWidgets reads the Wi-Fi state once,
 * then builds one RemoteViews per widget id: a gated fallback layout when the class-named
 * preference is false, otherwise a blurred, tinted background with a tinted icon. It then attaches
 * a tap intent that opens the configure activity and pushes the views through
 * WidgetCaptureUpdates. refreshAllWidgets either posts a hint-blur task on a per-widget thread or
 * shows a hint layout that asks for configuration.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateReceiver;

public class WifiWidgetProviderR extends AppWidgetProvider {

    /**
     * Kept static because the system creates a new provider instance for each broadcast, so only
     * statics carry the receiver from onUpdate or onEnabled to onDisabled.
     */
    public static WidgetUpdateReceiver wifiStateReceiver;

    /**
     * Set to true only after registerReceiver returns, so a failed registration leaves it false
     * and the next onUpdate or onEnabled tries again.
     */
    public static boolean receiverRegistered = false;

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup runs after the framework handling, for each deleted id.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every update pass first makes sure the theme-checking service runs and the receiver
        // exists, then redraws only the ids passed in.
        ServiceHelper.startServiceIfNotStarted(context, WifiWidgetProviderR.class, com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);
        registerWifiStateReceiver(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void registerWifiStateReceiver(Context context) {
        // The static flag lasts for the life of the process, so repeated onUpdate calls add no
        // second registration.
        if (receiverRegistered) return;
        // Registering on the application context lets the registration outlive the short-lived
        // broadcast context, and onDisabled unregisters through the same application context.
        Context appContext = context.getApplicationContext();
        // Update wifi widgets whenever wifi state STARTS changing (not on every signal level change)
        wifiStateReceiver = new WidgetUpdateReceiver(appContext, 19);
        try {
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            appContext.registerReceiver(wifiStateReceiver, filter);
            receiverRegistered = true;
            Log.d("WifiWidgetProviderR", "Wifi state receiver registered");
        } catch (Exception e) {
            Log.e("WifiWidgetProviderR", "registerReceiver failed: " + e.getMessage(), e);
            wifiStateReceiver = null;
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerWifiStateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Both the flag and the reference must be set. The state is cleared even when
        // unregisterReceiver throws, so a later onEnabled registers afresh.
        if (receiverRegistered && wifiStateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
                Log.e("WifiWidgetProviderR", "unregisterReceiver failed: " + e.getMessage(), e);
            }
            wifiStateReceiver = null;
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled first, then only the resized widget is redrawn with its new
        // options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    // ── Refresh all active wifi widgets ──
    public static void refreshAllWidgets(Context context) {
        // A null id list ends the refresh and draws nothing.
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WifiWidgetProviderR.class);
        if (ids == null) return;
        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            // A saved placement counts only when both coordinates are non-negative and neither
            // size is at or below zero. For example, x = -1 or width = 0 falls to the hint layout.
            if (x >= 0 && y >= 0 && !(width <= 0.0F) && !(height <= 0.0F)) {
                // Each widget gets its own named thread, and the thread object is handed to the
                // task together with the saved geometry.
                android.os.HandlerThread t = new android.os.HandlerThread("WifiProviderRHintBlur-" + widgetId);
                t.start();
                new android.os.Handler(t.getLooper()).post(
                        new unnamed.WidgetHintTask(appCtx, x, y, (int) width, (int) height, widgetId, t, 22));
            } else {
                // The hint layout hides both icon views and shows only the hint text. Tapping it
                // leads to the configure activity.
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.wifi_widget_provider_r);
                views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
                views.setViewVisibility(R.id.wifi_icon, android.view.View.GONE);
                views.setViewVisibility(R.id.wifi_hint_text, android.view.View.VISIBLE);
                android.content.Intent rc = WidgetUtils.buildWidgetIntent(widgetId, appCtx, WidgetConfigureActivity.class, "appWidgetId");
                // The intent carries the reconfigure flag and, under single_tap_action, the
                // internet-connectivity panel action.
                WidgetHelper.putBoolAndIntent(rc, "reconfigure", true,
                        Settings.Panel.ACTION_INTERNET_CONNECTIVITY, "single_tap_action");
                rc.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.test_patan,
                        com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(appCtx, widgetId, rc,
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT | 0x02000000));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), widgetId, views);
            }
        }
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Read once before the loop so every widget in this pass shows the same state. A missing
        // WifiManager counts as Wi-Fi off.
        boolean isWifiEnabled = wifiManager != null && wifiManager.isWifiEnabled();

        int uiMode = context.getResources().getConfiguration().uiMode;
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;

            // The preference key is the class name. When it is absent or false, the fallback
            // layout is used, and its tap goes to the LicenseGate recovery intent.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WifiWidgetProviderR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.wifi_widget_provider_r);

                // ── Blur + color background ──
                Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                // Without a blurred bitmap, the background image view is left as the layout
                // defines it.
                if (blurred != null) {
                    BlurConfig cfg = BlurConfig.load(context);
                    int bgcolor = cfg.getDarkLightColor();
                    // A color of 0 means no overlay, so the loaded bitmap is used as is.
                    if (bgcolor != 0) {
                        // The mutable copy keeps the loaded bitmap unchanged. SRC_ATOP paints the
                        // color only where the copy already has opaque or partly opaque pixels, so
                        // transparent corners stay transparent.
                        Bitmap m = blurred.copy(blurred.getConfig(), true);
                        Canvas canvas = new Canvas(m);
                        Paint colorPaint = WidgetHelpers.createColorPaint(bgcolor);
                        colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(colorPaint);
                        blurred = m;
                    }
                    views.setViewVisibility(R.id.background_image, android.view.View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image, blurred);
                    int filterColor = cfg.getTintColor();
                    // A tint of 0 adds no color filter to the background.
                    if (filterColor != 0)
                        views.setInt(R.id.background_image, "setColorFilter", filterColor);
                }
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.wifi_icon, View.VISIBLE);

                // The helper hides the hint text and returns the tint that both the icon and its
                // backing are filtered with.
                int finalTintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.wifi_hint_text, android.view.View.GONE);

                views.setInt(R.id.icon_bg, "setColorFilter", finalTintColor);
                views.setInt(R.id.wifi_icon, "setColorFilter", finalTintColor);
            }

            // Set icon based on Wi-Fi state
            if (isWifiEnabled) {
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.icon_bg, View.GONE);
            }

            if (isWifiEnabled) {
                views.setImageViewResource(R.id.wifi_icon, R.drawable.ic_wifi_on);
            } else {
                views.setImageViewResource(R.id.wifi_icon, R.drawable.ic_wifi_off);
            }

            // Same tap intent as the hint path, plus a label for the settings action.
            Intent firstIntent = WidgetUtils.buildWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            WidgetHelper.putBoolAndIntent(firstIntent, "reconfigure", true,
                    Settings.Panel.ACTION_INTERNET_CONNECTIVITY, "single_tap_action");
            firstIntent.putExtra("action_label", "Wi-Fi Settings");
            firstIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.test_patan, com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(context, appWidgetId, firstIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | 0x02000000));
            // Each widget's views are pushed as soon as they are built, inside the loop.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }
}
