/*
 * Renders a home-screen widget showing whether the Wi-Fi hotspot is on, using the same square icon
 * over an optional blurred wallpaper as the dark-mode provider, with the wireless settings intent
 * as the single-tap action. updateWidgets reads the access-point state once per batch by
 * reflection on WifiManager. A receiver for the access-point state-changed broadcast is registered
 * on the application context. That receiver and its flag are static fields shared by every
 * provider instance: registerStateReceiver fills them, and onDisabled unregisters and clears them
 * when the last widget is removed. Rendering checks a boolean in the default shared preferences
 * keyed by the class name.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import com.renroza.liquidglass.widgets.helper.IconSquare;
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
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

public class HotspotWidgetProvider extends AppWidgetProvider {

    /**
     * Static because the system creates a new provider instance for each broadcast, while the
     * registration must outlive them. It is null when nothing is registered or registration threw.
     */
    public static WidgetUpdateReceiver stateReceiver;
    /**
     * Set true only after registerReceiver returns without throwing, and reset in onDisabled.
     * Every register call checks it first.
     */
    public static boolean receiverRegistered = false;


    /**
     * Re-renders placed instances from saved geometry. It reads the flag from the default shared
     * preferences. A null id array returns at once, and a false flag draws nothing.
     */
    public static void refreshWidgets(final Context context) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, HotspotWidgetProvider.class);
        if (ids == null) return;
        for (int appWidgetId : ids) {
            boolean isWidgetEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HotspotWidgetProvider", false);
            if (isWidgetEnabled) {
                // Geometry saved by the configure activity. A negative coordinate or a
                // non-positive size sends the id to the hint layout instead of the blur task.
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                final Context applicationContext = context.getApplicationContext();
                // Without a saved position and size, show the hint that leads to reconfiguration
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    // The hint layout hides the icon and its background and shows only the hint
                    // text. Its tap opens the configure activity with the wireless settings intent
                    // as the single-tap action.
                    RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.hotspot_widget_provider_sq);
                    IconSquare.apply(views, IconSquare.sideDp(applicationContext, appWidgetId));
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.hotspot_icon_view, View.GONE);
                    views.setViewVisibility(R.id.hotspot_hint_text, View.VISIBLE);
                    Intent appIntent = WidgetUtils.buildIntent(appWidgetId, applicationContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    appIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(appIntent, IconSquare.sideDp(applicationContext, appWidgetId));
                    appIntent.putExtra("single_tap_action", new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT refreshes the extras of any matching existing
                    // PendingIntent for this id.
                    PendingIntent appPendingIntent = WidgetTapIntents.getActivity(applicationContext, appWidgetId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.square_box, appPendingIntent);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(applicationContext), appWidgetId, views);
                    continue;
                }

                // One started HandlerThread per id. Its looper is available only after start, and
                // the thread itself is handed to the task along with the geometry truncated to
                // int.
                HandlerThread thread = new HandlerThread("HotspotProviderRHintBlur-" + appWidgetId);
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintTask5(
                        applicationContext, x, y, (int) w, (int) h,
                        appWidgetId, thread, 27));

            }


        }
    }

    /**
     * Reads the hotspot state once for all given ids, then builds each view like the dark-mode
     * provider. It swaps between on and off drawables and shows the icon background only while the
     * hotspot is on. newOptions is null from onUpdate.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bundle newOptions) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        boolean isHotspotOn = false;
        // Any failure here is printed and leaves isHotspotOn false, so the widget shows "off": a
        // missing method, refused access, an invoke error, a null or non-Integer result.
        try {
            // getWifiApState is hidden API; 13 means the access point is enabled
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            // The method is not public API, so access is forced before invoking.
            method.setAccessible(true);
            int actualState = (Integer) method.invoke(wifiManager, (Object[]) null);
            isHotspotOn = (actualState == 13);
        } catch (Exception e) {
            e.printStackTrace();
        }


        int uiMode = context.getResources().getConfiguration().uiMode;


        for (int appWidgetId : appWidgetIds) {
            // A false flag swaps in the layout whose tap goes to LicenseGate's recovery intent and
            // skips the rest of this id.
            boolean isWidgetEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HotspotWidgetProvider", false);
            if (!isWidgetEnabled) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                continue;
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.hotspot_widget_provider_sq);
            IconSquare.apply(views, IconSquare.sideDp(context, appWidgetId, newOptions));

            // A null blur bitmap leaves the background as the layout declares it.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int lightCol = config.getDarkLightColor();
                if (lightCol != 0) {
                    // The overlay is drawn on a mutable copy. SRC_ATOP limits the light colour to
                    // pixels that already have alpha, and 0 means no overlay.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurBitmap);
                    android.graphics.Paint paint = WidgetHelpers.newPaint(lightCol);
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // The tint becomes a colour filter on the view rather than part of the bitmap. 0
                // skips it.
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.hotspot_icon_view, View.VISIBLE);
            // The helper hides the hint text and returns the colour applied to both the icon
            // background and the glyph.
            int iconColor = WidgetHelper.setVisibilityAndGetIconColor(context, views, R.id.hotspot_hint_text, View.GONE);
            views.setInt(R.id.icon_bg, "setColorFilter", iconColor);
            views.setInt(R.id.hotspot_icon_view, "setColorFilter", iconColor);

            // Overrides the VISIBLE above: with the hotspot off only the off glyph is shown.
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

            // The tap target reopens the configure activity for reconfiguring, sized from
            // newOptions, with a label for its single-tap action.
            Intent appIntent = WidgetUtils.buildIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            appIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(appIntent, IconSquare.sideDp(context, appWidgetId, newOptions));
            appIntent.putExtra("single_tap_action", new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            appIntent.putExtra("action_label", "Hotspot Settings");
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent appPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, appPendingIntent);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        // Registering here as well as in onEnabled covers a fresh process. There the static flag
        // starts false although widgets are already placed, and onEnabled does not fire again.
        ServiceHelper.startServiceIfNotStarted(context, HotspotWidgetProvider.class, ThemeCheckerService.class);
        registerStateReceiver(context);


        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds, null);
    }


    /**
     * Per-widget cleanup is delegated to WidgetCleanup. The shared receiver stays until
     * onDisabled.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Called when the first instance is placed. It registers the shared receiver.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerStateReceiver(context);
    }



    /**
     * Unregisters only when both fields show a live registration. A throwing unregister is logged,
     * and the fields are still cleared, so a later onEnabled or onUpdate registers a fresh
     * receiver.
     */
    @Override
    public final void onDisabled(Context context) {
        if (receiverRegistered && stateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                WidgetHelper.logErrorWithMessage(e, new StringBuilder("unregisterReceiver failed: "), "HotspotWidgetProvider", e);
            }
            stateReceiver = null;
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    /**
     * Returns at once while registered. On failure the receiver is dropped and the flag stays
     * false, so the next onUpdate or onEnabled tries again.
     */
    public static void registerStateReceiver(Context context) {
        if (receiverRegistered) return;
        Context appCtx = context.getApplicationContext();
        // The receiver is built on the application context before the try, so it exists even if
        // registration then fails.
        stateReceiver = new WidgetUpdateReceiver(appCtx,4);
        try {
            // The filter uses the literal access-point state-changed action string.
            IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
            appCtx.registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
            Log.d("HotspotWidgetProvider", "Hotspot state receiver registered");
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("registerReceiver failed: "), "HotspotWidgetProvider", e);
            stateReceiver = null;
        }
    }
    /**
     * Schedules a resize through the configure activity, then redraws just this id with the new
     * options so the square tracks the host's new bounds.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId}, newOptions);
    }
}
