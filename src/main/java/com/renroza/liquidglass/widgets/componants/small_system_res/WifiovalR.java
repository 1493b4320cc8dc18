/*
 * Draws an oval Wi-Fi widget whose icon, backing circle and text are sized from the widget's
 * reported maximum height. onUpdate and onEnabled register one Wi-Fi state receiver held in a
 * static field, where a null field means not registered; onDisabled unregisters it. updateWidgets
 * reads the Wi-Fi state once and builds one RemoteViews per id. Licensed widgets get a blurred
 * background, a tint that is darkened on the icon while Wi-Fi is on, sizes derived from a capped
 * height, and a drawn circular backing bitmap. onReceive redraws every widget of this provider on
 * Wi-Fi state changes and on update broadcasts, and refreshAllWidgets either starts a hint-blur
 * task or shows a hint layout.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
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
import unnamed.TimeTickReceiver;

public class WifiovalR extends AppWidgetProvider {

    /**
     * Static so it survives across the per-broadcast provider instances. Its non-null value is the
     * only registration marker.
     */
    public static TimeTickReceiver wifiStateReceiver;

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WifiovalR.class, com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);
        // The receiver is registered only when the field is still null; registerWifiStateReceiver
        // repeats the same check.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        if (wifiStateReceiver == null) {
            registerWifiStateReceiver(context);
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void registerWifiStateReceiver(Context context) {
        if (wifiStateReceiver == null) {
            // Update wifi widgets whenever wifi state STARTS changing (not on every signal level change)
            wifiStateReceiver = new TimeTickReceiver(21);

            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);

            // From API 33, a runtime-registered receiver is given an export flag. Not exported
            // keeps broadcasts from other apps out, while the system's Wi-Fi state broadcast is
            // still delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(
                        wifiStateReceiver,
                        filter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(wifiStateReceiver, filter);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        if (wifiStateReceiver == null) {
            registerWifiStateReceiver(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // The framework handling runs first, then the receiver is unregistered through the same
        // application context it was registered on.
        super.onDisabled(context);
        if (wifiStateReceiver != null) {
            try {

                context.getApplicationContext().unregisterReceiver(wifiStateReceiver);

                // The field is cleared only when unregistering succeeds. On
                // IllegalArgumentException it keeps its value and only a log line is written.
                wifiStateReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("WifiovalR", "Wifi receiver was not registered");
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, android.os.Bundle newOptions) {
        // The resize is scheduled, then only this widget is redrawn.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    // ── Refresh all active wifi_ovalR widgets ──
    public static void refreshAllWidgets(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WifiovalR.class);
        if (ids == null) return;
        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            // The placement rule matches the hint path: both coordinates must be non-negative and
            // neither size at or below zero.
            if (x >= 0 && y >= 0 && !(width <= 0.0F) && !(height <= 0.0F)) {
                android.os.HandlerThread t = new android.os.HandlerThread("WifiRHintBlur-" + widgetId);
                t.start();
                new android.os.Handler(t.getLooper()).post(
                        new unnamed.WidgetHintTask(appCtx, x, y, (int) width, (int) height, widgetId, t, 23));
            } else {
                // The hint layout hides the icon and its backing and shows the hint text view.
                // Tapping it opens the configure activity with the connectivity panel action.
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.wifioval_r);
                views.setViewVisibility(R.id.wifi_icon, android.view.View.GONE);
                views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
                android.content.Intent rc = WidgetUtils.buildWidgetIntent(widgetId, appCtx, WidgetConfigureActivity.class, "appWidgetId");
                WidgetHelper.putBoolAndIntent(rc, "reconfigure", true,
                        Settings.Panel.ACTION_INTERNET_CONNECTIVITY, "single_tap_action");
                rc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.test_patan,
                        com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(appCtx, widgetId, rc,
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT | 0x02000000));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), widgetId, views);
            }
        }
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager counts as Wi-Fi off for every widget in this pass.
        boolean isWifiEnabled = wifiManager != null && wifiManager.isWifiEnabled();

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;

            // When the class-named preference is false or absent, the fallback layout is used and
            // the tap goes to LicenseGate recovery.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WifiovalR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.wifioval_r);

                // ── Blur + color background ──
                Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurred != null) {
                    BlurConfig cfg = BlurConfig.load(context);
                    int bgcolor = cfg.getDarkLightColor();
                    // When the overlay color is nonzero, it is painted with SRC_ATOP onto a
                    // mutable copy, so only non-transparent blur pixels take the color.
                    if (bgcolor != 0) {
                        Bitmap m = blurred.copy(blurred.getConfig(), true);
                        Canvas canvas = new Canvas(m);
                        Paint colorPaint = WidgetHelpers.createColorPaint(bgcolor);
                        colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(colorPaint);
                        blurred = m;
                    }
                    views.setImageViewBitmap(R.id.background_image, blurred);
                    int filterColor = cfg.getTintColor();
                    if (filterColor != 0)
                        views.setInt(R.id.background_image, "setColorFilter", filterColor);
                }
                views.setViewVisibility(R.id.wifi_icon, View.VISIBLE);
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

                // ── Color : tintColor sur icon_bg ──
                BlurConfig cfg = BlurConfig.load(context);
                int bgTint = cfg.getIconTintColor();
                views.setInt(R.id.icon_bg, "setColorFilter", bgTint);

                // ── Icône wifi : couleur assombrie si ON ──
                int displayColor = bgTint;
                // The icon is darkened only when Wi-Fi is on, the tint is nonzero and the config's
                // icon tint alpha is above 60. Otherwise the icon keeps the plain tint.
                if (isWifiEnabled) {
                    int iconAlpha = cfg.iconTintAlpha;
                    if (bgTint != 0 && iconAlpha > 60) {
                        // Alpha is kept and red and green are scaled by 0.40. For example, red 100
                        // becomes 40 and green 200 becomes 80, while blue goes to
                        // WidgetUtils.argbWithScaledBlue with the same factor to build the final
                        // color.
                        float darkFactor = 0.40f;
                        int a = Color.alpha(bgTint);
                        int r = Math.round(Color.red(bgTint) * darkFactor);
                        int g = Math.round(Color.green(bgTint) * darkFactor);
                        displayColor = WidgetUtils.argbWithScaledBlue(Color.blue(bgTint), darkFactor, a, r, g);
                    }
                }
                views.setInt(R.id.wifi_icon, "setColorFilter", displayColor);
                // The text always takes the undarkened tint, so it and the backing match whatever
                // the Wi-Fi state.
                views.setInt(R.id.wifi_text, "setColorFilter", bgTint);

            }

            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // With no options bundle, all views keep the sizes from the layout XML.
            if (options != null) {
                // The value is capped by the preference, whose default is 72: a 110 dp option
                // becomes 72, and so does an absent key.
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

                int maxheight = PreferenceManager.getDefaultSharedPreferences(context)
                        .getInt("pref_oval_max_height", 72);

                Log.d("Check value", String.valueOf(maxheight));
                if (minHeight > maxheight) {
                    minHeight = maxheight;
                }

                // The capped height in dp drives every size below. For example, with 72 the
                // backing's start margin is 72 × 0.155 = 11.16 dp.
                float maxWidgetHeight = minHeight;

                views.setViewLayoutHeight(R.id.test_patan, maxWidgetHeight, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.wifi_icon, maxWidgetHeight, TypedValue.COMPLEX_UNIT_DIP);
                // The helper sets the icon width from the height and returns the value used as the
                // icon's start margin.
                float marginStart1 = WidgetHelper.applyLayoutWidth(maxWidgetHeight, 2.2f, views, R.id.wifi_icon, TypedValue.COMPLEX_UNIT_DIP, minHeight, 0.02f);
                views.setViewLayoutMargin(R.id.wifi_icon, RemoteViews.MARGIN_START, marginStart1, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.wifi_text, maxWidgetHeight, TypedValue.COMPLEX_UNIT_DIP);
                // The returned value becomes both the width and the height of the backing, keeping
                // it square.
                float bgSize = WidgetHelper.applyLayoutWidth(maxWidgetHeight, 2.25f, views, R.id.wifi_text, TypedValue.COMPLEX_UNIT_DIP, minHeight, 0.71f);

                views.setViewLayoutHeight(R.id.icon_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.icon_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);

                float marginEnd = maxWidgetHeight * 0.155f;
                views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, marginEnd, TypedValue.COMPLEX_UNIT_DIP);

                // Fond icône : cercle plein, taille du bitmap en px (blanc si ON)
                int iconSizeDp = WidgetHelper.scaleAndRound(maxWidgetHeight, 0.6f, context.getResources().getDisplayMetrics().density);
                float size = iconSizeDp;
                float radius = size / 2f;
                // The backing is solid white while Wi-Fi is on and the white25 color resource
                // while it is off.
                int bgFillColor = isWifiEnabled ? 0xFFFFFFFF : context.getColor(R.color.white25);
                Bitmap ovalBg;
                if (iconSizeDp <= 0) {
                    ovalBg = null;
                } else {
                    ovalBg = Bitmap.createBitmap(iconSizeDp, iconSizeDp, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(ovalBg);
                    RectF rect = new RectF(0f, 0f, size, size);
                    // min of the radius with itself is the radius, so the corner radius is half
                    // the side and the rounded rectangle is a full circle. For example, a 120 px
                    // side gives a 60 px radius.
                    float cornerRadius = Math.min(radius, radius);
                    if (cornerRadius < 0f) cornerRadius = 0f;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, WidgetHelper.createColorPaint(1, bgFillColor));
                }
                if (ovalBg != null) {
                    views.setImageViewBitmap(R.id.icon_bg, ovalBg);
                }

            }

            // Set icon based on Wi-Fi state
            if (isWifiEnabled) {
                views.setImageViewResource(R.id.wifi_icon, R.drawable.wifi_oval_on_r);
            } else {
                views.setImageViewResource(R.id.wifi_icon, R.drawable.wifi_oval_r);
            }

            // Built inline with the same extras as the hint path, plus a label for the settings
            // action.
            Intent firstIntent = new Intent(context, WidgetConfigureActivity.class);
            firstIntent.putExtra("appWidgetId", appWidgetId);
            firstIntent.putExtra("reconfigure", true);
            firstIntent.putExtra("single_tap_action", new android.content.Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
            firstIntent.putExtra("action_label", "WiFi Settings");
            firstIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.test_patan, com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(context, appWidgetId, firstIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | 0x02000000));

            // Each widget's views are pushed as soon as they are built.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    @Override
    public final void onReceive(Context context, android.content.Intent intent) {
        super.onReceive(context, intent);

        // For an update broadcast, super.onReceive has already run onUpdate for the listed ids, so
        // this redraws them again along with every other widget of this provider.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) ||
                AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, WifiovalR.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }
}
