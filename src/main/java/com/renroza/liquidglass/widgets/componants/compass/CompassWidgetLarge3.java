/*
 * Drives a home-screen compass widget, building each widget's RemoteViews from saved preferences,
 * the current heading and the widget's size, then pushing it through WidgetCaptureUpdates. A
 * per-widget "active_" boolean is flipped by a broadcast sent when the degree text is tapped.
 * After a toggle or delete the compass foreground service is started if any widget is active and
 * stopped if none is; after an update it is only started. The preference named after this class
 * picks between the compass layout and an unlicensed layout. Heading text is rendered into bitmaps
 * kept in static fields, so every widget of this provider shares one cache.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.CompassService3;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUtils;

/**
 * Keeps no instance state: the callbacks hand off to static methods, which can also be called
 * without a provider instance.
 */
public class CompassWidgetLarge3 extends AppWidgetProvider {

    public static String lastDirection;

    public static boolean enabledFlag = true;

    public static final int defaultBgColor = Color.parseColor("#f5ca00");

    /**
     * Key for degreeBitmap, built from the degree text, a separator and the rounded text size; the
     * bitmap is re-rendered only when the key changes.
     */
    public static String lastDegreeKey = null;

    /**
     * Shared by all widget ids of this provider and lost when the process ends, so the first
     * update after a restart always renders.
     */
    public static Bitmap degreeBitmap = null;

    /**
     * Key for directionBitmap, built the same way as lastDegreeKey but from the full direction
     * name and its smaller text size.
     */
    public static String lastDirectionKey = null;

    public static Bitmap directionBitmap = null;


    /**
     * Hides every compass part and leaves only the hint text; updateWidget sets the same six
     * visibilities the other way round, so both places must change together.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.arrow1, View.GONE);
        views.setViewVisibility(R.id.arrow2, View.GONE);
        views.setViewVisibility(R.id.rotating_circle, View.GONE);
        views.setViewVisibility(R.id.degree_text, View.GONE);
        views.setViewVisibility(R.id.direction_text, View.GONE);
        views.setViewVisibility(R.id.compass_hint_text, View.VISIBLE);
    }

    /**
     * The reconfigure extra marks the launch as editing an existing widget, and NEW_TASK is needed
     * because the activity is started from outside an activity. FLAG_UPDATE_CURRENT replaces the
     * extras on a matching pending intent, and FLAG_MUTABLE is passed with it.
     */
    public static PendingIntent reconfigurePendingIntent(int widgetId,
                                                         Context context) {
        Intent intent = WidgetUtils.createIdIntent(widgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return WidgetTapIntents.getActivity(context, widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Names a direction only inside bands of about 22 to 24 degrees around the four axes, with
     * both ends inclusive, and returns null between them and for negative input. Example: 100
     * gives "East", 45 gives null, 360 gives "North". Every caller in this class passes 0, which
     * gives "North".
     */
    public static String cardinalDirection(float rotationDegrees) {

        if (rotationDegrees >= 0f && rotationDegrees <= 11 || rotationDegrees >= 349 && rotationDegrees <= 360) {
            return "North";
        } else if (rotationDegrees >= 168 && rotationDegrees <= 192) {
            return "South";
        } else if (rotationDegrees >= 78 && rotationDegrees <= 102) {
            return "East";
        } else if (rotationDegrees >= 258 && rotationDegrees <= 282) {
            return "West";
        } else {
            return null;
        }
    }

    /**
     * Returns true as soon as one listed id has its active flag set (default false); with no ids
     * it returns false.
     */
    public static boolean hasActiveWidgets(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, CompassWidgetLarge3.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int id : ids) {
            if (WidgetHelper.getIndexedBoolean("active_", id, prefs, false)) return true;
        }
        return false;
    }

    /**
     * Does nothing for any widget unless the licensed flag is on. Widgets with saved geometry get
     * background work; the others get a hint-only layout whose tap reopens configuration.
     */
    public static void refreshWidgetHints(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, CompassWidgetLarge3.class);
        if (ids == null) return;
        for (int id : ids) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            boolean enabled = sp.getBoolean("CompassWidgetLarge3", false);
            if (enabled) {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                int x = WidgetConfigureActivity.getSavedX(id, context);
                int y = WidgetConfigureActivity.getSavedY(id, context);
                float widthDp = WidgetConfigureActivity.getSavedWidth(id, context);
                float heightDp = WidgetConfigureActivity.getSavedHeight(id, context);
                final Context appContext = context.getApplicationContext();
                // A negative saved position or a size of zero or less sends the widget to the
                // hint-only branch instead of the background job.
                if (x >= 0 && y >= 0 && !(widthDp <= 0) && !(heightDp <= 0)) {
                    // Each widget gets its own HandlerThread, named with its id. The thread is
                    // passed to the runnable with the geometry and the number 27, and this method
                    // does not stop it.
                    HandlerThread compassLarge3BlurThread = new HandlerThread(StringFormatter.formatWithIndex("CompassLarge3HintBlur-", id));
                    compassLarge3BlurThread.start();
                    Handler h = new Handler(compassLarge3BlurThread.getLooper());
                    h.post(new WidgetHintUpdater6(appContext, x, y,
                            (int) widthDp, (int) heightDp, id,
                            compassLarge3BlurThread, 27));
                } else {
                    // Builds a fresh RemoteViews from the compass layout rather than reusing one,
                    // so only the hint state and its click handler are sent in this push.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(),
                            R.layout.compass_widget_large3);
                    showHintOnly(views);
                    views.setOnClickPendingIntent(R.id.compass_hint_text,
                            reconfigurePendingIntent(id, appContext));
                    WidgetCaptureUpdates.update(widgetManager, id, views);
                }
            }
        }
    }

    /**
     * Any exception from the foreground start is logged and swallowed, so a refused start never
     * breaks the broadcast that triggered it.
     */
    public static void startCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassService3.class);
        try {
            SafeService.startForeground(context, serviceIntent);
            Log.d("CompassWidgetLarge3", "CompassService started.");
        } catch (Exception e) {
            Log.e("CompassWidgetLarge3", "Failed to start CompassService.", e);
        }
    }

    /**
     * stopService on a service that is not running has no effect, so this is called freely
     * whenever no widget is active.
     */
    public static void stopCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassService3.class);
        context.stopService(serviceIntent);
        Log.d("CompassWidgetLarge3", "CompassService stopped.");
    }

    /**
     * super runs first so standard widget broadcasts still reach onUpdate, onDeleted and the other
     * callbacks; only the toggle action gets extra handling here.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.demo.ioswidgets.TOGGLE_SERVICE".equals(intent.getAction())) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Negates the current active state; a widget with no stored flag counts as
                // inactive, so its first tap turns it on.
                boolean isActive = !WidgetHelper.getIndexedBoolean("active_", widgetId, prefs, false);
                // apply() writes to disk later but updates the in-memory preferences at once, so
                // hasActiveWidgets below already sees the new value.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("active_" + widgetId, isActive).apply();
                // Redraws at 0 degrees with "North". An inactive widget is forced to 0 inside
                // updateWidget anyway, while an active one shows 0 until updateWidget is called
                // again with a real heading.
                updateWidget(context, appWidgetManager, widgetId, 0f, appWidgetManager.getAppWidgetOptions(widgetId), cardinalDirection(0));
                if (hasActiveWidgets(context)) startCompassService(context);
                else stopCompassService(context);
            }
        }
    }

    /**
     * Redraws every listed id at heading 0 with its current size options and makes sure
     * ThemeCheckerService is running. It starts the compass service when any widget is active but
     * never stops it here.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("onUpdate called for widget IDs: "), "CompassWidgetLarge3");
        ServiceHelper.startServiceIfNotStarted(context, CompassWidgetLarge3.class,
                ThemeCheckerService.class);

        for (int id : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(id);
            updateWidget(context, appWidgetManager, id, 0f, options, cardinalDirection(0));
        }
        if (hasActiveWidgets(context)) startCompassService(context);
    }

    /**
     * Redraws with the new size bundle first so the layout matches right away, then leaves the
     * follow-up to WidgetConfigureActivity.scheduleResize.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, options);
        updateWidget(context, appWidgetManager, widgetId, 0f, options, cardinalDirection(0));
        WidgetConfigureActivity.scheduleResize(widgetId, context);
    }

    /**
     * Removing the active flags of deleted ids keeps them from counting in hasActiveWidgets, which
     * decides whether the service keeps running.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int id : appWidgetIds) editor.remove("active_" + id);
        editor.apply();
        if (!hasActiveWidgets(context)) stopCompassService(context);
    }

    /**
     * Runs when the last widget of this provider is removed, so the service is stopped without
     * checking any flags.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        stopCompassService(context);
        Log.d("CompassWidgetLarge3", "Service stopped on widget disable.");
    }

    /**
     * Renders one widget. A widget that is not active always shows 0 degrees and a null direction,
     * whatever heading is passed in. With a null options bundle, sizing and the text bitmaps are
     * skipped in this push, but visibility, tint and click handlers are still set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, float rotation, Bundle options, String direction) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActive = WidgetHelper.getIndexedBoolean("active_", appWidgetId, prefs, false);
        if (!isActive) rotation = 0f;
        String svDirection = isActive ? direction : null;


        // Size limits in dp, overridable in preferences (defaults 145 and 200), used below to pick
        // the square size of the compass.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // When the flag is off, the unlicensed layout is used and its tap goes to the license
        // recovery intent. The wallpaper background, visibility and tint steps below run only when
        // the flag is on.
        final boolean enabled = prefs.getBoolean("CompassWidgetLarge3", false);


        RemoteViews views;
        if (!enabled) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large3);
        }

        if (enabled) {
            // A missing blur bitmap leaves the layout's own background; a dark/light or tint color
            // of 0 means that overlay is skipped.
            Bitmap wallpaperBlur = WallpaperBlurHelper.loadBlurBitmap(
                    context, appWidgetId);
            if (wallpaperBlur != null) {
                BlurConfig blurCfg = BlurConfig.load(context);
                int dlColor = blurCfg.getDarkLightColor();
                if (dlColor != 0) {
                    // Canvas needs a mutable bitmap, so the color is drawn onto a mutable copy and
                    // the loaded bitmap itself is left unchanged.
                    Bitmap mutable = wallpaperBlur.copy(
                            wallpaperBlur.getConfig(), true);
                    Canvas c = new Canvas(mutable);
                    Paint p = WidgetHelpers.createColorPaint(dlColor);
                    // SRC_ATOP paints the color only where the blur already has pixels, keeping
                    // the bitmap's transparency and rounded edges intact.
                    p.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                    wallpaperBlur = mutable;
                }
                views.setImageViewBitmap(R.id.background_image,
                        wallpaperBlur);
                int tint = blurCfg.getTintColor();
                if (tint != 0) {
                    views.setInt(R.id.background_image,
                            "setColorFilter", tint);
                }

            }


            // Undoes showHintOnly, so a widget that showed the hint returns to the full compass
            // once the licensed layout is rebuilt.
            views.setViewVisibility(R.id.compass_hint_text, View.GONE);
            views.setViewVisibility(R.id.arrow1, View.VISIBLE);
            views.setViewVisibility(R.id.arrow2, View.VISIBLE);
            views.setViewVisibility(R.id.rotating_circle, View.VISIBLE);
            views.setViewVisibility(R.id.degree_text, View.VISIBLE);
            views.setViewVisibility(R.id.direction_text, View.VISIBLE);
        }

        int bgColor = prefs.getInt("widget_bg_color", defaultBgColor);

        // The dial turns by the negative heading: at 90 degrees it rotates -90, turning the
        // opposite way to the heading.
        views.setFloat(R.id.rotating_circle, "setRotation", -rotation);

        // Java's % keeps the sign of the dividend, so -30 % 360 is -30; adding 360 gives 330. A
        // heading of 725 becomes 5.
        float normalizedRotation = rotation % 360f;
        if (normalizedRotation < 0) normalizedRotation += 360f;

        String directionAbbreviation;

        // Eight 45-degree sectors centred on each direction, lower bound inclusive: 22.5 is NE,
        // 100 is E, and 340 wraps to N.
        if (normalizedRotation >= 337.5f || normalizedRotation < 22.5f) {
            directionAbbreviation = "N";
        } else if (normalizedRotation < 67.5f) {
            directionAbbreviation = "NE";
        } else if (normalizedRotation < 112.5f) {
            directionAbbreviation = "E";
        } else if (normalizedRotation < 157.5f) {
            directionAbbreviation = "SE";
        } else if (normalizedRotation < 202.5f) {
            directionAbbreviation = "S";
        } else if (normalizedRotation < 247.5f) {
            directionAbbreviation = "SW";
        } else if (normalizedRotation < 292.5f) {
            directionAbbreviation = "W";
        } else {
            directionAbbreviation = "NW";
        }

        // Shows the raw rounded heading, not the normalized one, so -30 renders as "NW -30°" and
        // 725 as "N 725°".
        String degreeText = directionAbbreviation + " " + Math.round(rotation) + "°";

        String directionText = "";

        // Uses the same sector bounds as the abbreviation above; if one set of bounds changes, the
        // other must change too or the two labels disagree.
        if (normalizedRotation >= 337.5f || normalizedRotation < 22.5f) {
            directionText = "North";
        } else if (normalizedRotation < 67.5f) {
            directionText = "NorthEast";
        } else if (normalizedRotation < 112.5f) {
            directionText = "East";
        } else if (normalizedRotation < 157.5f) {
            directionText = "SouthEast";
        } else if (normalizedRotation < 202.5f) {
            directionText = "South";
        } else if (normalizedRotation < 247.5f) {
            directionText = "SouthWest";
        } else if (normalizedRotation < 292.5f) {
            directionText = "West";
        } else {
            directionText = "NorthWest";
        }

        int mode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        boolean isMaterialYou = prefs
                .getBoolean("material_you", false);

        if (options != null) {
            int widthDp = WidgetSize.width(options);
            int heightDp = WidgetSize.height(options);
            // A short widget uses its width capped at the maximum; otherwise the smaller side is
            // used. With the defaults, 300x120 dp gives 120 < 145, so min(300, 200) = 200; 250x180
            // dp gives 180.
            float sizeDp = (heightDp < minHeightThreshold) ? Math.min(widthDp, maxWidthForScaling) : Math.min(widthDp, heightDp);

            // 13 percent of the compass size: 180 dp gives 23.4, stored in the cache key as 23.
            float degreeTextSize = sizeDp * 0.13f;

            views.setViewLayoutWidth(R.id.main_com, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.main_com, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rotating_circle, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rotating_circle, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.arrow, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.arrow, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            // Every margin and padding is a fraction of sizeDp, so the layout keeps its
            // proportions at any widget size; at 180 dp the arrow padding is 27.
            views.setViewLayoutMargin(R.id.degree_text, RemoteViews.MARGIN_START, sizeDp * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            int padding = (int) (sizeDp * 0.15f);
            views.setViewPadding(R.id.arrow, padding, padding, padding, padding);


            // Because the cache is shared, two widgets of different sizes updated in turn
            // invalidate each other's key and force a re-render each time.
            String degreeCacheKey = StringFormatter.appendWithSeparator(degreeText, "|") + Math.round(degreeTextSize);
            if (degreeBitmap == null || !degreeCacheKey.equals(lastDegreeKey)) {
                degreeBitmap = TextBitmapCreator.createTextBitmap(
                        context, degreeText, degreeTextSize,
                        64, Gravity.CENTER, false);
                lastDegreeKey = degreeCacheKey;
            }
            views.setImageViewBitmap(R.id.degree_text, degreeBitmap);


            // 7 percent of the compass size: 180 dp gives 12.6, keyed as 13.
            float directionTextSize = sizeDp * 0.07f;
            String directionCacheKey = StringFormatter.appendWithSeparator(directionText, "|") + Math.round(directionTextSize);
            if (directionBitmap == null || !directionCacheKey.equals(lastDirectionKey)) {
                directionBitmap = TextBitmapCreator.createTextBitmap(
                        context, directionText, directionTextSize,
                        64, 18, false);
                lastDirectionKey = directionCacheKey;
            }
            views.setImageViewBitmap(R.id.direction_text, directionBitmap);

            // The same 10 percent gap, 18 dp at 180, pushes the direction text down and the degree
            // text up from the centre.
            float verticalMargin = sizeDp * 0.1f;
            views.setViewLayoutMargin(R.id.direction_text,
                    RemoteViews.MARGIN_TOP, verticalMargin,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.degree_text,
                    RemoteViews.MARGIN_BOTTOM, verticalMargin,
                    TypedValue.COMPLEX_UNIT_DIP);

        }

        if (enabled) {

            // The color that setTintColorOnView applies to the degree text is reused below on the
            // other four parts, so all of them match.
            final int svColor = WidgetHelper.setTintColorOnView(
                    context, views, R.id.degree_text, "setColorFilter");
            views.setInt(R.id.direction_text, "setColorFilter", svColor);
            views.setInt(R.id.rotating_circle, "setColorFilter", svColor);
            views.setInt(R.id.arrow2, "setColorFilter", svColor);
            views.setInt(R.id.arrow1, "setColorFilter", svColor);
        }

        int mainBgBlue = context.getColor(com.renroza.liquidglass.widgets.R.color.bgBlue2);
        int mainWhite = context.getColor(com.renroza.liquidglass.widgets.R.color.bg);
        int mainRed = context.getColor(mode == Configuration.UI_MODE_NIGHT_YES ? com.renroza.liquidglass.widgets.R.color.red_dark : com.renroza.liquidglass.widgets.R.color.red_light);
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int widgetColor;
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean materialYou = appPrefs.getBoolean("material_you", false);
        if (isActive && "North".equals(svDirection)) {
            widgetColor = materialYou ? context.getColor(com.renroza.liquidglass.widgets.R.color.bgOn) : context.getColor(android.R.color.system_error_400);
        } else if (isActive) {
            widgetColor = materialYou ? context.getColor(com.renroza.liquidglass.widgets.R.color.bg) : (uiMode == Configuration.UI_MODE_NIGHT_YES ? context.getColor(com.renroza.liquidglass.widgets.R.color.bg_color_inverse_light) : context.getColor(com.renroza.liquidglass.widgets.R.color.bg_color_inverse_dark));
        } else {
            widgetColor = materialYou ? (uiMode == Configuration.UI_MODE_NIGHT_YES ? context.getColor(com.renroza.liquidglass.widgets.R.color.bg_color_3_dark_you) : context.getColor(com.renroza.liquidglass.widgets.R.color.bg_color_3_light_you)) : (uiMode == Configuration.UI_MODE_NIGHT_YES ? context.getColor(com.renroza.liquidglass.widgets.R.color.bg_color_3_dark) : context.getColor(com.renroza.liquidglass.widgets.R.color.bg_color_3_light));
        }

        // Launch / reconfigure intent
        Intent baseLaunch = WidgetHelper.setClickIntent(views, R.id.degree_text,
                PendingIntent.getBroadcast(context, appWidgetId,
                        WidgetHelper.createActionIntent(
                                context, CompassWidgetLarge3.class,
                                "com.demo.ioswidgets.TOGGLE_SERVICE",
                                AppWidgetManager.EXTRA_APPWIDGET_ID,
                                appWidgetId),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context, WidgetConfigureActivity.class);
        // baseLaunch comes back from setClickIntent, which also attaches the toggle broadcast to
        // the degree text. That broadcast uses the widget id as its request code, so each widget's
        // toggle stays distinct.
        baseLaunch.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        baseLaunch.putExtra("reconfigure", true);
        baseLaunch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Taps on the main area open reconfiguration, while taps on the degree text send the
        // toggle broadcast instead.
        views.setOnClickPendingIntent(R.id.main_com, WidgetTapIntents.getActivity(context, appWidgetId, baseLaunch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // Everything above only fills the RemoteViews; nothing reaches the home screen until this
        // push.
        WidgetCaptureUpdates.update(
                appWidgetManager, appWidgetId, views);
    }
}
