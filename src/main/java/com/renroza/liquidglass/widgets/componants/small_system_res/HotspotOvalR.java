/*
 * Draws an oval hotspot home-screen widget whose icon, colours and round backdrop follow the
 * system access-point state, which it reads through a reflective WifiManager call. updateViews
 * builds each widget's RemoteViews: a licence-recovery layout when the "HotspotOvalR" preference
 * is false, otherwise a blurred-wallpaper background with tinted icons. It then sizes the views
 * from the widget options and sets a tap intent into WidgetConfigureActivity. onReceive, onUpdate
 * and onAppWidgetOptionsChanged all lead into updateViews, while onUpdate, onEnabled and
 * onDisabled manage one shared static receiver for access-point broadcasts. updateWidgets is a
 * separate path that shows a reconfigure hint or starts a WidgetHintTask5 job per widget.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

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
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.lang.reflect.Method;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

public class HotspotOvalR extends AppWidgetProvider {
    /**
     * Process-wide receiver for access-point broadcasts; null means none is registered, and
     * registerReceiver18 and onDisabled use it as that flag.
     */
    public static WidgetUpdateReceiver3 receiver;

    /**
     * Registers at most one receiver per process, on the application context so it is not tied to
     * this short-lived provider instance; API 33 and later require the RECEIVER_NOT_EXPORTED flag
     * here.
     */
    public static void registerReceiver18(Context context) {
        if (receiver == null) {
            receiver = new WidgetUpdateReceiver3(23);

            IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Runs per widget and depends on the placement saved by WidgetConfigureActivity; an empty id
     * array does nothing, and a null one returns early.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HotspotOvalR.class);
        if (appWidgetIds == null) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            // A widget with no usable saved placement, for example savedX of -1 or savedWidth of
            // 0, gets the hint layout with both icons hidden, and a tap opens the configure screen
            // again.
            if (savedX < 0 || savedY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.hotspot_oval_r);
                remoteViews.setViewVisibility(R.id.hotspot_icon, View.GONE);
                remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                Intent warningIntent = WidgetUtils.buildWidgetIntent(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putBoolAndIntent(warningIntent, "reconfigure", true, Settings.ACTION_WIRELESS_SETTINGS, "single_tap_action");
                warningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent wPi = WidgetTapIntents.getActivity(appContext, appWidgetId, warningIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.test_patan, wPi);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, remoteViews);
                // Skips the background job, which would need the saved bounds.
                continue;
            }

            // Each widget gets its own named HandlerThread, which is passed to the task with the
            // saved bounds cast to int, so a width of 120.7f becomes 120.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("HotspotRHintBlur-", appWidgetId));
            thread.start();
            new Handler(thread.getLooper()).post(new WidgetHintTask5(
                    appContext,
                    savedX, savedY, (int) savedWidth, (int) savedHeight,
                    appWidgetId, thread,
                    26
            ));
        }
    }

    /**
     * Reads the access-point state once for all ids; any failure leaves hotspotOn false, so every
     * widget is then drawn as off.
     */
    public static void updateViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean hotspotOn = false;
        try {
            // getWifiApState is not public API and is reached by reflection; a missing method,
            // refused access or failed unboxing all fall into the catch below.
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            int actual = (Integer) method.invoke(wifiManager);
            // 13: access point enabled
            if (actual == 13) {
                hotspotOn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            // The licence preference is checked per widget, so every instance switches layout
            // together when it changes.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (!prefs.getBoolean("HotspotOvalR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout,
                        LicenseGate.recoveryIntent(context));
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.hotspot_oval_r);
                Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurred != null) {
                    BlurConfig blurConfig = BlurConfig.load(context);
                    int darkTintColor = blurConfig.getDarkLightColor();
                    // A non-zero dark tint is painted onto a mutable copy, because a Canvas needs
                    // a mutable bitmap; SRC_ATOP colours only pixels the blur already covers and
                    // leaves transparent corners transparent.
                    if (darkTintColor != 0) {
                        Bitmap mutable = blurred.copy(blurred.getConfig(), true);
                        Canvas canvas = new Canvas(mutable);
                        Paint overlay = WidgetHelpers.createColorPaint(darkTintColor);
                        overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(overlay);
                        blurred = mutable;
                    }
                    views.setImageViewBitmap(R.id.background_image, blurred);
                    int colorFilter = blurConfig.getTintColor();
                    // A tint value of 0 means no colour filter is applied.
                    if (colorFilter != 0) views.setInt(R.id.background_image, "setColorFilter", colorFilter);
                }
                views.setViewVisibility(R.id.hotspot_icon, View.VISIBLE);
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
                BlurConfig blurConfig = BlurConfig.load(context);
                int iconColor = blurConfig.getIconTintColor();
                views.setInt(R.id.icon_bg, "setColorFilter", iconColor);
                // Darken the icon tint while the hotspot is on
                int effectiveIconColor = iconColor;
                if (hotspotOn) {
                    int alpha = blurConfig.iconTintAlpha;
                    if (iconColor != 0 && alpha > 60) {
                        int a = Color.alpha(iconColor);
                        int r = Math.round(Color.red(iconColor) * 0.4f);
                        int g = Math.round(Color.green(iconColor) * 0.4f);
                        effectiveIconColor = WidgetUtils.argbWithScaledBlue(Color.blue(iconColor), 0.4f, a, r, g);
                    }
                }
                views.setInt(R.id.hotspot_icon, "setColorFilter", effectiveIconColor);
                // The text keeps the unscaled tint, so only the icon darkens.
                views.setInt(R.id.hotspot_text, "setColorFilter", iconColor);
            }
            // Runs for the licence layout as well, so both layouts get the on or off drawable.
            views.setImageViewResource(R.id.hotspot_icon, hotspotOn ? R.drawable.hotspot_oval_on2_r : R.drawable.hotspot_oval_r);

            // Sizing runs only when the manager has options; the reported maximum height is capped
            // by "pref_oval_max_height" (default 72 dp). A report of 110 becomes 72, a report of
            // 60 stays 60, and a missing key (Integer.MAX_VALUE) also falls to the cap.
            Bundle options1 = appWidgetManager.getAppWidgetOptions(appWidgetId);
            if (options1 != null) {
                int maxHeight = options1.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
                int maxHeight2 = prefs.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(maxHeight2));
                if (maxHeight > maxHeight2) {
                    maxHeight = maxHeight2;
                }

                float height = maxHeight;
                views.setViewLayoutHeight(R.id.test_patan, height, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.hotspot_icon, height, TypedValue.COMPLEX_UNIT_DIP);
                // The value returned by applyLayoutWidth for the icon, from the height and factors
                // 2.2 and 0.02, becomes the icon's start margin.
                views.setViewLayoutMargin(R.id.hotspot_icon, RemoteViews.MARGIN_START,
                        WidgetHelper.applyLayoutWidth(height, 2.2f, views, R.id.hotspot_icon, TypedValue.COMPLEX_UNIT_DIP, height, 0.02f),
                        TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.hotspot_text, height, TypedValue.COMPLEX_UNIT_DIP);

                // The same helper, run on the text view with factors 2.25 and 0.71, gives the
                // square size of the icon backdrop.
                float bgSize = WidgetHelper.applyLayoutWidth(height, 2.25f, views, R.id.hotspot_text, TypedValue.COMPLEX_UNIT_DIP, height, 0.71f);
                views.setViewLayoutHeight(R.id.icon_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.icon_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
                // The backdrop's start margin scales with the height, for example 0.155 * 72 =
                // 11.16 dp.
                views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, 0.155f * height, TypedValue.COMPLEX_UNIT_DIP);

                // Pixel side of the backdrop bitmap, from the height, a 0.6 factor and the screen
                // density.
                int bgPx = WidgetHelper.scaledToPx(height, 0.6f, context.getResources().getDisplayMetrics().density);
                float side = bgPx;
                float half = side / 2f;

                // The backdrop is opaque white while the hotspot is on and the translucent white25
                // colour while it is off.
                int bgColor = hotspotOn ? Color.WHITE : context.getColor(R.color.white25);
                Bitmap bg;
                // Bitmap.createBitmap throws on a zero or negative size. A zero height must
                // therefore leave bg null.
                if (bgPx <= 0) {
                    bg = null;
                } else {
                    bg = Bitmap.createBitmap(bgPx, bgPx, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bg);
                    RectF rect = new RectF(0f, 0f, side, side);
                    // The corner radius is half the side, so the rounded rectangle is drawn as a
                    // circle: a 100 px side gives a radius of 50.
                    float d = Math.min(half, half);
                    float d2 = d < 0f ? 0f : d;
                    canvas.drawRoundRect(rect, d2, d2, WidgetHelper.createPaint(1, bgColor));
                }
                if (bg != null) {
                    views.setImageViewBitmap(R.id.icon_bg, bg);
                }
            }

            // The tap intent is rebuilt on each pass; FLAG_UPDATE_CURRENT replaces the extras of
            // an existing PendingIntent for this widget id.
            Intent configureIntent1 = WidgetUtils.buildWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            WidgetHelper.putBoolAndIntent(configureIntent1, "reconfigure", true, Settings.ACTION_WIRELESS_SETTINGS, "single_tap_action");
            configureIntent1.putExtra("action_label", "Hotspot Settings");
            configureIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pConfigure = WidgetTapIntents.getActivity(context, appWidgetId, configureIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.test_patan, pConfigure);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    /**
     * super.onReceive first sends the usual lifecycle callbacks; then either an access-point
     * broadcast or an update action redraws every instance of this provider.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction()) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName widget = new ComponentName(context, HotspotOvalR.class);
            int[] appWidgetIds = manager.getAppWidgetIds(widget);
            updateViews(context, manager, appWidgetIds);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running before the redraw.
        ServiceHelper.startServiceIfNotStarted(context, HotspotOvalR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (receiver == null) {
            registerReceiver18(context);
        }
        updateViews(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        if (receiver == null) {
            registerReceiver18(context);
        }
    }

    /**
     * Called when the last instance is removed; the receiver is cleared only after it unregisters
     * without error.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("HotspotOvalR", "Hotspot receiver was not registered");
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * A resize changes the reported maximum height, so only this widget is redrawn after
     * scheduleResize is queued.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateViews(context, appWidgetManager, new int[]{appWidgetId});
    }
}
