/*
 * Runs a second compass widget with the same per-widget "active_<id>" toggle and service lifecycle
 * as CompassWidgetLarge, but it drives CompassServi2 and reads its own "CompassWidgetLarge2"
 * layout flag. The tap broadcast flips a widget's flag in onReceive, which redraws it and starts
 * or stops the service depending on whether any widget of this provider is still active.
 * updateWidget rotates the outer dial by the negated azimuth, sizes an inner view at 40% of the
 * side and tints the dial and arrows with BlurConfig's icon tint, using a darker variant on arrow3
 * for strong tints. It draws no text label, so it keeps no bitmap cache. Every lifecycle callback
 * renders at azimuth 0.
 */
package com.renroza.liquidglass.widgets.componants.compass;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.CompassServi2;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetUtils;

/**
 * Holds no instance state; everything shared lives in static fields or shared preferences.
 */
public class CompassWidgetLarge2 extends AppWidgetProvider {

    private static final String TAG = "CompassWidgetLarge2";
    public static String lastDirection;
    /**
     * Uses the same action string as CompassWidgetLarge. The toggle intent is built with
     * CompassWidgetLarge2.class, so each provider handles taps on its own widgets.
     */
    private static final String ACTION_TOGGLE_SERVICE = "com.demo.ioswidgets.TOGGLE_SERVICE";
    public static boolean initialized = true;

    /**
     * Fallback for the "widget_bg_color" preference read in updateWidget.
     */
    public static final int defaultBgColor = Color.parseColor("#f5ca00");

    /**
     * Looks only at widget ids of this provider, so active CompassWidgetLarge widgets do not keep
     * CompassServi2 running.
     */
    public static boolean hasActiveWidgets(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, CompassWidgetLarge2.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int id : ids) if (WidgetHelper.getIndexedBoolean("active_", id, prefs, false)) return true;
        return false;
    }


    /**
     * Exceptions from the foreground start are logged and swallowed; the log text says
     * CompassService even though CompassServi2 is the one started.
     */
    public static void startCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassServi2.class);
        try {
            SafeService.startForeground(context, serviceIntent);
            Log.d(TAG, "CompassService started.");
        } catch (Exception e) {
            Log.e(TAG, "Failed to start CompassService.", e);
        }
    }

    /**
     * Called unconditionally; stopService returns false when the service is not running.
     */
    public static void stopCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassServi2.class);
        context.stopService(serviceIntent);
        Log.d(TAG, "CompassService stopped.");
    }

    /**
     * Draws each widget at azimuth 0, then starts the service only if some widget is active.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("onUpdate called for widget IDs: "), TAG);
        ServiceHelper.startServiceIfNotStarted(context, CompassWidgetLarge2.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, 0f, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }

        // Start the service if any widget is active
        if (hasActiveWidgets(context)) {
            startCompassService(context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // super.onReceive runs first so that the standard widget broadcasts still work; only the
        // toggle action is handled here.
        if (ACTION_TOGGLE_SERVICE.equals(intent.getAction())) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // A toggle broadcast without a widget id is ignored.
            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Toggle per-widget state
            boolean isActive = !WidgetHelper.getIndexedBoolean("active_", widgetId, PreferenceManager.getDefaultSharedPreferences(context), false);
            // apply() updates memory at once, so the redraw and hasActiveWidgets below already see
            // the flipped flag.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("active_" + widgetId, isActive).apply();

            // Update only this widget UI
            updateWidget(context, appWidgetManager, widgetId, 0f, appWidgetManager.getAppWidgetOptions(widgetId));

            // Start/stop service based on any active widgets
            if (hasActiveWidgets(context)) {
                startCompassService(context);
            } else {
                stopCompassService(context);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The cleanup helper runs first, then the removed ids' flags are dropped in one edit
        // before the active check.
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int id : appWidgetIds) editor.remove("active_" + id);
        editor.apply();

        // Stop service if none remain active
        if (!hasActiveWidgets(context)) {
            stopCompassService(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last widget of this provider is removed, so the service is stopped without
        // checking any flags.
        stopCompassService(context);
        Log.d(TAG, "Service stopped on widget disable.");
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at azimuth 0 with the new options, then calls scheduleResize for this widget.
        updateWidget(context, appWidgetManager, appWidgetId, 0f, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes one widget's view; unlike CompassWidgetLarge, it takes no direction
     * argument.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, float azimuth, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActive = WidgetHelper.getIndexedBoolean("active_", appWidgetId, prefs, false);
        // Inactive widgets are drawn at 0°.
        if (!isActive) azimuth = 0f;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // False gives the unlicensed layout with a license-recovery tap; true gives the
        // compass_widget_large2 layout.
        boolean isBlurEnabled = prefs.getBoolean("CompassWidgetLarge2", false);

        RemoteViews remoteViews;
        if (!isBlurEnabled) {
            // Unlicensed layout; tapping it opens license recovery.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large2);
        }
        if (isBlurEnabled) {
            remoteViews.setViewVisibility(R.id.compass_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.rotating_circle, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.arroe1, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.arroe2, View.VISIBLE);
                // If no blur bitmap is stored, the background keeps the layout's own image.
                Bitmap bmp = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (bmp != null) {
                    com.renroza.liquidglass.widgets.helper.BlurConfig cfg = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                    int darkLight = cfg.getDarkLightColor();
                    // A color of 0 means no overlay. Otherwise a mutable copy is made, because
                    // Canvas needs a mutable bitmap.
                    if (darkLight != 0) {
                        // SRC_ATOP keeps the bitmap's alpha, so transparent pixels stay transparent.
                        Bitmap mutable = bmp.copy(bmp.getConfig(), true);
                        android.graphics.Canvas canvas = new android.graphics.Canvas(mutable);
                        android.graphics.Paint overlay = unnamed.WidgetHelpers.createColorPaint(darkLight);
                        overlay.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(overlay);
                        bmp = mutable;
                    }
                    remoteViews.setImageViewBitmap(R.id.background_image, bmp);
                    int tint = cfg.getTintColor();
                    if (tint != 0) remoteViews.setInt(R.id.background_image, "setColorFilter", tint);
                }
        }
        int bgColor = prefs.getInt("widget_bg_color", defaultBgColor);

        // Negated so the dial turns against the heading: azimuth 90 rotates it by -90.
        remoteViews.setFloat(R.id.rotating_circle, "setRotation", -azimuth);

        // Tint the compass and arrows with the icon tint
        com.renroza.liquidglass.widgets.helper.BlurConfig iconCfg = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
        int iconTint = iconCfg.getIconTintColor();
        remoteViews.setInt(R.id.rotating_circle, "setColorFilter", iconTint);
        remoteViews.setInt(R.id.arroe1, "setColorFilter", iconTint);
        remoteViews.setInt(R.id.arroe2, "setColorFilter", iconTint);
        int tintAlpha = iconCfg.iconTintAlpha;

        // Darker variant of a strong icon tint for arrow3
        if (iconTint != 0 && tintAlpha > 60) {
            int alpha = Color.alpha(iconTint);
            int red = Math.round(Color.red(iconTint) * 0.4f);
            int green = Math.round(Color.green(iconTint) * 0.4f);
            iconTint = WidgetUtils.blendArgb(Color.blue(iconTint), 0.4f, alpha, red, green);
        }
        remoteViews.setInt(R.id.arrow3, "setColorFilter", iconTint);

        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isMaterialYou = prefs.getBoolean("material_you", false);

        if (options != null) {
            int widgetWidth = WidgetSize.width(options);
            int widgetHeight = WidgetSize.height(options);

            float finalWidth, finalHeight;

            // Square sizing: a short widget uses its width capped at maxWidthForScaling, a taller
            // one the smaller side. With the defaults, 250×120 gives 200.
            if (widgetHeight < minHeightThreshold) {
                finalWidth = Math.min(widgetWidth, maxWidthForScaling);
                finalHeight = finalWidth;
            } else {
                finalWidth = Math.min(widgetWidth, widgetHeight);
                finalHeight = finalWidth;
            }

            remoteViews.setViewLayoutWidth(R.id.main_com, finalWidth, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.main_com, finalHeight, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutWidth(R.id.rotating_circle, finalWidth, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.rotating_circle, finalHeight, TypedValue.COMPLEX_UNIT_DIP);

            // The inner view is 40% of the side; 200 gives 80 × 80.
            float innerWidth = finalWidth * 0.4f;
            float innerHeight = finalWidth * 0.4f;

            remoteViews.setViewLayoutWidth(R.id.rotating_circle2, innerWidth, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.rotating_circle2, innerHeight, TypedValue.COMPLEX_UNIT_DIP);


            remoteViews.setViewLayoutWidth(R.id.arrow, finalWidth, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.arrow, finalHeight, TypedValue.COMPLEX_UNIT_DIP);

            // The padding is 15% of the side, truncated; 200 gives 30.
            int padding = (int)(finalWidth * 0.15f);
            remoteViews.setViewPadding(R.id.arrow, padding, padding, padding, padding);
        }

        // Set the main click pending intent
        Intent gotoIntent = WidgetHelper.setClickIntent(remoteViews, R.id.rotating_circle2, PendingIntent.getBroadcast(context, appWidgetId, WidgetHelper.createActionIntent(context, CompassWidgetLarge2.class, ACTION_TOGGLE_SERVICE, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, WidgetConfigureActivity.class);
        // setClickIntent binds the toggle broadcast to rotating_circle2 and returns the configure
        // intent completed here for main_com. The widget id serves as the broadcast's request
        // code, so each widget gets a separate PendingIntent.
        gotoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        gotoIntent.putExtra("reconfigure", true);

        gotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        remoteViews.setOnClickPendingIntent(R.id.main_com,
                WidgetTapIntents.getActivity(context, appWidgetId, gotoIntent,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // The view reaches the home screen only through this push.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

}
