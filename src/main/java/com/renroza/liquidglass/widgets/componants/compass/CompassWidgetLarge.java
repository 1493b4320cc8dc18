/*
 * Renders a compass home-screen widget through RemoteViews and turns a compass service on or off
 * for each widget. Each widget has an "active_<id>" boolean in the default shared preferences.
 * Tapping the degree text sends the toggle broadcast back to onReceive, which flips that flag,
 * redraws the widget, then starts the service if any widget is active and stops it otherwise.
 * updateWidget builds the whole view: it picks a layout from the "CompassWidgetLarge" flag, sizes
 * a square dial from the widget options and caches the rendered label bitmap in static fields.
 * refreshWidgets redraws a hint state from saved bounds and runs the blur on a background thread.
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
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.CompassService;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater6;

/**
 * Holds no instance state; everything shared between broadcasts lives in static fields or shared
 * preferences.
 */
public class CompassWidgetLarge extends AppWidgetProvider {

    private static final String TAG = "CompassWidgetLarge";
    public static String lastDirection;
    /**
     * Action of the degree-text tap broadcast; onReceive toggles the widget named by
     * EXTRA_APPWIDGET_ID only when the incoming action equals this string.
     */
    private static final String ACTION_TOGGLE_SERVICE = "com.demo.ioswidgets.TOGGLE_SERVICE";
    public static boolean initialized = true;

    /**
     * Fallback for the "widget_bg_color" preference read in updateWidget.
     */
    public static final int defaultBgColor = Color.parseColor("#f5ca00");

    // Shows the hint text in place of the compass.
    public static void showHint(RemoteViews views) {
        // Only visibility changes here; the caller must set the hint's click target itself, as
        // refreshWidgets does right after calling this.
        views.setViewVisibility(R.id.arrow1, View.GONE);
        views.setViewVisibility(R.id.arrow2, View.GONE);
        views.setViewVisibility(R.id.rotating_circle, View.GONE);
        views.setViewVisibility(R.id.degree_text, View.GONE);
        views.setViewVisibility(R.id.compass_hint_text, View.VISIBLE);
    }

    /**
     * NEW_TASK is required to start an activity from a non-activity context such as a widget tap,
     * and CLEAR_TOP brings an existing configure screen forward instead of stacking another. The
     * "reconfigure" extra marks the launch as editing an existing widget.
     */
    public static PendingIntent createConfigureIntent(int widgetId, Context context) {
        Intent openConfig = WidgetUtils.createActivityIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        openConfig.putExtra("reconfigure", true);
        openConfig.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return WidgetTapIntents.getActivity(context, widgetId, openConfig,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
    // Cache of last rendered strings to avoid unnecessary recreation
    public static String lastDegreeKey = null;

    // Cache bitmaps
    public static Bitmap degreeTextBitmap = null;

    /**
     * Names a cardinal point only within about ±11° of it (N: 0–11 or 349–360, E: 78–102, S:
     * 168–192, W: 258–282, bounds inclusive). Any other value gives null, including negatives and
     * values over 360. For example, 95 gives "East" and 45 gives null. Every caller in this class
     * passes 0, so they get "North".
     */
    public static String getDirectionName(float azimuth) {
        if ((azimuth >= 0 && azimuth <= 11) || (azimuth >= 349 && azimuth <= 360)) {
            return "North";
        } else if (azimuth >= 168 && azimuth <= 192) {
            return "South";
        } else if (azimuth >= 78 && azimuth <= 102) {
            return "East";
        } else if (azimuth >= 258 && azimuth <= 282) {
            return "West";
        }
        return null;
    }

    /**
     * Returns true as soon as one placed widget of this provider has its active flag set. Every
     * start or stop decision for the service in this class goes through it.
     */
    public static boolean hasActiveWidgets(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, CompassWidgetLarge.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int id : ids) if (WidgetHelper.getIndexedBoolean("active_", id, prefs, false)) return true;
        return false;
    }

    /**
     * Redraws only while the "CompassWidgetLarge" preference is true. For each widget, saved
     * bounds either queue a blurred hint on a dedicated thread or, if there are none, push a plain
     * hint whose tap reopens configuration.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, CompassWidgetLarge.class);
        if (ids == null) return;
        for (int id : ids) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CompassWidgetLarge", false)) {
                // Refresh the hint with the saved widget bounds.
                AppWidgetManager mgr1 = AppWidgetManager.getInstance(context);
                int x = WidgetConfigureActivity.getSavedX(id, context);
                int y = WidgetConfigureActivity.getSavedY(id, context);
                float w = WidgetConfigureActivity.getSavedWidth(id, context);
                float h = WidgetConfigureActivity.getSavedHeight(id, context);
                Context c = context.getApplicationContext();
                // A negative position or a zero or negative size means no usable bounds were
                // saved; for example, x = -1 takes this branch.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    // No bounds yet: render hint with config intent preserved.
                    RemoteViews views = new RemoteViews(c.getPackageName(), R.layout.compass_widget_you);
                    showHint(views);
                    views.setOnClickPendingIntent(R.id.compass_hint_text, createConfigureIntent(id, c));
                    com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(mgr1, id, views);
                } else {
                    // Each widget gets its own thread, named by its id. The thread and its looper
                    // are handed to WidgetHintUpdater6 with the bounds cast to int (a width of
                    // 120.7 becomes 120), which keeps the blur work off the calling thread.
                    HandlerThread t = new HandlerThread("CompassLargeHintBlur-" + id);
                    t.start();
                    new Handler(t.getLooper()).post(new WidgetHintUpdater6(
                            c, x, y, (int) w, (int) h, id, t, 26));
                }
            }
        }
    }


    /**
     * Any exception from the foreground start is caught and only logged, so callers get no signal
     * and the widgets stay drawn while the service is not running.
     */
    public static void startCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassService.class);
        try {
            com.renroza.liquidglass.widgets.helper.SafeService.startForeground(context, serviceIntent);
            Log.d(TAG, "CompassService started.");
        } catch (Exception e) {
            Log.e(TAG, "Failed to start CompassService.", e);
        }
    }

    /**
     * Called unconditionally; Android's stopService simply returns false when the service is not
     * running.
     */
    public static void stopCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassService.class);
        context.stopService(serviceIntent);
        Log.d(TAG, "CompassService stopped.");
    }

    /**
     * Draws every widget at azimuth 0 and direction "North"; updateWidget clears both for inactive
     * widgets anyway. The service is started afterwards and only if at least one widget is active.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("onUpdate called for widget IDs: "), TAG);
        ServiceHelper.startServiceIfNotStarted(context, CompassWidgetLarge.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Options are fetched per id, so each widget is sized from its own current bounds.
            updateWidget(context, appWidgetManager, appWidgetId, 0f, appWidgetManager.getAppWidgetOptions(appWidgetId), getDirectionName(0));
        }

        // Start the service if any widget is active
        if (hasActiveWidgets(context)) {
            startCompassService(context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // super.onReceive runs first so that the standard widget broadcasts still reach onUpdate
        // and the other callbacks; only the toggle action is handled here.
        if (ACTION_TOGGLE_SERVICE.equals(intent.getAction())) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // A toggle broadcast without a widget id is ignored.
            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Toggle per-widget state
            boolean isActive = !WidgetHelper.getIndexedBoolean("active_", widgetId, PreferenceManager.getDefaultSharedPreferences(context), false);
            // apply() updates the in-memory preferences at once. That lets the redraw and the
            // hasActiveWidgets check below already see the new value before the disk write
            // finishes.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("active_" + widgetId, isActive).apply();

            // Update only this widget UI
            updateWidget(context, appWidgetManager, widgetId, 0f, appWidgetManager.getAppWidgetOptions(widgetId), getDirectionName(0));

            // Start/stop service based on any active widgets
            if (hasActiveWidgets(context)) {
                // The decision is global: deactivating one widget stops the service only when no
                // other widget of this provider is still active.
                startCompassService(context);
            } else {
                stopCompassService(context);
            }
        }
    }

    /**
     * WidgetCleanup runs first, then the "active_" keys of the removed ids are dropped in a single
     * edit. Because apply() updates memory immediately, the check below already ignores the
     * deleted widgets.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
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

    /**
     * Runs when the last widget of this provider is removed, so the service is stopped without
     * checking any flags.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        stopCompassService(context);
        Log.d(TAG, "Service stopped on widget disable.");
    }

    /**
     * Redraws at azimuth 0 with the new options so the dial follows the new size, then calls
     * scheduleResize for the same widget.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, 0f, newOptions, getDirectionName(0));
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the full view for one widget and pushes it through WidgetCaptureUpdates. Inactive
     * widgets ignore the passed azimuth and direction.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, float azimuth, Bundle options, String direction) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActive = WidgetHelper.getIndexedBoolean("active_", appWidgetId, prefs, false);
        // An inactive widget is fixed at 0°, so its label always reads "N 0°".
        if (!isActive) azimuth = 0f;
        if (!isActive) direction = null;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These sizing limits are read from preferences with defaults of 145 and 200, and are used
        // as dp in the layout calls below.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // The "CompassWidgetLarge" flag picks the layout. False gives the unlicensed layout, whose
        // tap opens license recovery; true gives the compass layout with the blurred wallpaper
        // background.
        boolean isBlurEnabled = prefs.getBoolean("CompassWidgetLarge", false);

        RemoteViews remoteViews;
        if (!isBlurEnabled) {
            // Unlicensed layout; tapping it opens license recovery.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.compass_widget_you);
            // "improve_visibility" only shows or hides the extra background image in the compass
            // layout.
            boolean improve = prefs.getBoolean("improve_visibility", false);
            remoteViews.setViewVisibility(R.id.background_image_improve, improve ? View.VISIBLE : View.GONE);
        }
        // Visibility changes and the wallpaper background are applied only for the compass layout.
        if (isBlurEnabled) {
            remoteViews.setViewVisibility(R.id.compass_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.arrow1, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.arrow2, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.rotating_circle, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.degree_text, View.VISIBLE);
                // If no blur bitmap is stored, the background image keeps whatever the layout
                // defines.
                Bitmap bmp = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (bmp != null) {
                    com.renroza.liquidglass.widgets.helper.BlurConfig cfg = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                    int darkLight = cfg.getDarkLightColor();
                    // A dark/light color of 0 means no overlay. Otherwise the bitmap is drawn on
                    // as a mutable copy, because Canvas needs a mutable target.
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
                    // A tint of 0 means no color filter is set.
                    if (tint != 0) remoteViews.setInt(R.id.background_image, "setColorFilter", tint);
                }
        }
        int bgColor = prefs.getInt("widget_bg_color", defaultBgColor);

        // The rotation is negated so the dial turns against the heading; at azimuth 90 the dial is
        // rotated by -90.
        remoteViews.setFloat(R.id.rotating_circle, "setRotation", -azimuth);

        // Map the azimuth to one of eight compass points
        float normalized = azimuth % 360f;
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30, which becomes 330 here and
        // maps to "NW".
        if (normalized < 0f) normalized += 360f;
        String direction3;
        // Each of the eight points covers 45° centred on its bearing. For example, 100 falls in
        // [67.5, 112.5) and gives "E", and 350 gives "N".
        if (normalized >= 337.5f || normalized < 22.5f) direction3 = "N";
        else if (normalized < 67.5f) direction3 = "NE";
        else if (normalized < 112.5f) direction3 = "E";
        else if (normalized < 157.5f) direction3 = "SE";
        else if (normalized < 202.5f) direction3 = "S";
        else if (normalized < 247.5f) direction3 = "SW";
        else if (normalized < 292.5f) direction3 = "W";
        else direction3 = "NW";
        // The degree number is the rounded azimuth; for example, 44.6 gives "NE 45°".
        String direction2 = direction3 + " " + Math.round(azimuth) + "°";

        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isMaterialYou = prefs.getBoolean("material_you", false);

        // With options, the dial is always square. A widget shorter than the threshold uses its
        // width capped at maxWidthForScaling; a taller one uses the smaller side. With the
        // defaults, 250×120 gives 200 and 180×300 gives 180.
        if (options != null) {
            int widgetWidth = WidgetSize.width(options);
            int widgetHeight = WidgetSize.height(options);

            float finalWidth, finalHeight;

            if (widgetHeight < minHeightThreshold) {
                finalWidth = Math.min(widgetWidth, maxWidthForScaling);
                finalHeight = finalWidth;
            } else {
                finalWidth = Math.min(widgetWidth, widgetHeight);
                finalHeight = finalWidth;
            }

            // The text size is 13% of the side; a side of 200 gives 26, which matches the fixed
            // size used when options are null.
            float degreeTextSize = finalWidth * 0.13f;

            remoteViews.setViewLayoutWidth(R.id.main_com, finalWidth, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.main_com, finalHeight, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutWidth(R.id.rotating_circle, finalWidth, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.rotating_circle, finalHeight, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutWidth(R.id.arrow, finalWidth, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.arrow, finalHeight, TypedValue.COMPLEX_UNIT_DIP);
            // The start margin is 2% of the side; 200 gives 4 dp.
            remoteViews.setViewLayoutMargin(R.id.degree_text, RemoteViews.MARGIN_START, 0.02f * finalWidth, TypedValue.COMPLEX_UNIT_DIP);

            // The padding is 15% of the side, truncated; 200 gives 30 on every edge.
            int padding = (int)(finalWidth * 0.15f);
            remoteViews.setViewPadding(R.id.arrow, padding, padding, padding, padding);


            // The key joins the label and the rounded size, for example "N 0°|26". The bitmap is
            // rebuilt only when either part changes. The cache is a single static slot shared by
            // all widgets of this class.
            String textKey = direction2 + "|" + Math.round(degreeTextSize);
            if (degreeTextBitmap == null || !textKey.equals(lastDegreeKey)) {
                degreeTextBitmap = TextBitmapCreator.createTextBitmap(context, direction2, degreeTextSize, 64, Gravity.CENTER, false);
                lastDegreeKey = textKey;
            }
            remoteViews.setImageViewBitmap(R.id.degree_text, degreeTextBitmap);
        } else {
            // Without options, the size is fixed at 26 and the same single-slot cache is used.
            float degreeTextSize = 26f;
            String textKey = direction2 + "|" + Math.round(degreeTextSize);
            if (degreeTextBitmap == null || !textKey.equals(lastDegreeKey)) {
                degreeTextBitmap = TextBitmapCreator.createTextBitmap(context, direction2, degreeTextSize, 64, Gravity.CENTER, false);
                lastDegreeKey = textKey;
            }
            remoteViews.setImageViewBitmap(R.id.degree_text, degreeTextBitmap);
        }
        if (isBlurEnabled) {
            // The tint chosen for the label is reused on the dial and both arrows so they all
            // match.
            int tint = WidgetHelper.setTintColorOnView(context, remoteViews, R.id.degree_text, "setColorFilter");
            remoteViews.setInt(R.id.rotating_circle, "setColorFilter", tint);
            remoteViews.setInt(R.id.arrow2, "setColorFilter", tint);
            remoteViews.setInt(R.id.arrow1, "setColorFilter", tint);
        }

        int bg = context.getColor(R.color.bgBlue2);
        int bg1 = context.getColor(R.color.bg);
        int bg2 = context.getColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES? R.color.red_dark : R.color.red_light);

        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isMaterialYou1 = prefs1.getBoolean("material_you", false);
        int currentColor;

        if (isActive && "North".equals(direction)) {
            if (isMaterialYou1) {
                currentColor = context.getColor(R.color.bgOn);
            } else {
                currentColor = context.getColor(android.R.color.system_error_400);
            }
        } else if (isActive) {
            if (isMaterialYou1) {
                currentColor = context.getColor(R.color.bg);
            } else {
                currentColor = context.getColor((nightMode == Configuration.UI_MODE_NIGHT_YES) ? R.color.bg_color_inverse_light : R.color.bg_color_inverse_dark);
            }
        } else {
            // Inactive widget: themed color
            if (isMaterialYou1) {
                currentColor = context.getColor((nightMode == Configuration.UI_MODE_NIGHT_YES) ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you);
            } else {
                currentColor = context.getColor((nightMode == Configuration.UI_MODE_NIGHT_YES) ? R.color.bg_color_3_dark : R.color.bg_color_3_light);
            }
        }

        // Set the main click pending intent
        Intent gotoIntent = WidgetHelper.setClickIntent(remoteViews, R.id.degree_text, PendingIntent.getBroadcast(context, appWidgetId, WidgetHelper.createActionIntent(context, CompassWidgetLarge.class, ACTION_TOGGLE_SERVICE, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, WidgetConfigureActivity.class);
        // setClickIntent binds the toggle broadcast to degree_text and returns the intent that is
        // completed here for the configure screen. That intent is then bound to main_com. The
        // broadcast uses the widget id as its request code, so each widget gets its own
        // PendingIntent.
        gotoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        gotoIntent.putExtra("reconfigure", true);

        gotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        remoteViews.setOnClickPendingIntent(R.id.main_com,
                WidgetTapIntents.getActivity(context, appWidgetId, gotoIntent,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // Nothing reaches the home screen until this push; every branch above only edits the local
        // RemoteViews.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

}
