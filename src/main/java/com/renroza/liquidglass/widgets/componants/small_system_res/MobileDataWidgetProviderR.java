/*
 * Renders a second mobile-data widget layout that tracks the cellular link through a
 * ConnectivityManager NetworkCallback rather than a broadcast receiver. The callback is registered
 * when widgets are enabled or updated, and unregistered in onDisabled. scheduleUpdate provides a
 * single static background Handler that collapses bursts of requests into one WidgetUpdateTask9
 * run 400 ms after the last request. updateWidgetViews reads the cellular state once, builds
 * either the licence layout or the blurred full layout per widget, and then picks the data icon
 * and the visibility of the icon background. refreshAllWidgets shows a setup hint where no capture
 * geometry is saved, and otherwise starts a per-widget background hint task.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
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

import unnamed.WidgetNetworkCallback;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetUpdateTask9;

public class MobileDataWidgetProviderR extends AppWidgetProvider {
    private static final int ICON_COLOR       = Color.parseColor("#000000");
    /**
     * Created lazily on the first scheduleUpdate call and bound to one worker thread. Every later
     * call reuses it.
     */
    public static android.os.Handler handler;
    /**
     * Works as a debounce: pending work is dropped before each post. For example, calls at 0 ms
     * and 300 ms lead to a single task run at about 700 ms.
     */
    public static void scheduleUpdate(Context context) {
        if (handler == null) {
            // Create a dedicated background thread if not already created
            HandlerThread workerThread = new HandlerThread("MobileDataProviderRNet");
            workerThread.start();
            // Initialize handler bound to the background thread
            handler = new android.os.Handler(workerThread.getLooper());
        }
        // Clear any pending callbacks before scheduling a new one
        handler.removeCallbacksAndMessages(null);
        // Post a delayed task after 400 milliseconds
        handler.postDelayed(new WidgetUpdateTask9(context, 4), 400);
    }
    /**
     * Non-null means a callback is registered with ConnectivityManager. It is static, so one
     * registration serves every instance in the process.
     */
    public static WidgetNetworkCallback networkCallback;
    public static void registerNetworkCallback(Context context) {
        // Returning early keeps the callback from being registered twice.
        if (networkCallback != null) return;

        Context app = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;

        networkCallback = new WidgetNetworkCallback(1, app);
        try {
            // The request is limited to cellular transport, so only mobile networks report to the
            // callback.
            NetworkRequest req = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build();
            cm.registerNetworkCallback(req, networkCallback);
            Log.d("MobileDataWidgetProviderR", "Cellular NetworkCallback registered");
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("registerNetworkCallback failed: "), "MobileDataWidgetProviderR", e);
            networkCallback = null;
        }
    }
    /**
     * Redraws every placed instance from its saved capture geometry. Missing geometry hides both
     * icons and shows the hint text with a configure tap. Valid geometry is handed to a
     * WidgetHintUpdater4 on its own named HandlerThread.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, MobileDataWidgetProviderR.class);
        if (widgetIds == null) return;

        for (int id : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float width = WidgetConfigureActivity.getSavedWidth(id, context);
            float height = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appContext = context.getApplicationContext();
            // Any negative coordinate or non-positive size counts as not captured. For example, a
            // height of 0 sends the widget to the hint layout.
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.mobile_data_widget_provider_r);
                views.setViewVisibility(R.id.icon_bg, View.GONE);
                views.setViewVisibility(R.id.mobile_data, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                Intent tapIntent = WidgetUtils.createConfigIntent(id, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putBoolAndIntent(tapIntent, "reconfigure", true, Settings.Panel.ACTION_INTERNET_CONNECTIVITY, "single_tap_action");
                tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent tapPi = WidgetTapIntents.getActivity(appContext, id, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.test_patan, tapPi);
                AppWidgetManager appManager = AppWidgetManager.getInstance(appContext);
                WidgetCaptureUpdates.update(appManager, id, views);
                continue;
            }

            final int appWidgetId = id;
            HandlerThread thread = new HandlerThread(StringFormatter.formatWithIndex("MobileDataProviderRHintBlur-", id));
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            final HandlerThread finalThread = thread;

            // The saved size is truncated to whole numbers before it reaches the task.
            handler.post(new WidgetHintUpdater4(appContext, x, y, (int) width, (int) height, appWidgetId, finalThread, 17));
        }
    }
    /**
     * Connectivity is read once before the loop, so every id in the call shows the same state. A
     * missing manager or a null NetworkInfo counts as disconnected.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        boolean isConnected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            @SuppressWarnings("deprecation")
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }
        }
        int uiMode = context.getResources().getConfiguration().uiMode;

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences appPrefs = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
            // The licence flag is stored under this class's simple name. When it is false, the
            // licence layout is used, and its root launches LicenseGate's recovery intent.
            boolean isProVersion = prefs.getBoolean("MobileDataWidgetProviderR", false);

            if (!isProVersion) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            }
            else {
                views = new RemoteViews(context.getPackageName(), R.layout.mobile_data_widget_provider_r);

                Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (bitmap != null) {
                    com.renroza.liquidglass.widgets.helper.BlurConfig cfg =
                            com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);

                    int dl = cfg.getDarkLightColor();
                    // A value of 0 means no overlay. The copy is needed because a Canvas draws
                    // only into a mutable bitmap. SRC_ATOP keeps colour inside the blur's existing
                    // pixels.
                    if (dl != 0) {
                        Bitmap mutable = bitmap.copy(bitmap.getConfig(), true);
                        Canvas canvas = new Canvas(mutable);
                        Paint overlay = WidgetHelpers.createColorPaint(dl);
                        overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(overlay);
                        bitmap = mutable;
                    }

                    // The background is made visible only when a blur bitmap was loaded.
                    views.setViewVisibility(R.id.background_image, View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image, bitmap);

                    int tintColor = cfg.getTintColor();
                    if (tintColor != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }

                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.mobile_data, View.VISIBLE);
                // Hides the hint text and returns the tint colour, which is then applied to both
                // the disc and the data icon.
                int iconTintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.mobile_data_hint_text, View.GONE);
                views.setInt(R.id.icon_bg, "setColorFilter", iconTintColor);
                views.setInt(R.id.mobile_data, "setColorFilter", iconTintColor);

            }

            // This overrides the VISIBLE set in the licensed branch, so the disc behind the icon
            // appears only while mobile data is connected. It also runs on the licence layout.
            if (isConnected) {
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.icon_bg, View.GONE);
            }
            BlurConfig blurConfig = BlurConfig.load(context);
            int iconTint = blurConfig.getIconTintColor();
            // A non-zero icon tint selects data_icon_on and a zero tint selects data_icon_on3.
            // Disconnected widgets get data_icon_off regardless of the tint.
            boolean hasIconTint = iconTint != 0;
            if (isConnected) {
                int iconIdRes = hasIconTint ? R.drawable.data_icon_on : R.drawable.data_icon_on3;
                views.setImageViewResource(R.id.mobile_data, iconIdRes);
            } else {
                views.setImageViewResource(R.id.mobile_data, R.drawable.data_icon_off);
            }
            if (isConnected) {
                views.setImageViewResource(R.id.mobile_data, hasIconTint ? R.drawable.data_icon_on : R.drawable.data_icon_on3);
            } else {
                views.setImageViewResource(R.id.mobile_data, R.drawable.data_icon_off);
            }

            // The tap opens the configure screen in reconfigure mode, with the connectivity panel
            // as the single-tap action and "Data Settings" as its label. FLAG_UPDATE_CURRENT
            // replaces the extras of an existing matching PendingIntent.
            Intent pendingIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            WidgetHelper.putBoolAndIntent(pendingIntent, "reconfigure", true, Settings.Panel.ACTION_INTERNET_CONNECTIVITY, "single_tap_action");
            pendingIntent.putExtra("action_label", "Data Settings");
            pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent1 = WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    pendingIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent1);
            // Pushes the finished views for this id through WidgetCaptureUpdates.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled before the views are rebuilt against the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        int[] appWidgetIds = {appWidgetId};
        updateWidgetViews(context, appWidgetManager, appWidgetIds);
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup runs after the framework's default handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    @Override
    public final void onDisabled(Context context) {
        // An unregister failure is only logged. The field is cleared either way, so a later
        // onEnabled registers a fresh callback.
        if (networkCallback != null) {
            Context app = context.getApplicationContext();
            ConnectivityManager cm = (ConnectivityManager) app
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try {
                    cm.unregisterNetworkCallback(networkCallback);
                } catch (Exception e) {
                    WidgetHelper.logErrorWithMessage(e, new StringBuilder("unregisterNetworkCallback failed: "), "MobileDataWidgetProviderR", e);
                }
            }
            networkCallback = null;
        }
        super.onDisabled(context);
    }
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registers the cellular callback when the first instance is placed.
        registerNetworkCallback(context);
    }
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MobileDataWidgetProviderR.class, ThemeCheckerService.class);
        // Runs on every update, but does nothing while a callback is held. It re-registers after a
        // process restart has reset the static field.
        registerNetworkCallback(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgetViews(context, appWidgetManager, appWidgetIds);
    }
}
