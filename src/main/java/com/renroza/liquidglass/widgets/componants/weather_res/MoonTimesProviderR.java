/*
 * Renders a home-screen widget that shows moonrise and moonset times for a configured location
 * over a blurred wallpaper background. Every refresh path (system update, resize, hourly alarm,
 * location broadcast) goes through updateWidget. It builds base views with loadViews, sizes and
 * places text bitmaps, overlays cached astronomy data when that cache is still current, pushes a
 * placeholder state and then queues a network request. updateWithAstronomyData renders a parsed
 * response and writes per-widget cache keys that applyCachedAstroTimes reads back, so those key
 * names must stay in sync. A premium flag in default preferences is checked on each render path,
 * and without it only an unlicensed layout is pushed.
 */
package com.renroza.liquidglass.widgets.componants.weather_res;

import android.app.AlarmManager;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherAstronomyPolicy;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.ResultUtils;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetUpdateCallback;

/**
 * Lifecycle callbacks hold no instance state and only forward to the static methods, so other
 * components can also call those methods directly with a Context and widget ID.
 */
public class MoonTimesProviderR extends AppWidgetProvider {
    private static final String TAG = "MoonTimesProviderR";

    /**
     * The same action string builds the alarm intent in onUpdate, is matched in onReceive and
     * rebuilds the intent cancelled in onDeleted. Changing it in one place would leave an alarm
     * that can no longer be matched or cancelled.
     */
    private static final String ACTION_MOONTIMES_WIDGET_UPDATE =
            "com.renroza.liquidglass.widgets.MOONTIMES_WIDGET_UPDATE";

    /**
     * Ordered glyph steps indexed by updateMoonProgress as round(progress × (length − 1)). With 17
     * entries, progress 0 picks the first, 1 picks the last and 0.5 picks index 8. Adding or
     * removing entries changes the step count without any other edit, because only the array
     * length is used.
     */
    public static final int[] moonPhaseIcons = {
            R.drawable.sun_time_pro_1,
            R.drawable.sun_time_pro_2,
            R.drawable.sun_time_pro_3,
            R.drawable.sun_time_pro_4,
            R.drawable.sun_time_pro_5,
            R.drawable.sun_time_pro_6,
            R.drawable.sun_time_pro_7,
            R.drawable.sun_time_pro_8,
            R.drawable.sun_time_pro_9,
            R.drawable.sun_time_pro_10,
            R.drawable.sun_time_pro_11,
            R.drawable.sun_time_pro_12,
            R.drawable.sun_time_pro_13,
            R.drawable.sun_time_pro_14,
            R.drawable.sun_time_pro_15,
            R.drawable.sun_time_pro_16,
            R.drawable.sun_time_pro_17
    };

    /**
     * Chooses the single dimension (dp) that drives scaling. Short widgets use width capped at
     * maxWForScaling, and others use the smaller side. Example with threshold 145 and cap 200:
     * 300×120 gives min(300, 200) = 200, while 300×180 gives min(300, 180) = 180.
     */
    public static int effectiveSize(int minHThreshold, int maxWForScaling, Bundle options) {
        int currentWidth = WidgetSize.width(options);
        int currentHeight = WidgetSize.height(options);
        int sizeForScaling;
        // Comparing against the height threshold keeps a wide, very short widget from scaling to
        // its full width.
        if (currentHeight < minHThreshold) {
            sizeForScaling = Math.min(currentWidth, maxWForScaling);
            Log.d(TAG, "Height too small - using capped width for scaling: " + sizeForScaling);
        } else {
            sizeForScaling = Math.min(currentWidth, currentHeight);
            Log.d(TAG, "Using standard smaller dimension: " + sizeForScaling);
        }
        return sizeForScaling;
    }

    /**
     * Builds the base RemoteViews shared by every render path. The premium flag is read under the
     * key "MoonTimesProviderR", and the three update methods read the same key again to decide
     * whether to push these views unchanged. The licensed layout gets the per-widget blurred
     * wallpaper, an optional overlay and tint, and a single text color applied to every text image
     * and drawn element.
     */
    public static RemoteViews loadViews(int appWidgetId, Context context) {
        // License check
        boolean hasPremium = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("MoonTimesProviderR", false);

        // Without the flag, only the unlicensed layout is returned, with a tap that launches the
        // license recovery intent. No blur or colors are applied.
        if (!hasPremium)
        {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.moon_times_provider_r);
        // Apply the blurred wallpaper background
        try {
            // The blurred bitmap is per widget ID. A null result leaves the background untouched,
            // and any exception is logged further down so the rest of the layout still renders.
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                // Composite dark/light overlay color on top of real blur pixels
                BlurConfig config = BlurConfig.load(context);
                int overlayColor = config.getDarkLightColor();
                if (overlayColor != Color.TRANSPARENT) {
                    // Bitmap.copy with mutable=true gives a new bitmap that a Canvas can draw
                    // into, so the overlay never touches the bitmap the helper returned.
                    blurred = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas = new Canvas(blurred);
                    Paint paint = new Paint();
                    paint.setColor(overlayColor);
                    // IMPORTANT: Use SRC_ATOP to apply color ONLY to non-transparent pixels
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                // Set bitmap FIRST, then apply tint as overlay on top of the blur
                views.setImageViewBitmap(R.id.background_image, blurred);
                // The tint is not baked into the pixels; it becomes a color filter on the
                // ImageView on top of the composited bitmap.
                int tint = config.getTintColor();
                if (tint != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
        } catch (Exception e) {
            // Blur failures are swallowed on purpose, so the text and color steps below still run
            // and the widget shows without a background image.
            Log.e(TAG, "applyBlur failed: " + e.getMessage(), e);
        }

        // Apply dynamic text color
        int textColor = WidgetHelper.setTintColorOnView(context, views, R.id.day_period_text, "setColorFilter");
        // These views are ImageViews holding text rendered as bitmaps, so color is applied with
        // setColorFilter rather than a text color. The value returned for day_period_text is
        // reused so that all labels match.
        views.setInt(R.id.moonrise_text, "setColorFilter", textColor);
        views.setInt(R.id.moonset_text, "setColorFilter", textColor);
        views.setInt(R.id.moonrise_time1, "setColorFilter", textColor);
        views.setInt(R.id.moonset_time1, "setColorFilter", textColor);

        // Apply text color to visual elements
        views.setInt(R.id.center_line, "setColorFilter", textColor);
        // The moon glyph is tinted too, so the phase drawables take the same color as the text.
        views.setInt(R.id.moon_progress, "setColorFilter", textColor);
        return views;
    }

    /**
     * A resize schedules the configure activity's resize work and then re-renders right away with
     * the new options, so sizes and margins follow the new bounds before that scheduled work runs.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);
        Log.d(TAG, "Widget resized: " + appWidgetId + " - Width: " + width + ", Height: " + height);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service only if it is not already running, so repeated updates do not
        // start it again.
        ServiceHelper.startServiceIfNotStarted(context, MoonTimesProviderR.class, ThemeCheckerService.class);

        // Each instance is rendered with its own options bundle, because sizing depends on that
        // instance's bounds.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // Schedule periodic updates (every hour)
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm intent is addressed to this provider with the custom action, so it arrives in
        // onReceive's switch.
        Intent alarmIntent = StringFormatter.createActionIntent(context, MoonTimesProviderR.class, ACTION_MOONTIMES_WIDGET_UPDATE);
        // Request code 0 plus FLAG_UPDATE_CURRENT means each onUpdate yields the same
        // PendingIntent identity, so the alarm below replaces the earlier one instead of adding
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME is the non-wakeup clock: a sleeping device gets the update when it next
        // wakes. The first run is one hour from now, and later runs follow every hour.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts (update, deleted, options
        // changed) to the overrides above. That is why the matching branch below is empty and only
        // custom actions are handled here.
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // A standard update broadcast that carries IDs is left to onUpdate. Any other intent,
        // including an update broadcast without IDs, falls through to the action switch.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) {
            // Handled by super.onReceive(), which calls onUpdate.
        } else {
            String action = intent.getAction();
            Log.d(TAG, "Received action: " + action);
            // Intents without an action, such as an explicit broadcast with only extras, are
            // ignored.
            if (action == null) return;

            switch (action) {
                // The hourly alarm re-renders every instance of this provider, looking each one's
                // options up fresh.
                case ACTION_MOONTIMES_WIDGET_UPDATE:
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MoonTimesProviderR.class);
                    Log.d(TAG, "Updating all widgets from periodic update: " + Arrays.toString(ids));
                    for (int id : ids) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        updateWidget(context, appWidgetManager, id, options);
                    }
                    break;

                // Both location actions are handled alike. The broadcast must name the affected
                // widget IDs, because only those instances are re-rendered.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                    int[] appWidgetIdsFromLoc = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    // A location broadcast without IDs updates nothing and is only logged as an
                    // error.
                    if (appWidgetIdsFromLoc != null && appWidgetIdsFromLoc.length > 0) {
                        Log.d(TAG, "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(appWidgetIdsFromLoc));
                        AppWidgetManager appWidgetManagerFromLoc = AppWidgetManager.getInstance(context);
                        for (int id : appWidgetIdsFromLoc) {
                            Bundle options = appWidgetManagerFromLoc.getAppWidgetOptions(id);
                            updateWidget(context, appWidgetManagerFromLoc, id, options);
                        }
                    } else {
                        Log.e(TAG, "No widget IDs found in LOCATION_UPDATED broadcast");
                    }
                    break;
            }
        }
    }

    /**
     * Runs per-widget cleanup first. Once no instances remain, it cancels the hourly alarm so the
     * provider stops waking on it.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Cleanup runs before super.onDeleted so the shared helper sees the deleted IDs first.
        WidgetCleanup.onDeleted(context, appWidgetIds);

        super.onDeleted(context, appWidgetIds);
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, MoonTimesProviderR.class);
        // The PendingIntent is rebuilt with the same class, action, request code and flags as in
        // onUpdate. AlarmManager only cancels a matching PendingIntent, so any difference would
        // leave the alarm running.
        if (ids.length == 0) {
            // Cancel alarm if no more widgets
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    StringFormatter.createActionIntent(context, MoonTimesProviderR.class, ACTION_MOONTIMES_WIDGET_UPDATE),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Makes the whole widget open the configure activity in reconfigure mode for this widget ID.
     * The weather-app intent and its label travel as extras, for that activity to offer as the
     * single-tap action.
     */
    public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, MoonTimesProviderR.class);
        Intent configureIntent = WidgetUtils.createIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The "reconfigure" extra tells the configure activity it was opened from an existing
        // widget rather than a new placement.
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", weatherIntent);
        configureIntent.putExtra("action_label", "Open Weather App");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The widget ID is passed to WidgetTapIntents.getActivity, so each instance gets its own
        // PendingIntent and its own extras.
        PendingIntent configurePendingIntent = WidgetTapIntents.getActivity(
                context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_container, configurePendingIntent);
    }

    /**
     * Rendering happens in order: base views, license gate, tap intent, size-dependent layout with
     * placeholder times, a cached astronomy overlay when current, an immediate push, then a
     * network request for fresh data. The placeholder push makes the widget show its layout at
     * once while the request is in flight.
     */
    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final Bundle options) {
        // Initial loading state
        RemoteViews views = loadViews(appWidgetId, context);

        // License check
        boolean hasPremium = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("MoonTimesProviderR", false);

        // Unlicensed widgets get the base unlicensed views and no network request is made.
        if (!hasPremium)
        {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // Load configurable thresholds from SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Scaling thresholds come from default preferences, with 145 dp as the height below which
        // width is capped and 200 dp as that cap. They feed effectiveSize.
        int minHThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // The tap intent is bound before sizing, so it is present even when options is null and
        // all sizing is skipped.
        bindTapIntent(context, views, appWidgetId);

        // Handle resizing if options provided
        if (options != null) {
            // Without an options bundle, no sizes or margins are set and the layout's own
            // dimensions are used. The push and fetch below still happen.
            int sizeForScaling = effectiveSize(minHThreshold, maxWForScaling, options);

            int maxHeight = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.widget_container, MoonTimesProviderR.class);

            // maxHeight comes from the responsive-height helper, which also applies it to the
            // container. The effective size is the smaller of the scaling size and that height,
            // for example 200 and 170 give 170, while a non-positive maxHeight keeps the scaling
            // size.
            float scaleFactor = ResultUtils.scaleFactor(sizeForScaling, maxHeight);

            // Effective square size: fit smallest dimension
            int effectiveSize = maxHeight > 0 ? Math.min(sizeForScaling, maxHeight) : sizeForScaling;

            // Set visual element sizes based on effective size
            views.setViewLayoutWidth(R.id.center_line, effectiveSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.center_line, effectiveSize, TypedValue.COMPLEX_UNIT_DIP);

            // Set up moonrise and moonset labels
            float labelFontSize = effectiveSize * 0.058f;
            // Label fonts are 5.8% of the effective size, for example 170 dp gives about 9.9.
            String moonriseLabel = "Moonrise";
            Bitmap moonriseBitmap = TextBitmapCreator.createTextBitmap(context, moonriseLabel, labelFontSize, 64, 18, false);
            views.setImageViewBitmap(R.id.moonrise_text, ResultUtils.scaleBitmap(moonriseBitmap, scaleFactor));
            // The moonset label is set through setScaledBitmapMargin, whose return value becomes
            // both the labels' bottom margin and the font size for the placeholder times below.
            String moonsetLabel = "Moonset";
            Bitmap moonsetBitmap = TextBitmapCreator.createTextBitmap(context, moonsetLabel, labelFontSize, 64, 18, false);
            // Apply moonset separately with its own margin responsively
            float currentMoonsetRightMargin = WidgetUtils.setScaledBitmapMargin(
                    moonsetBitmap,
                    scaleFactor,
                    views,
                    R.id.moonset_text,
                    effectiveSize,
                    0.07f
            );

            // Set initial placeholder times, sized from the moonset label margin
            String placeholderTime = "--:-- --";
            // The placeholder time font is tied to the label margin value, so the placeholder text
            // grows with the widget like everything else.
            float timeFontSize = currentMoonsetRightMargin;
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, placeholderTime, timeFontSize, 15, 17, false);
            views.setImageViewBitmap(R.id.moonrise_time1, ResultUtils.scaleBitmap(timeBitmap, scaleFactor));
            // moonset_time1 gets its own placeholder bitmap, passed through setScaledBitmapMargin,
            // while moonrise_time1 keeps the first one.
            timeBitmap = TextBitmapCreator.createTextBitmap(context, placeholderTime, timeFontSize, 15, 17, false);
            // The returned value becomes the bottom margin of both time views, keeping them on one
            // baseline.
            float currentMoonriseRightMargin = WidgetUtils.setScaledBitmapMargin(
                    timeBitmap,
                    scaleFactor,
                    views,
                    R.id.moonset_time1,
                    effectiveSize,
                    0.145f
            );

            // The side inset is 7.5% of the effective size, for example 170 dp gives 12.75 dp. It
            // mirrors the moonrise views on the start edge and the moonset views on the end edge.
            float sunriseRigthMargin = 0.075f * effectiveSize;

            // Bottom and start margins for the moonrise time
            views.setViewLayoutMargin(R.id.moonrise_time1, RemoteViews.MARGIN_BOTTOM, currentMoonriseRightMargin, TypedValue.COMPLEX_UNIT_DIP);
            // Only moonrise views get start margins and only moonset views get end margins, so the
            // two columns sit symmetrically at the widget's edges.
            views.setViewLayoutMargin(R.id.moonrise_time1, RemoteViews.MARGIN_START, sunriseRigthMargin, TypedValue.COMPLEX_UNIT_DIP);

            // Margins for labels
            views.setViewLayoutMargin(R.id.moonrise_text, RemoteViews.MARGIN_BOTTOM, currentMoonsetRightMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonrise_text, RemoteViews.MARGIN_START, sunriseRigthMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonset_text, RemoteViews.MARGIN_BOTTOM, currentMoonsetRightMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonset_text, RemoteViews.MARGIN_END, sunriseRigthMargin, TypedValue.COMPLEX_UNIT_DIP);

            // Bottom and end margins for the moonset time
            views.setViewLayoutMargin(R.id.moonset_time1, RemoteViews.MARGIN_BOTTOM, currentMoonriseRightMargin, TypedValue.COMPLEX_UNIT_DIP);
            // After these margins, the cached overlay can set the day period and the moon glyph
            // before the placeholder state is pushed.
            views.setViewLayoutMargin(R.id.moonset_time1, RemoteViews.MARGIN_END, sunriseRigthMargin, TypedValue.COMPLEX_UNIT_DIP);

            // Load astronomy data when cache matches this widget config and is still current.
            applyCachedAstroTimes(context, views, appWidgetId, effectiveSize, scaleFactor);
        }

        // Push the initial state and log it
        MiscUtils.finishAndLog(
                WidgetUtils.updateAndStartMessage(appWidgetManager, appWidgetId, views, "Loading widget ", appWidgetId),
                " with initial state", TAG);

        // The query location is per widget, falling back to the app's default weather location
        // when none is saved.
        String location = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE)
                .getString(StringFormatter.withSuffix("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));
        // The same location string is also passed to both callbacks, so the response can be tied
        // back to the query it came from.
        Log.d(TAG, "Fetching weather data for location: " + location);
        Uri.encode(location);
        // The request URL is built from the raw location string.
        String url = WeatherProxy.astronomyUrl(location);

        // GET request; 16 handles the response, 17 the error
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                context,
                0,
                url,
                null,
                new WidgetUpdateCallback(appWidgetId, 16, appWidgetManager, context, location),
                new WidgetUpdateCallback(appWidgetId, 17, appWidgetManager, context, location)
        ));
    }

    /**
     * Renders a failure state. The layout matches updateWidget, but both time slots read "Error".
     * Cached astronomy data is still overlaid when current, so the day period and moon glyph can
     * appear even when the fetch failed.
     */
    public static void updateWithError(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = loadViews(appWidgetId, context);

        // License check
        boolean hasPremium = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("MoonTimesProviderR", false);

        // Same license gate as the other render paths, so an unlicensed widget never shows the
        // error layout.
        if (!hasPremium)
        {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // The tap intent stays bound on error, so the user can still reach the configure screen.
        bindTapIntent(context, views, appWidgetId);

        // Sizing is skipped without options, and the base views are pushed as they are.
        if (options != null) {
            int sizeForScaling = effectiveSize(minHThreshold, maxWForScaling, options);
            int maxHeight = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.widget_container, MoonTimesProviderR.class);
            float scaleFactor = ResultUtils.scaleFactor(sizeForScaling, maxHeight);
            int effectiveSize = maxHeight > 0 ? Math.min(sizeForScaling, maxHeight) : sizeForScaling;

            views.setViewLayoutWidth(R.id.center_line, effectiveSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.center_line, effectiveSize, TypedValue.COMPLEX_UNIT_DIP);

            // Label sizing repeats updateWidget so the layout does not jump between the loading
            // and error states.
            float labelFontSize = effectiveSize * 0.058f;
            Bitmap moonriseBitmap = TextBitmapCreator.createTextBitmap(context, "Moonrise", labelFontSize, 64, 18, false);
            views.setImageViewBitmap(R.id.moonrise_text, ResultUtils.scaleBitmap(moonriseBitmap, scaleFactor));
            Bitmap moonsetBitmap = TextBitmapCreator.createTextBitmap(context, "Moonset", labelFontSize, 64, 18, false);
            // The margin value returned for the moonset label also sets the font size of both
            // "Error" texts.
            float moonsetMargin = WidgetUtils.setScaledBitmapMargin(
                    moonsetBitmap,
                    scaleFactor,
                    views,
                    R.id.moonset_text,
                    effectiveSize,
                    0.07f
            );

            // Error text in place of both times
            Bitmap moonriseErrorBitmap = TextBitmapCreator.createTextBitmap(context, "Error", moonsetMargin, 15, 17, false);
            // Both error bitmaps are scaled by the same factor as the labels.
            views.setImageViewBitmap(R.id.moonrise_time1, ResultUtils.scaleBitmap(moonriseErrorBitmap, scaleFactor));
            Bitmap moonsetErrorBitmap = TextBitmapCreator.createTextBitmap(context, "Error", moonsetMargin, 15, 17, false);
            views.setImageViewBitmap(R.id.moonset_time1, ResultUtils.scaleBitmap(moonsetErrorBitmap, scaleFactor));

            // Overlaying cache before the margins are set is harmless, because the overlay only
            // touches day_period_text and moon_progress.
            applyCachedAstroTimes(context, views, appWidgetId, effectiveSize, scaleFactor);

            // Here the time bottom margin is fixed at 14.5% of the effective size, for example 170
            // dp gives 24.65 dp, matching updateWithAstronomyData rather than the value
            // setScaledBitmapMargin would return.
            float timeBottomMargin = 0.145f * effectiveSize;
            views.setViewLayoutMargin(R.id.moonrise_time1, RemoteViews.MARGIN_BOTTOM, timeBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            float sideMargin = effectiveSize * 0.075f;
            views.setViewLayoutMargin(R.id.moonrise_time1, RemoteViews.MARGIN_START, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonrise_text, RemoteViews.MARGIN_BOTTOM, moonsetMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonrise_text, RemoteViews.MARGIN_START, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonset_text, RemoteViews.MARGIN_BOTTOM, moonsetMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonset_text, RemoteViews.MARGIN_END, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonset_time1, RemoteViews.MARGIN_BOTTOM, timeBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonset_time1, RemoteViews.MARGIN_END, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Pushes the error views for this widget ID and logs the result.
        WidgetUtils.finishAndLog(
                WidgetUtils.updateAndStartMessage(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId),
                " updated with error state", TAG);
    }

    /**
     * Renders a successful response. It needs forecast.forecastday[0] with an astro object and a
     * date, plus a location object. Astro times are read with opt and normalised by
     * WeatherAstronomyPolicy.eventTime. The raw times, date, timezone and queried location are
     * cached, then the moon glyph, time texts and day period are drawn.
     */
    public static void updateWithAstronomyData(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                               JSONObject response, Bundle options) {
        // Any JSONException from a missing key or wrong type falls through to updateWithError with
        // the same options.
        try {
            RemoteViews views = loadViews(appWidgetId, context);

            // License check
            boolean hasPremium = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("MoonTimesProviderR", false);

            if (!hasPremium)
            {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            // Only the first forecast day is used. getJSONObject and getJSONArray throw when the
            // path is missing, which sends rendering to the error state.
            JSONObject forecastDay = response.getJSONObject("forecast").getJSONArray("forecastday").getJSONObject(0);
            JSONObject astro = forecastDay.getJSONObject("astro");
            // opt does not throw for a missing event, so a day without a moonrise or moonset still
            // renders. The later parsers treat unparseable values as absent.
            String moonriseRaw = WeatherAstronomyPolicy.eventTime(astro.opt("moonrise"));
            String moonsetRaw = WeatherAstronomyPolicy.eventTime(astro.opt("moonset"));
            String sunriseRaw = WeatherAstronomyPolicy.eventTime(astro.opt("sunrise"));
            String sunsetRaw = WeatherAstronomyPolicy.eventTime(astro.opt("sunset"));
            // tz_id and localtime are optional, so minutesOfDay can fall back to the timezone or
            // the device clock.
            JSONObject location = response.getJSONObject("location");
            String timeZoneId = location.optString("tz_id", null);
            // Location-local minutes drive both the moon glyph and the day period, so the widget
            // reflects the queried place rather than the device's zone.
            int localTimeMinutes = minutesOfDay(location.optString("localtime", null), timeZoneId);

            // Cache the raw times for later renders of the same location and date
            context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE).edit()
                    .putString("astro_query" + appWidgetId,
                            context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE)
                                    .getString("location" + appWidgetId, WeatherIntentHelp.getDefaultWeatherLocation(context)))
                    .putString("astro_date" + appWidgetId, forecastDay.getString("date"))
                    .putString("moonrise_raw" + appWidgetId, moonriseRaw)
                    .putString("moonset_raw" + appWidgetId, moonsetRaw)
                    .putString("moon_widget_sunrise_raw" + appWidgetId, sunriseRaw)
                    .putString("moon_widget_sunset_raw" + appWidgetId, sunsetRaw)
                    .putString("moon_widget_timezone" + appWidgetId, timeZoneId)
                    .apply();

            // The moon glyph is updated even when options is null. Parsing failures yield -1,
            // which hides the glyph.
            updateMoonProgress(views, localTimeMinutes, parseMinutes(moonriseRaw), parseMinutes(moonsetRaw));
            // The 12- or 24-hour choice comes from default preferences and affects only the
            // displayed times, not the cached raw values.
            boolean use24Hour = prefs.getBoolean("enable_24_hour_clock", false);
            String moonriseTime = formatTime(moonriseRaw, use24Hour);
            String moonsetTime = formatTime(moonsetRaw, use24Hour);

            // All sizing below needs options. Without it, only the glyph is updated and the day
            // period is not redrawn.
            if (options != null) {
                int sizeForScaling = effectiveSize(minHThreshold, maxWForScaling, options);
                // The height comes from the stored responsive height for this widget and provider
                // class, and is then applied to the container explicitly.
                int maxHeight = ResponsiveHeights.heightDp(context, appWidgetId, MoonTimesProviderR.class.getName());
                ResultUtils.applyHeight(views, R.id.widget_container, maxHeight);
                float scaleFactor = ResultUtils.scaleFactor(sizeForScaling, maxHeight);
                int effectiveSize = maxHeight > 0 ? Math.min(sizeForScaling, maxHeight) : sizeForScaling;

                views.setViewLayoutWidth(R.id.center_line, effectiveSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.center_line, effectiveSize, TypedValue.COMPLEX_UNIT_DIP);

                float labelFontSize = 0.058f * effectiveSize;
                Bitmap moonriseBitmap = TextBitmapCreator.createTextBitmap(context, "Moonrise", labelFontSize, 64, 18, false);
                views.setImageViewBitmap(R.id.moonrise_text, ResultUtils.scaleBitmap(moonriseBitmap, scaleFactor));
                Bitmap moonsetBitmap = TextBitmapCreator.createTextBitmap(context, "Moonset", labelFontSize, 64, 18, false);
                views.setImageViewBitmap(R.id.moonset_text, ResultUtils.scaleBitmap(moonsetBitmap, scaleFactor));

                // Real times use 7.1% of the effective size as font size, for example 170 dp gives
                // about 12.1, rather than the label-margin value used for placeholders.
                float timeFontSize = effectiveSize * 0.071f;
                Bitmap moonriseTimeBitmap = TextBitmapCreator.createTextBitmap(context, moonriseTime, timeFontSize, 64, 17, false);
                views.setImageViewBitmap(R.id.moonrise_time1, ResultUtils.scaleBitmap(moonriseTimeBitmap, scaleFactor));
                Bitmap moonsetTimeBitmap = TextBitmapCreator.createTextBitmap(context, moonsetTime, timeFontSize, 64, 17, false);
                views.setImageViewBitmap(R.id.moonset_time1, ResultUtils.scaleBitmap(moonsetTimeBitmap, scaleFactor));

                // Sunrise and sunset feed only the day-period label. A value of -1 from parsing
                // selects its fixed-hour fallback.
                int sunriseMinutes = parseMinutes(sunriseRaw);
                int sunsetMinutes = parseMinutes(sunsetRaw);
                updateDayPeriod(context, views, effectiveSize, scaleFactor, localTimeMinutes, sunriseMinutes, sunsetMinutes);

                // The margins match updateWithError so the two states line up.
                float timeBottomMargin = 0.145f * effectiveSize;
                views.setViewLayoutMargin(R.id.moonrise_time1, RemoteViews.MARGIN_BOTTOM, timeBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
                float sideMargin = 0.075f * effectiveSize;
                views.setViewLayoutMargin(R.id.moonrise_time1, RemoteViews.MARGIN_START, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
                // The label bottom margin is fixed at 7% of the effective size, for example 170 dp
                // gives 11.9 dp.
                float labelBottomMargin = 0.07f * effectiveSize;
                views.setViewLayoutMargin(R.id.moonrise_text, RemoteViews.MARGIN_BOTTOM, labelBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moonrise_text, RemoteViews.MARGIN_START, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moonset_text, RemoteViews.MARGIN_BOTTOM, labelBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moonset_text, RemoteViews.MARGIN_END, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moonset_time1, RemoteViews.MARGIN_BOTTOM, timeBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moonset_time1, RemoteViews.MARGIN_END, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
            }

            // The tap intent is bound last, then the finished views are pushed.
            bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d(TAG, "Widget " + appWidgetId + " updated with moonrise: " + moonriseTime + ", moonset: " + moonsetTime);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing moon data", e);
            // A parse failure renders the error layout instead of leaving the loading placeholder
            // on screen.
            updateWithError(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Converts a clock string to minutes after midnight, or returns -1 for null, blank or
     * unparseable input. Callers treat any negative value as absent.
     */
    public static int parseMinutes(String timeStr) {
        // The -1 sentinel is what updateMoonProgress and updateDayPeriod test for.
        if (timeStr == null || timeStr.trim().isEmpty()) return -1;
        try {
            String trimmed = timeStr.trim();
            String format;
            // Any AM/PM marker selects the 12-hour pattern. Example: "07:45 PM" parses as 19 × 60
            // + 45 = 1185, and "19:45" gives the same through "HH:mm".
            if (trimmed.toUpperCase(Locale.ENGLISH).matches(".*[AP]M.*")) {
                format = "hh:mm a";
            } else {
                format = "HH:mm";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            Date date = sdf.parse(trimmed);
            // Calendar.getInstance uses the default zone, like the SimpleDateFormat that parsed
            // the value, so the wall-clock hour and minute come back unchanged.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing time: " + timeStr, e);
            return -1;
        }
    }

    // Minutes of day from the location's "date time" string, else from the timezone, else from the device clock.
    public static int minutesOfDay(String locationLocalTime, String timeZoneId) {
        // A localtime string of the form "date time" is split at the first space and its time part
        // parsed, for example "… 9:05" gives 545. On failure, the code falls through to the
        // timezone.
        if (locationLocalTime != null && locationLocalTime.contains(" ")) {
            int sep = locationLocalTime.indexOf(' ');
            int minutes = parseMinutes(locationLocalTime.substring(sep + 1));
            if (minutes >= 0) {
                return minutes;
            }
        }
        // Without a usable local time, the minutes come from the current clock in the given zone,
        // and failing that from the device zone.
        Calendar now;
        if (timeZoneId != null && !timeZoneId.trim().isEmpty()) {
            TimeZone zone = TimeZone.getTimeZone(timeZoneId.trim());
            // TimeZone.getTimeZone returns GMT for an unknown ID, so an ID that does not echo back
            // marks an unrecognised zone, and device time is used instead.
            if (zone.getID().equalsIgnoreCase(timeZoneId.trim())) {
                now = Calendar.getInstance(zone);
            } else {
                Log.w(TAG, "Unknown timezone: " + timeZoneId + " - using device time");
                now = Calendar.getInstance();
            }
        } else {
            now = Calendar.getInstance();
        }
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /**
     * Converts an "hh:mm a" string to display form. Example: "07:05 PM" becomes "19:05" in 24-hour
     * mode and "7:05 PM" otherwise.
     */
    public static String formatTime(String timeStr, boolean use24Hour) {
        // null and "--" both give "--".
        if (timeStr == null || "--".equals(timeStr)) return "--";
        try {
            // Input must carry an AM/PM marker. A 24-hour string fails to parse here and reaches
            // the catch.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date date = sdf.parse(timeStr);
            if (use24Hour) {
                sdf = new SimpleDateFormat("H:mm", Locale.ENGLISH);
            } else {
                sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            }
            return sdf.format(date);
        } catch (Exception e) {
            Log.e(TAG, "Error formatting time: " + timeStr, e);
            // Unparseable input shows "--:--", which differs from the "--" returned for a missing
            // time.
            return "--:--";
        }
    }

    // Moon glyph shows progress from moonrise to moonset.
    public static void updateMoonProgress(RemoteViews views, int currentMinutes, int cycleStart, int cycleEnd) {
        // Either time missing hides the glyph rather than guessing a position.
        if (cycleStart < 0 || cycleEnd < 0) {
            views.setViewVisibility(R.id.moon_progress, View.GONE);
            return;
        }

        // Rise-to-set and rise-to-now spans wrap across midnight by adding 1440. Example: rise
        // 1320 (22:00) and set 360 (06:00) give a span of 480. At 120 (02:00), 240 minutes have
        // passed. Equal rise and set count as a full 1440-minute day.
        int riseToNextSet = cycleEnd - cycleStart;
        if (riseToNextSet <= 0) riseToNextSet += 1440;
        int riseToNow = currentMinutes - cycleStart;
        if (riseToNow < 0) riseToNow += 1440;

        // Outside the rise-to-set window the glyph is hidden. Example: at 600 (10:00), 720 minutes
        // since rise exceeds 480.
        if (riseToNow > riseToNextSet) {
            views.setViewVisibility(R.id.moon_progress, View.GONE);
            return;
        }

        views.setViewVisibility(R.id.moon_progress, View.VISIBLE);
        float progress = (float) riseToNow / riseToNextSet;
        // The clamp keeps the icon index inside the array even at the window's edges.
        progress = Math.max(0f, Math.min(1f, progress));

        // Example: progress 240 / 480 = 0.5 gives round(0.5 × 16) = 8, the ninth of 17 icons.
        int phaseIndex = Math.round(progress * (moonPhaseIcons.length - 1));
        views.setImageViewResource(R.id.moon_progress, moonPhaseIcons[phaseIndex]);
        Log.d(TAG, "Moon progress: " + progress + " -> step " + (phaseIndex + 1));
    }

    // The location's sunrise/sunset window selects the period; fixed hours are the fallback.
    public static void updateDayPeriod(Context context, RemoteViews views, int effectiveSize,
                                       float scaleFactor, int localTimeMinutes, int sunriseMinutes, int sunsetMinutes) {
        // Picks a day-period word from the location's sunrise and sunset, renders it in upper case
        // as a bitmap and places it with a top margin derived from its size.
        String dayPeriod;
        // The solar rule needs both times and a sunset strictly after sunrise. Otherwise the
        // fixed-hour brackets are used.
        if (sunriseMinutes >= 0 && sunsetMinutes >= 0 && sunsetMinutes > sunriseMinutes) {
            int dayLength = sunsetMinutes - sunriseMinutes;
            int noon = sunriseMinutes + dayLength / 2;
            int evening = sunsetMinutes - Math.round(dayLength * 0.15f);
            // Example: sunrise 360 and sunset 1200 give noon 780 and evening 1200 − 126 = 1074.
            // Night is before 315 or from 1245 on, so 700 is Morning, 900 Afternoon and 1230 still
            // Evening.
            if (localTimeMinutes < sunriseMinutes - 45 || localTimeMinutes >= sunsetMinutes + 45) {
                dayPeriod = "Night";
            } else if (localTimeMinutes < noon) {
                dayPeriod = "Morning";
            } else if (localTimeMinutes < evening) {
                dayPeriod = "Afternoon";
            } else {
                dayPeriod = "Evening";
            }
        } else {
            // Fallback brackets by hour: 5–11 Morning, 12–16 Afternoon, 17–20 Evening and
            // everything else Night.
            int hour = localTimeMinutes / 60;
            if (hour >= 5 && hour < 12) dayPeriod = "Morning";
            else if (hour >= 12 && hour < 17) dayPeriod = "Afternoon";
            else if (hour >= 17 && hour < 21) dayPeriod = "Evening";
            else dayPeriod = "Night";
        }
        Log.d(TAG, "Day period at location time " + (localTimeMinutes / 60) + ":"
                + (localTimeMinutes % 60) + " (sunrise " + sunriseMinutes
                + ", sunset " + sunsetMinutes + ") -> " + dayPeriod);

        // The label is upper-cased with the English locale, so the result does not depend on the
        // device language.
        String dayPeriodUpper = dayPeriod.toUpperCase(Locale.ENGLISH);
        float dayPeriodFontSize = effectiveSize * 0.063f;
        Bitmap dayPeriodBitmap = TextBitmapCreator.createTextBitmap(context, dayPeriodUpper, dayPeriodFontSize, 64, 17, false);
        // The value returned from placing this bitmap is reused as its top margin, so the label's
        // distance from the top scales with the widget.
        float dayPeriodMargin = WidgetUtils.setScaledBitmapMargin(
                dayPeriodBitmap,
                scaleFactor,
                views,
                R.id.day_period_text,
                effectiveSize,
                0.08f
        );
        views.setViewLayoutMargin(R.id.day_period_text, RemoteViews.MARGIN_TOP, dayPeriodMargin, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Overlays cached day period and moon glyph. It does nothing when the cache belongs to a
     * different location or its date is no longer current in the cached timezone, so views keep
     * whatever the caller already set.
     */
    public static void applyCachedAstroTimes(Context context, RemoteViews views, int appWidgetId,
                                             int effectiveSize, float scaleFactor) {
        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String configuredLocation = prefs.getString(StringFormatter.withSuffix("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));
        // astro_query records the location that produced the cache, and a changed widget location
        // makes the cache unusable.
        String cachedLocation = prefs.getString("astro_query" + appWidgetId, "");
        if (!configuredLocation.equals(cachedLocation)) {
            return;
        }
        String cachedDate = WidgetUtils.getIdString("astro_date", appWidgetId, prefs, "");
        String cachedTimezone = WidgetUtils.getIdString("moon_widget_timezone", appWidgetId, prefs, "");
        // Currency is checked with the cached date and timezone against the current epoch second.
        if (!WeatherAstronomyPolicy.currentDate(cachedDate, cachedTimezone, System.currentTimeMillis() / 1000L)) {
            return;
        }

        // No localtime string is cached, so the current minute comes from the clock in the cached
        // timezone, or device time if that zone is unknown or missing.
        int localTimeMinutes = minutesOfDay(null, prefs.getString("moon_widget_timezone" + appWidgetId, null));
        int sunriseMinutes = parseMinutes(prefs.getString("moon_widget_sunrise_raw" + appWidgetId, null));
        int sunsetMinutes = parseMinutes(prefs.getString("moon_widget_sunset_raw" + appWidgetId, null));
        int moonriseMinutes = parseMinutes(prefs.getString("moonrise_raw" + appWidgetId, null));
        int moonsetMinutes = parseMinutes(prefs.getString("moonset_raw" + appWidgetId, null));
        // Missing cached times parse to -1, which gives the fixed-hour day period and a hidden
        // glyph.
        updateDayPeriod(context, views, effectiveSize, scaleFactor, localTimeMinutes, sunriseMinutes, sunsetMinutes);
        updateMoonProgress(views, localTimeMinutes, moonriseMinutes, moonsetMinutes);
    }

    // Re-renders every instance: blurs the saved capture area on a worker thread, or shows a hint when none is saved.
    public static void refreshBlurredWidgets(Context context) {
        // Each instance is checked on its own, and a saved capture rectangle decides between the
        // hint layout and a blur task.
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(wm, context, MoonTimesProviderR.class);
        if (ids != null) {
            for (int id : ids) {
                // The capture rectangle is read per widget from the configure activity's saved
                // values.
                int x = WidgetConfigureActivity.getSavedX(id, context);
                int y = WidgetConfigureActivity.getSavedY(id, context);
                float w = WidgetConfigureActivity.getSavedWidth(id, context);
                float h = WidgetConfigureActivity.getSavedHeight(id, context);
                Context appCtx = context.getApplicationContext();
                // Any negative origin or non-positive size counts as not configured.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    // Coordinates missing — blurring not yet configured for this widget.
                    // Show the hint so the user can open the configure screen and run blurring.
                    RemoteViews hintViews = new RemoteViews(appCtx.getPackageName(), R.layout.moon_times_provider_r);
                    hintViews.setViewVisibility(R.id.moon_progress, View.GONE);
                    hintViews.setViewVisibility(R.id.center_line, View.GONE);
                    hintViews.setViewVisibility(R.id.day_period_text, View.GONE);
                    hintViews.setViewVisibility(R.id.moonrise_text, View.GONE);
                    hintViews.setViewVisibility(R.id.moonset_text, View.GONE);
                    hintViews.setViewVisibility(R.id.moonrise_time1, View.GONE);
                    hintViews.setViewVisibility(R.id.moonset_time1, View.GONE);
                    hintViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    // The hint layout is built directly rather than through loadViews, so it has
                    // no blur or colors, but it keeps the tap intent that opens the configure
                    // screen.
                    bindTapIntent(appCtx, hintViews, id);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, hintViews);
                    continue;
                }
                // Each instance gets its own named HandlerThread, so several widgets can be
                // processed in parallel without blocking the caller.
                String threadName = StringFormatter.withSuffix("MoonTimesProviderRHintBlur-", id);
                HandlerThread ht = new HandlerThread(threadName);
                ht.start();
                // The task receives the rectangle truncated to whole numbers (for example 120.7
                // becomes 120), the widget ID and the HandlerThread it runs on.
                new Handler(ht.getLooper()).post(new WidgetHintUpdater4(
                        appCtx,
                        x,
                        y,
                        (int) w,
                        (int) h,
                        id,
                        ht,
                        25
                ));
            }
        }
    }
}
