/*
 * Renders a large compass home-screen widget and switches a foreground compass service on or off
 * for each widget instance. The AppWidgetProvider callbacks and the toggle broadcast all redraw
 * through updateWidget, which builds RemoteViews from the heading, cached location text, the
 * blurred wallpaper and the widget's size. A per-widget boolean preference under PREFIX records
 * whether that instance is active, and hasActiveWidgets reads it to decide whether the service
 * should run. Static fields cache the last rendered state of each widget and the text bitmaps, so
 * they are shared by every instance and by every caller in the process.
 */
package com.renroza.liquidglass.widgets.componants.compass;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CompassLocationHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge5;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.WidgetHelper;
import unnamed.WidgetHintTask2;
import unnamed.SpinStepRunnable;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class CompassWidgetLarge5R extends AppWidgetProvider {
    /**
     * Broadcast action placed in the center-circle tap intent; onReceive matches it to flip the
     * widget's active flag.
     */
    private static final String TOGGLE_ACTION = "com.demo.ioswidgets.TOGGLE_SERVICE_LARGE5";
    /** Preference key prefix for the per-widget "compass active" flag. */
    private static final String PREFIX = "active_large5_";
    public static String statusText;
    public static boolean widgetEnabled = true;
    /** Per-widget cache of the last rendered (direction|coords|place|elev|scale). */
    public static final Map<Integer, String> lastStateByWidget = Collections.synchronizedMap(new HashMap<>());

    /** Cache keys for the degree/gps/location/elevation text bitmaps (rebuilt only when text or size changes). */
    public static String degreeKey, gpsKey, locKey, elevKey;
    /**
     * The four text bitmaps are held in static fields, not per widget, so two instances at
     * different sizes keep rebuilding each other's bitmap because the size is part of each key.
     */
    public static Bitmap degreeTextBitmap, gpsTextBitmap, locationTextBitmap, elevationTextBitmap;

    /** Shared helper: creates a PendingIntent to open WidgetConfigureActivity. */
    public static PendingIntent createConfigureIntent(int id, Context context) {
        // The intent carries the widget id under EXTRA_APPWIDGET_ID, so the activity knows which
        // instance to reconfigure.
        Intent configIntent = WidgetUtils.createWidgetIntent(id, context, WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The widget id is passed along with the intent, which keeps each instance's configure
        // intent apart from the others.
        return WidgetTapIntents.getActivity(context, id, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    // Helper method to get cardinal direction based on degrees
    public static String getCardinalDirection(float degrees) {
        // Only four bands of ±11 to 12 degrees get a label; any other heading, for example 45,
        // returns null. Every caller in this class passes 0, which gives "North".
        if (degrees >= 0 && degrees <= 11 || degrees >= 349 && degrees <= 360) {
            return "North";
        } else if (degrees >= 168 && degrees <= 192) {
            return "South";
        } else if (degrees >= 78 && degrees <= 102) {
            return "East";
        } else if (degrees >= 258 && degrees <= 282) {
            return "West";
        } else {
            return null;
        }
    }

    /**
     * Returns true as soon as one placed widget of this class has its active flag set; with no
     * placed widgets the loop never runs and the result is false.
     */
    public static boolean hasActiveWidgets(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(awm, context, CompassWidgetLarge5R.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int appWidgetId : ids) {
            if (WidgetHelper.getIndexedBoolean(PREFIX, appWidgetId, prefs, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each placed widget, and only while the "CompassWidgetLarge5R" preference is true, shows
     * either a blurred hint or the plain configure hint, depending on whether a screen position
     * and size were saved.
     */
    public static void updateAllWidgets(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, CompassWidgetLarge5R.class);
        if (ids == null) return;
        for (int appWidgetId : ids) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CompassWidgetLarge5R", false)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int left = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int top = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // A saved position needs left and top of at least 0 and a width and height that
                // are not at or below 0; anything else falls through to the configure hint.
                if (left >= 0 && top >= 0 && !(width <= 0) && !(height <= 0)) {
                    // Render the blurred hint on a background thread
                    HandlerThread thread = new HandlerThread("CompassLarge5RHintBlur-" + appWidgetId);
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintTask2(appContext, left, top, (int) width, (int) height, appWidgetId, thread, 1));
                } else {
                    // No known position/size yet: show the "tap to configure" hint
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.compass_widget_large5_r);
                    // Hides the compass body and shows only the hint text, which opens the
                    // configure screen when tapped.
                    views.setViewVisibility(R.id.main_cr, View.GONE);
                    views.setViewVisibility(R.id.compass_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.compass_hint_text, createConfigureIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }

    public static void startCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassServiceLarge5.class);
        try {
            // Failures are logged and swallowed, so callers such as onReceive and onUpdate
            // continue even when the service cannot start.
            SafeService.startForeground(context, serviceIntent);
            Log.d("CompassWidgetLarge5R", "CompassServiceLarge5 started.");
        } catch (Exception e) {
            Log.e("CompassWidgetLarge5R", "Failed to start CompassServiceLarge5.", e);
        }
    }

    public static void stopCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassServiceLarge5.class);
        context.stopService(serviceIntent);
        Log.d("CompassWidgetLarge5R", "CompassServiceLarge5 stopped.");
    }

    /**
     * Draws one widget instance. It returns early when the license preference is false or when
     * nothing visible has changed since the last draw. Otherwise it draws the full compass and
     * then starts an asynchronous location refresh with the raw degrees.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, float degrees, Bundle newOptions, String cardinalDirection, boolean bypassCache) {
        boolean isEnabled = WidgetHelper.getIndexedBoolean(PREFIX, appWidgetId,
                PreferenceManager.getDefaultSharedPreferences(context), false);

        // An inactive widget is drawn at 0 degrees, which keeps the dial upright and the label "0°
        // N" whatever heading was passed in.
        float shownDegrees = isEnabled ? degrees : 0;

        SharedPreferences prefs = WidgetHelper.getDefaultPrefsWithValues(context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200);

        // When this preference is false the compass is never drawn. Instead the widget shows the
        // material_you_for_2 layout, whose tap runs LicenseGate.recoveryIntent.
        boolean unlicensed = !prefs.getBoolean("CompassWidgetLarge5R", false);
        if (unlicensed) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
            return;
        }

        // Use degrees directly (no smoothing)
        // Determine cardinal label with margin
        String cardinal;
        // Java's % keeps the sign of the dividend, so the heading is normalized by hand. For
        // example, -10 % 360 is -10, and adding 360 gives 350, which is "N". 100 falls in [67.5,
        // 112.5) and gives "E", and 200 gives "S".
        float n = shownDegrees % 360;
        if (n < 0) n += 360;
        if (n >= 337.5f || n < 22.5f) {
            cardinal = "N";
        } else if (n < 67.5f) {
            cardinal = "NE";
        } else if (n < 112.5f) {
            cardinal = "E";
        } else if (n < 157.5f) {
            cardinal = "SE";
        } else if (n < 202.5f) {
            cardinal = "S";
        } else if (n < 247.5f) {
            cardinal = "SW";
        } else if (n < 292.5f) {
            cardinal = "W";
        } else cardinal = "NW";
        // The number shown is the rounded, unnormalized shownDegrees, while the label comes from
        // the normalized value n.
        String degreeText = Math.round(shownDegrees) + "\u00b0 " + cardinal;

        // Retrieve cached location info
        CompassLocationHelper.Snapshot info = CompassLocationHelper.readCached(context);


        // Build cache key AFTER cardinal is computed on this thread
        int minWidth = 0, minHeight = 0, calculatedSize = 0;
        // Without an options bundle the sizes stay 0, and the scaling block below, including every
        // text bitmap, is skipped.
        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Calculate your desired size
            calculatedSize = minHeight > 167 ? Math.min(minWidth, 178) : Math.min(minWidth, 164);
        }

        // Configured height of this widget, if any
        int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, CompassWidgetLarge5R.class.getName());

        // With a configured height of 150 dp, a size of 178 is clamped to 150, so the dial never
        // exceeds the fixed height.
        if (heightDp > 0 && calculatedSize > 0) {
            // Clamp calculated size to the configured height
            calculatedSize = Math.min(calculatedSize, heightDp);
        }

        // Every input that changes the output is in the key, so an identical key means the
        // RemoteViews would be the same and the redraw can be skipped.
        String cacheKey = degreeText + "|" + info.coordinates + "|" + info.place + "|" + info.elevation + "|" + calculatedSize + "|" + minWidth + "x" + minHeight + "|" + heightDp;
        // Every call in this class passes bypassCache true, so those calls always redraw, and they
        // still store the key for later calls that do not bypass.
        if (!bypassCache) {
            String last = lastStateByWidget.get(appWidgetId);
            if (cacheKey.equals(last)) {
                return;
            }
        }
        lastStateByWidget.put(appWidgetId, cacheKey);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large5_r);

        // Load blur bitmap using WallpaperBlurHelper for cross-launcher caching
        Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // If no blur bitmap is available, the background image, dimming and tint are all left at
        // the layout's defaults.
        if (blur != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int dimColor = cfg.getDarkLightColor();
            if (dimColor != 0) {
                // The dimming is drawn onto a mutable copy, so the bitmap returned by
                // WallpaperBlurHelper is not changed. SRC_ATOP paints the dim color only where the
                // blur already has pixels, so its alpha is kept.
                blur = blur.copy(blur.getConfig(), true);
                Canvas dimCanvas = new Canvas(blur);
                Paint dimPaint = WidgetHelpers.createColorPaint(dimColor);
                dimPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                dimCanvas.drawPaint(dimPaint);
            }
            remoteViews.setImageViewBitmap(R.id.background_image, blur);
            // Apply user-chosen tint color to the background
            int tintColor = cfg.getTintColor();
            if (tintColor != 0) {
                remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // These visibility calls undo the hint state set by updateAllWidgets, so the compass body
        // replaces the configure hint.
        remoteViews.setViewVisibility(R.id.compass_hint_text, View.GONE);
        remoteViews.setViewVisibility(R.id.main_cr, View.VISIBLE);
        if (heightDp > 0) {
            // User-configured height: force exact size so the widget stays constant
            remoteViews.setViewLayoutHeight(R.id.main_com, heightDp,
                    TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // No height configured: fill parent
            remoteViews.setViewLayoutHeight(R.id.main_com, ViewGroup.LayoutParams.MATCH_PARENT,
                    TypedValue.COMPLEX_UNIT_PX);
        }
        // The dial turns opposite to the heading, so its north mark keeps pointing north. At a
        // heading of 90 it is turned -90.
        remoteViews.setFloat(R.id.rotating_circle, "setRotation", -shownDegrees);

        // --- Dynamic Scaling Logic ---
        if (newOptions != null) {
            // Every size and margin below is a fraction of the one dial size. At 178 dp the degree
            // text gets a bottom margin of about 65.9 dp and the center circle is 71.2 dp wide.
            float circleD = (float) calculatedSize;
            float circleH = circleD;

            remoteViews.setViewLayoutWidth(R.id.rotating_circle, circleD, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.rotating_circle, circleH, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutWidth(R.id.arrow1, circleD, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.arrow1, circleH, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutWidth(R.id.arrow2, circleD, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.arrow2, circleH, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.degree_text, RemoteViews.MARGIN_BOTTOM, circleH * 0.37f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.degree_text, RemoteViews.MARGIN_END, circleH * 0.02f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.location_text, RemoteViews.MARGIN_TOP, circleH * 0.29f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.location_text, RemoteViews.MARGIN_END, circleH * 0.01f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.elevation_text, RemoteViews.MARGIN_TOP, circleH * 0.49f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.elevation_text, RemoteViews.MARGIN_END, circleH * 0.01f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.gps_text, RemoteViews.MARGIN_TOP, circleH * 0.075f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.gps_text, RemoteViews.MARGIN_END, circleH * 0.01f, TypedValue.COMPLEX_UNIT_DIP);

            float centerCircleD = circleD * 0.4f;
            float centerCircleH = circleH * 0.4f;
            remoteViews.setViewLayoutWidth(R.id.rotating_circle2, centerCircleD, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.rotating_circle2, centerCircleH, TypedValue.COMPLEX_UNIT_DIP);

            // Truncated to whole pixels; at 178 the padding is (int) 26.7 = 26.
            int iconPadding = (int) (circleH * 0.15f); // 15% of the circle size
            remoteViews.setViewPadding(R.id.arrow2, iconPadding, iconPadding, iconPadding, iconPadding);

            // Set degree text using cached bitmap
            float dynamicFontSizeDeg = circleH * 0.175f;
            // The font size is rounded in the key, so small size changes reuse the bitmap. At 178
            // the degree font is 31.15, giving key suffix 31.
            String degKey = degreeText + "|" + Math.round(dynamicFontSizeDeg);
            if (degreeTextBitmap == null || !degKey.equals(degreeKey)) {
                // The bitmap is rebuilt only when no bitmap exists yet or when the text or rounded
                // size differs from the last build.
                degreeTextBitmap = TextBitmapCreator.createTextBitmap(context, degreeText, dynamicFontSizeDeg, 64, 17, false);
                degreeKey = degKey;
            }
            remoteViews.setImageViewBitmap(R.id.degree_text, degreeTextBitmap);

            // Set gps text using cached bitmap
            float dynamicFontSizeGps = circleH * 0.061f;
            String gpsKeyNew = info.coordinates + "|" + Math.round(dynamicFontSizeGps);
            if (gpsTextBitmap == null || !gpsKeyNew.equals(gpsKey)) {
                // Coordinates are drawn with TextBitmapCreatorL, which takes one extra argument,
                // 0.02f, that the other three text bitmaps do not pass.
                gpsTextBitmap = TextBitmapCreatorL.createTextBitmap(context, info.coordinates, dynamicFontSizeGps, 64, 17, false, 0.02f);
                gpsKey = gpsKeyNew;
            }
            remoteViews.setImageViewBitmap(R.id.gps_text, gpsTextBitmap);

            // Set location_text using cached bitmap
            float dynamicFontSizeElevation = circleH * 0.06f;
            // The place and elevation bitmaps use the same font size, circleH * 0.06, which is
            // about 10.7 at 178 and appears in both keys as 11.
            String locKeyNew = info.place + "|" + Math.round(dynamicFontSizeElevation);
            if (locationTextBitmap == null || !locKeyNew.equals(locKey)) {
                locationTextBitmap = TextBitmapCreator.createTextBitmap(context, info.place, dynamicFontSizeElevation, 67, 18, false);
                locKey = locKeyNew;
            }
            remoteViews.setImageViewBitmap(R.id.location_text, locationTextBitmap);

            // Set elevation_text using cached bitmap (same size as location)
            String elevKeyNew = info.elevation + "|" + Math.round(dynamicFontSizeElevation);
            if (elevationTextBitmap == null || !elevKeyNew.equals(elevKey)) {
                elevationTextBitmap = TextBitmapCreator.createTextBitmap(context, info.elevation, dynamicFontSizeElevation, 67, 18, false);
                elevKey = elevKeyNew;
            }
            remoteViews.setImageViewBitmap(R.id.elevation_text, elevationTextBitmap);
        }
        // --- End of Dynamic Scaling Logic ---

        // Apply tint color to all views (text, arrows, center line)
        int effectiveTint = WidgetHelper.setTintColorOnView(context, remoteViews, R.id.degree_text, "setColorFilter");
        remoteViews.setInt(R.id.gps_text, "setColorFilter", effectiveTint);
        remoteViews.setInt(R.id.location_text, "setColorFilter", effectiveTint);
        remoteViews.setInt(R.id.elevation_text, "setColorFilter", effectiveTint);
        remoteViews.setInt(R.id.rotating_circle, "setColorFilter", effectiveTint);
        remoteViews.setInt(R.id.arrow2, "setColorFilter", effectiveTint);
        remoteViews.setInt(R.id.arrow1, "setColorFilter", effectiveTint);
        remoteViews.setInt(R.id.center_line, "setColorFilter", effectiveTint);

        // Tapping the center circle toggles the compass service for this widget
        remoteViews.setOnClickPendingIntent(R.id.rotating_circle2,
                PendingIntent.getBroadcast(context, appWidgetId,
                        WidgetHelper.createActionIntent(context, CompassWidgetLarge5R.class, TOGGLE_ACTION,
                                AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // A tap anywhere else on the compass body opens the configure screen for this widget.
        remoteViews.setOnClickPendingIntent(R.id.main_com, createConfigureIntent(appWidgetId, context));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);

        // Refresh location info asynchronously
        CompassLocationHelper.refreshAsync(context, new SpinStepRunnable(context, appWidgetId, degrees, cardinalDirection));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Broadcasts other than the toggle are handled only by the superclass call above.
        if (TOGGLE_ACTION.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                boolean isEnabled = !WidgetHelper.getIndexedBoolean(PREFIX, appWidgetId, PreferenceManager.getDefaultSharedPreferences(context), false);
                // apply() updates the in-memory preferences at once, so updateWidget and
                // hasActiveWidgets on the next lines already see the new flag.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFIX + appWidgetId, isEnabled).apply();
                // Redraws at 0 degrees and bypasses the cache, so the toggled state shows at once
                // even if the key would match.
                updateWidget(context, appWidgetManager, appWidgetId, 0, appWidgetManager.getAppWidgetOptions(appWidgetId), getCardinalDirection(0), true);
                // The service keeps running while any instance is active and is stopped once none
                // are.
                if (hasActiveWidgets(context)) {
                    startCompassService(context);
                } else {
                    stopCompassService(context);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The theme checker service is started before the redraw loop.
        ServiceHelper.startServiceIfNotStarted(context, CompassWidgetLarge5R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Each widget starts at 0 degrees; a live heading comes only through other callers of
            // updateWidget.
            updateWidget(context, appWidgetManager, appWidgetId, 0, options, getCardinalDirection(0), true);
        }
        if (hasActiveWidgets(context)) {
            startCompassService(context);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Shared cleanup runs first, and the class-specific state is cleared after it.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int appWidgetId : appWidgetIds) {
            // Removing the flag and the cached key means a reused id starts out inactive and gets
            // a full redraw.
            editor.remove(PREFIX + appWidgetId);
            lastStateByWidget.remove(appWidgetId);
        }
        // The removals are applied before hasActiveWidgets reads the preferences, so deleted
        // instances no longer count as active.
        editor.apply();
        if (!hasActiveWidgets(context)) {
            stopCompassService(context);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is redrawn with the new size options right away, before the resize is
        // scheduled.
        updateWidget(context, appWidgetManager, appWidgetId, 0, newOptions, getCardinalDirection(0), true);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Stops the compass service whatever the active flags say.
        stopCompassService(context);
    }
}
