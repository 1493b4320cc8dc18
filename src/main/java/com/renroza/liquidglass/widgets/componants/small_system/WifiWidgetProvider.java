/*
 * Drives a square home-screen widget that shows whether Wi-Fi is enabled, drawn over a blurred
 * wallpaper background. The system callbacks onUpdate and onAppWidgetOptionsChanged both end in
 * updateWidgets, which builds a fresh RemoteViews for each widget id and pushes it through
 * WidgetCaptureUpdates. refreshWidgets is a separate entry point: it shows a setup hint for
 * widgets that have no saved on-screen geometry, and hands every other widget to a background
 * thread. One Wi-Fi state receiver is shared through the static fields; onEnabled and onUpdate
 * register it once, and onDisabled unregisters it and resets both fields. Both rendering paths
 * first read a boolean preference keyed by the class name.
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

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHintTask;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateReceiver;
import unnamed.WidgetUtils;

public class WifiWidgetProvider extends AppWidgetProvider {
    /**
     * Kept static so that onDisabled unregisters the same instance that registerWifiReceiver
     * created; it is null when registration threw or after teardown.
     */
    public static WidgetUpdateReceiver receiver;
    /**
     * Prevents double registration. It becomes true only after registerReceiver returns without
     * throwing, so a failed attempt is retried on the next onEnabled or onUpdate.
     */
    public static boolean receiverRegistered = false;

    public static void registerWifiReceiver(Context context) {
        if (receiverRegistered) return;
        // The context passed to a provider callback refuses registerReceiver, so the application
        // context is used instead. onDisabled unregisters on the application context as well, so
        // the two must stay matched.
        context = context.getApplicationContext();

        receiver = new WidgetUpdateReceiver(context, 18);
        try {
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
            receiverRegistered = true;
            Log.d("WifiWidgetProvider", "Wifi state receiver registered");
        } catch (Exception e) {
            // On failure the receiver reference is dropped and the flag stays false, leaving the
            // provider in its unregistered state.
            WidgetHelper.logException(e, new StringBuilder("registerReceiver failed: "), "WifiWidgetProvider", e);
            receiver = null;
        }
    }

    /**
     * Re-renders every placed instance from the geometry saved by WidgetConfigureActivity. Each id
     * either gets a hint layout drawn inline, or gets its own HandlerThread that runs
     * WidgetHintTask with that geometry.
     */
    public static void refreshWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context),
                context, WifiWidgetProvider.class);
        // A null id array means nothing is drawn; an empty array simply loops zero times.
        if (appWidgetIds != null) {
            for (int widgetId : appWidgetIds) {
                // The preference is read per id. When it is false, every widget is skipped and
                // nothing is drawn, unlike updateWidgets, which swaps in an unlicensed layout.
                if (!PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("WifiWidgetProvider", false)) continue;
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context ctx = context.getApplicationContext();
                // Any negative coordinate or non-positive size counts as "never positioned". For
                // example, x = -1 or a width of 0.0 routes here and shows the hint instead of the
                // blur.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    RemoteViews views = new RemoteViews(ctx.getPackageName(),
                            R.layout.wifi_widget_provider_sq);
                    IconSquare.apply(views, IconSquare.sideDp(ctx, widgetId));
                    // In the hint state both icon views are hidden and only the hint text shows.
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.wifi_icon, View.GONE);
                    views.setViewVisibility(R.id.wifi_hint_text, View.VISIBLE);
                    // A tap opens the configure activity in reconfigure mode with the square side
                    // and the connectivity panel as the single-tap action, so the user can finish
                    // setup from the hint.
                    Intent cfgIntent = WidgetUtils.createIntentWithId(widgetId, ctx,
                            WidgetConfigureActivity.class, "appWidgetId");
                    cfgIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(cfgIntent, IconSquare.sideDp(ctx, widgetId));
                    cfgIntent.putExtra("single_tap_action",
                            new Intent(android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
                    // NEW_TASK is needed because the activity is launched from outside any
                    // activity. CLEAR_TOP reuses an already open configure screen rather than
                    // stacking another.
                    cfgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    views.setOnClickPendingIntent(R.id.square_box, WidgetTapIntents.getActivity(
                            ctx, widgetId, cfgIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
                } else {
                    // Each widget gets its own named thread. The thread object is passed into
                    // WidgetHintTask together with the integer-truncated width and height; for
                    // example, 120.7 becomes 120.
                    HandlerThread thread = new HandlerThread(
                            StringFormatter.concat( "WifiProviderRHintBlur-", widgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new WidgetHintTask(ctx, x, y, (int) w, (int) h, widgetId, thread, 21));
                }
            }
        }
    }

    /**
     * Reads the Wi-Fi state once and applies it to every id given. options is null when called
     * from onUpdate and holds the new size bundle when called from onAppWidgetOptionsChanged; it
     * is passed straight into IconSquare.sideDp.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bundle options) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager is treated the same as Wi-Fi being off.
        boolean isWifiOn = wifiManager != null && wifiManager.isWifiEnabled();
        int uiMode = context.getResources().getConfiguration().uiMode;

        for (int appWidgetId : appWidgetIds) {
            // An unlicensed widget gets a different layout whose only tap target starts
            // LicenseGate's recovery intent, and the Wi-Fi rendering is skipped for it.
            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("WifiWidgetProvider", false)) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                continue;
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wifi_widget_provider_sq);
            IconSquare.apply(views, IconSquare.sideDp(context, appWidgetId, options));
            // When no blur bitmap is available, the background view keeps whatever the layout
            // defines.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A zero colour means no overlay. The copy is a mutable bitmap, which Canvas
                // requires, and the loaded bitmap is left unchanged. SRC_ATOP paints only over
                // pixels the bitmap already has, so transparent areas stay transparent.
                if (darkLightColor != 0) {
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurBitmap);
                    android.graphics.Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // The tint is a view-level colour filter, separate from the pixels painted above,
                // and it is applied only when non-zero.
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.wifi_icon, View.VISIBLE);
            // The helper hides the hint text and returns the colour that then tints both the icon
            // background and the icon.
            int msgColor = WidgetHelper.setHintVisibilityAndGetColor(context, views, R.id.wifi_hint_text, View.GONE);
            views.setInt(R.id.icon_bg, "setColorFilter", msgColor);
            views.setInt(R.id.wifi_icon, "setColorFilter", msgColor);
            // icon_bg was just made visible, so in the off state this hides it again; the
            // background disc appears only while Wi-Fi is on.
            if (isWifiOn) {
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.icon_bg, View.GONE);
            }
            if (isWifiOn) {
                views.setImageViewResource(R.id.wifi_icon, R.drawable.ic_wifi_on);
            } else {
                views.setImageViewResource(R.id.wifi_icon, R.drawable.ic_wifi_off);
            }
            // Same tap target as in the hint path, plus a label for the action shown by the
            // configure screen.
            Intent cfgIntent = WidgetUtils.createIntentWithId(appWidgetId, context,
                    WidgetConfigureActivity.class, "appWidgetId");
            cfgIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(cfgIntent, IconSquare.sideDp(context, appWidgetId, options));
            cfgIntent.putExtra("single_tap_action",
                    new Intent(android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
            cfgIntent.putExtra("action_label", "Wi-Fi Settings");
            cfgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.square_box, WidgetTapIntents.getActivity(
                    context, appWidgetId, cfgIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    /**
     * The resize is scheduled first, then the widget is redrawn with newOptions so the square side
     * follows the new size.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId}, newOptions);
    }

    /**
     * Ensures ThemeCheckerService is running and the receiver is registered before redrawing, so
     * state changes after this update are also picked up.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WifiWidgetProvider.class, ThemeCheckerService.class);
        registerWifiReceiver(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds, null);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerWifiReceiver(context);
    }

    /**
     * Runs when the last instance is removed. Both fields are reset even if unregistering throws,
     * so a later onEnabled registers a fresh receiver.
     */
    @Override
    public final void onDisabled(Context context) {
        if (receiverRegistered && receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                WidgetHelper.logException(e, new StringBuilder("unregisterReceiver failed: "), "WifiWidgetProvider", e);
            }
            receiver = null;
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    /**
     * Per-id stored data is cleaned up by WidgetCleanup after the framework's own handling.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
