/*
 * Draws a hotspot widget with an on/off icon and a round backdrop that shows only while the access
 * point is on, using the same reflective state read as the oval variant. updateViews picks a
 * licence-recovery layout or the full layout with a blurred wallpaper and theme tint, then sets
 * the icon, backdrop visibility and a tap intent into WidgetConfigureActivity. onUpdate and
 * onEnabled call registerReceiver, which the receiverRegistered flag guards, and onDisabled
 * unregisters and resets both static fields. updateWidgets either shows a reconfigure hint for
 * widgets with no saved placement or starts a WidgetHintTask5 job on a background thread per
 * widget.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.lang.reflect.Method;

import unnamed.WidgetUpdateReceiver;
import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

public class HotspotWidgetProviderR extends AppWidgetProvider {
    /**
     * Set to true only after registration succeeds, so a failed attempt is tried again on the next
     * registerReceiver call.
     */
    public static boolean receiverRegistered = false;
    /**
     * Kept so that onDisabled can unregister the same instance it registered.
     */
    public static WidgetUpdateReceiver stateReceiver;

    /**
     * Registers on the application context so the receiver outlives this provider instance; if
     * registration throws, the error is logged and stateReceiver is cleared.
     */
    public static void registerReceiver(Context context) {
        if (receiverRegistered) return;

        Context app = context.getApplicationContext();
        stateReceiver = new WidgetUpdateReceiver(app, 5);
        IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");

        try {
            app.registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
            Log.d("HotspotWidgetProviderR", "Hotspot state receiver registered");
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("registerReceiver failed: "), "HotspotWidgetProviderR", e);
            stateReceiver = null;
        }
    }

    /**
     * Works like the oval variant: any negative saved coordinate or non-positive saved size shows
     * the hint layout instead of starting the background job.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(manager, context, HotspotWidgetProviderR.class);
        if (appWidgetIds == null) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            if (savedX < 0 || savedY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.hotspot_widget_provider_r);
                remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                remoteViews.setViewVisibility(R.id.hotspot_icon_view, View.GONE);
                remoteViews.setViewVisibility(R.id.hotspot_hint_text, View.VISIBLE);

                Intent warningIntent = WidgetUtils.buildWidgetIntent(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putBoolAndIntent(warningIntent, "reconfigure", true, Settings.ACTION_WIRELESS_SETTINGS, "single_tap_action");
                warningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent wPi = WidgetTapIntents.getActivity(appContext, appWidgetId, warningIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.test_patan, wPi);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, remoteViews);
                continue;
            }

            // Each widget gets its own thread named with its id; the task gets the thread together
            // with the saved bounds cast to int.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("HotspotProviderRHintBlur-", appWidgetId));
            thread.start();
            new Handler(thread.getLooper()).post(new WidgetHintTask5(
                    appContext,
                    savedX, savedY, (int) savedWidth, (int) savedHeight,
                    appWidgetId, thread,
                    28
            ));
        }
    }

    /**
     * The access-point state is read once per call; if reflection fails, isHotspotOn stays false
     * and every widget shows the off icon with no backdrop.
     */
    public static void updateViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean isHotspotOn = false;
        try {
            Method getWifiApState = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            getWifiApState.setAccessible(true);
            Object invoke = getWifiApState.invoke(wifiManager);
            isHotspotOn = ((Integer) invoke) == 13;  // 13 status active
        } catch (Exception e) {
            e.printStackTrace();
        }

        Configuration config = context.getResources().getConfiguration();
        int nightMode = config.uiMode;

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews views;
            // The layout is chosen per widget by a licence preference keyed by this class name,
            // which defaults to false.
            if (!prefs.getBoolean("HotspotWidgetProviderR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout,
                        LicenseGate.recoveryIntent(context));
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.hotspot_widget_provider_r);
                Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurred != null) {
                    BlurConfig blurConfig = BlurConfig.load(context);
                    int darkTintColor = blurConfig.getDarkLightColor();
                    // The dark tint is drawn on a mutable copy because Canvas cannot draw onto an
                    // immutable bitmap; SRC_ATOP keeps the blur's transparent areas clear.
                    if (darkTintColor != 0) {
                        Bitmap mutable = blurred.copy(blurred.getConfig(), true);
                        Canvas canvas = new Canvas(mutable);
                        Paint overlay = WidgetHelpers.createColorPaint(darkTintColor);
                        overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(overlay);
                        blurred = mutable;
                    }
                    // The background image is made visible only when a blur bitmap loads;
                    // otherwise the layout's default visibility stays.
                    views.setViewVisibility(R.id.background_image, View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image, blurred);
                    int colorFilter = blurConfig.getTintColor();
                    if (colorFilter != 0) views.setInt(R.id.background_image, "setColorFilter", colorFilter);
                }
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.hotspot_icon_view, View.VISIBLE);
                // The helper hides the hint text, and the colour it returns tints both the
                // backdrop and the icon.
                int themeColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.hotspot_hint_text, View.GONE);
                views.setInt(R.id.icon_bg, "setColorFilter", themeColor);
                views.setInt(R.id.hotspot_icon_view, "setColorFilter", themeColor);
            }

            // Runs after the layout branch and for both layouts, so it replaces the earlier
            // VISIBLE setting; the backdrop shows only while the hotspot is on.
            if (isHotspotOn) {
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.icon_bg, View.GONE);
            }

            if (isHotspotOn) {
                views.setImageViewResource(R.id.hotspot_icon_view, R.drawable.hotspot_on);
            } else {
                views.setImageViewResource(R.id.hotspot_icon_view, R.drawable.hotspot_off);
            }

            // The tap intent is rebuilt each time, and FLAG_UPDATE_CURRENT puts the new extras on
            // the existing PendingIntent for this widget.
            Intent configureIntent = WidgetUtils.buildWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            WidgetHelper.putBoolAndIntent(configureIntent, "reconfigure", true, Settings.ACTION_WIRELESS_SETTINGS, "single_tap_action");
            configureIntent.putExtra("action_label", "Hotspot Settings");
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pConfigure = WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.test_patan, pConfigure);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    /**
     * The widget is redrawn right after a resize is scheduled, so the new size shows at once.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateViews(context, appWidgetManager, new int[]{appWidgetId});
    }

    /**
     * Registration runs before the redraw so that later access-point changes reach the widget; the
     * flag stops it from registering twice.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, HotspotWidgetProviderR.class, ThemeCheckerService.class);
        registerReceiver(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateViews(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerReceiver(context);
    }

    /**
     * Unregisters before super and clears both fields even if unregistering throws, so a later
     * onEnabled registers a new receiver.
     */
    @Override
    public final void onDisabled(Context context) {
        if (receiverRegistered && stateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                WidgetHelper.logErrorWithMessage(e, new StringBuilder("unregisterReceiver failed: "), "HotspotWidgetProviderR", e);
            }
            stateReceiver = null;
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    /**
     * WidgetCleanup receives the deleted ids after the base class has handled them.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
