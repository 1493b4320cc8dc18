/*
 * Draws a one-tile mobile data widget that shows whether a cellular network is connected, over the
 * same blurred and tinted wallpaper square. Tapping it opens the configure activity, with the
 * internet connectivity panel as the single-tap action. A cellular NetworkCallback is registered
 * from onUpdate and onEnabled and removed in onDisabled. scheduleRefresh offers a debounced
 * refresh on a lazily created handler thread. updateWidgetViews draws the given ids and shows a
 * promo layout when the "MobileDataWidgetProvider" preference is false; updateWidgets walks the
 * placed widgets and starts a blur hint job or shows a hint layout for enabled ones.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetNetworkCallback;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetUpdateTask9;

public class MobileDataWidgetProvider extends AppWidgetProvider {

    /**
     * Created on the first scheduleRefresh call and reused afterwards; its HandlerThread keeps
     * running, so one thread serves every later refresh.
     */
    public static Handler networkHandler = null;

    /**
     * Debounces refresh requests by clearing pending work before posting, so only the last call
     * within 400 ms runs. For example, calls at 0 ms and 300 ms leave one task that fires at about
     * 700 ms.
     */
    public static void scheduleRefresh(Context context) {
        if (networkHandler == null) {
            HandlerThread t = new HandlerThread("MobileDataProviderRNet");
            t.start();
            networkHandler = new Handler(t.getLooper());
        }
        // A null token removes every callback and message queued on this handler, not only earlier
        // refresh tasks.
        networkHandler.removeCallbacksAndMessages(null);
        networkHandler.postDelayed(new WidgetUpdateTask9(context, 3), 400);
    }

    /**
     * Set while a registration is live or being attempted, and cleared on failure and in
     * onDisabled; its null check is what makes registration idempotent.
     */
    public static WidgetNetworkCallback networkCallback;
    /**
     * PREFS_NAME names the background preference file, and WIDGET_ENABLED_KEY is the
     * default-preferences flag that unlocks the full face.
     */
    private static final String PREFS_NAME = "WidgetBackgroundPrefs";
    private static final String WIDGET_ENABLED_KEY = "MobileDataWidgetProvider";

    static {
        Color.parseColor("#000000");
    }

    /**
     * A null ConnectivityManager returns before the field is set, so a later call can try again.
     */
    public static void registerNetworkCallback(Context context) {
        if (networkCallback != null) return;
        Context ctx = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;
        networkCallback = new WidgetNetworkCallback(0, ctx);
        try {
            // The request matches only networks with cellular transport, so changes on other
            // transports do not reach this callback.
            NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
            cm.registerNetworkCallback(request, networkCallback);
            Log.d("MobileDataWidgetProvider", "Cellular NetworkCallback registered");
        } catch (Exception e) {
            // On failure the field is reset so the next call retries registration.
            WidgetHelper.logException(e, new StringBuilder("registerNetworkCallback failed: "), "MobileDataWidgetProvider", e);
            networkCallback = null;
        }
    }

    /**
     * Ids come from the helper, and null means none are placed; widgets with the flag off are
     * skipped rather than shown the promo layout.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MobileDataWidgetProvider.class);
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            boolean enabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("MobileDataWidgetProvider", false);
            if (enabled) {
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();
                // Example: saved x=0, y=0, w=120.5, h=120.5 passes every check and becomes a 120
                // by 120 request to the hint job, because the casts truncate; a negative x or a
                // zero height shows the hint layout instead.
                if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                    int finalWidgetId = widgetId;
                    HandlerThread hintThread = new HandlerThread(StringFormatter.concat("MobileDataProviderRHintBlur-", finalWidgetId));
                    hintThread.start();
                    new Handler(hintThread.getLooper()).post(
                        new WidgetHintUpdater4(appContext, x, y, (int) w, (int) h, finalWidgetId, hintThread, 16));
                } else {
                    // Hint layout: the data icon and its background are hidden and only the hint
                    // text shows; the tap still opens the configure activity, with the
                    // connectivity panel as the single-tap action.
                    int mSq = IconSquare.sideDp(appContext, widgetId);
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.mobile_data_widget_provider_sq);
                    IconSquare.apply(views, mSq);
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.mobile_data, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    Intent cfg = WidgetUtils.createIntent(widgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                    cfg.putExtra("reconfigure", true);
                    IconSquare.putExtras(cfg, mSq);
                    cfg.putExtra("single_tap_action",
                            new android.content.Intent(
                                    android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
                    cfg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT lets these extras overwrite any earlier matching
                    // PendingIntent for this widget's tap.
                    views.setOnClickPendingIntent(R.id.square_box, com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(appContext, widgetId, cfg, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
                }
            }
        }
    }

    /**
     * Connection state is read once per call through the legacy TYPE_MOBILE NetworkInfo, and
     * newOptions is forwarded to IconSquare.sideDp so a resize uses the new size.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, @Nullable Bundle newOptions) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (cm != null) {
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A null ConnectivityManager or NetworkInfo leaves isConnected false, so the widget
            // shows the off state.
            isConnected = (networkInfo != null && networkInfo.isConnected());
        }
        int uiMode = context.getResources().getConfiguration().uiMode;

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences backgroundPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            boolean widgetEnabled = prefs.getBoolean(WIDGET_ENABLED_KEY, false);

            // With the flag off, the promo layout replaces the face and its tap launches the
            // license recovery intent.
            if (!widgetEnabled) {
                RemoteViews promoViews =
                        new RemoteViews(
                                context.getPackageName(),
                                R.layout.material_you_for_2);
                android.app.PendingIntent pi = com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context);
                promoViews.setOnClickPendingIntent(R.id.unlicensedLayout, pi);
                com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, promoViews);
            } else {
                int sSq = IconSquare.sideDp(context, appWidgetId, newOptions);
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mobile_data_widget_provider_sq);
                IconSquare.apply(views, sSq);

                // 🔥 Apply custom background + color/blur
                Bitmap bgBitmap = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                // The overlay and the tint run only when a blurred bitmap was loaded for this id.
                if (bgBitmap != null) {
                    BlurConfig config = BlurConfig.load(context);
                    int colorIntensity = config.getDarkLightColor();

                    if (colorIntensity != 0) {
                        // Drawing needs a mutable bitmap, so the loaded one is copied first and
                        // the overlay is drawn on the copy.
                        bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                        android.graphics.Canvas bgCanvas = new android.graphics.Canvas(bgBitmap);
                        android.graphics.Paint overlay = WidgetHelpers.createColorPaint(colorIntensity);
                        // SRC_ATOP limits the colour wash to pixels the bitmap already covers, so
                        // its transparent areas stay clear.
                        overlay.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                        bgCanvas.drawPaint(overlay);
                    }

                    views.setViewVisibility(R.id.background_image, View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image, bgBitmap);

                    int tintColor = config.getTintColor();
                    // A tint of 0 means no colour filter is set.
                    if (tintColor != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }

                // Always show widget icon square background
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.mobile_data, View.VISIBLE);

                // The hint text is hidden, and the returned colour tints both the square
                // background and the data icon.
                int greyCode = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.mobile_data_hint_text, View.GONE);
                views.setInt(R.id.icon_bg, "setColorFilter", greyCode);
                views.setInt(R.id.mobile_data, "setColorFilter", greyCode);

                // 2️⃣ Icon/square visibility
                if (isConnected) {
                    views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                }

                // 3️⃣ Mobile Data icon only
                boolean hasCustomIconTint = BlurConfig.load(context).getIconTintColor() != 0;
                if (isConnected) {
                    views.setImageViewResource(R.id.mobile_data, hasCustomIconTint ? R.drawable.data_icon_on : R.drawable.data_icon_on3);
                } else {
                    views.setImageViewResource(R.id.mobile_data, R.drawable.data_icon_off);
                }

                if (isConnected) {
                    views.setImageViewResource(R.id.mobile_data, hasCustomIconTint ? R.drawable.data_icon_on : R.drawable.data_icon_on3);
                } else {
                    views.setImageViewResource(R.id.mobile_data, R.drawable.data_icon_off);
                }

                // Tap opens the configure activity (reconfigure, square size passed).
                Intent cfgIntent = WidgetUtils.createIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
                cfgIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(cfgIntent, sSq);
                // Single tap action: system internet connectivity panel.
                cfgIntent.putExtra("single_tap_action", new Intent(android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
                cfgIntent.putExtra("action_label", "Data Settings");
                cfgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent configPendingIntent = com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(context, appWidgetId, cfgIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.square_box, configPendingIntent);

                com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    /**
     * The theme service and the cellular callback are set up before super and the redraw, so a
     * restarted process gets its callback back on the next update.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MobileDataWidgetProvider.class, ThemeCheckerService.class);
        registerNetworkCallback(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgetViews(context, appWidgetManager, appWidgetIds, null);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, new int[]{appWidgetId}, newOptions);
    }

    /**
     * The base class runs first, then per-widget cleanup for every deleted id.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerNetworkCallback(context);
    }

    /**
     * Runs when the last widget is removed. The field is cleared even if the ConnectivityManager
     * is missing or unregister throws, so onEnabled can register afresh.
     */
    @Override
    public final void onDisabled(Context context) {
        if (networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try { cm.unregisterNetworkCallback(networkCallback); } catch (Exception e) {
                    WidgetHelper.logException(e, new StringBuilder("unregisterNetworkCallback failed: "), "MobileDataWidgetProvider", e);
                }
            }
            networkCallback = null;
        }
        super.onDisabled(context);
    }
}
