/*
 * Drives a home-screen weather widget, from drawing its layout to fetching current conditions and
 * refreshing them on a timer. onUpdate, onAppWidgetOptionsChanged and the custom broadcasts
 * handled in onReceive all go through updateWidget. updateWidget gets its base layout from
 * buildWidgetViews, draws a placeholder sized from the widget options, pushes it, and then queues
 * a weather request whose success and error handlers are WeatherResponseHandler instances.
 * applyWeatherData turns a weather JSON response into the full layout, with icon, temperature,
 * condition, place, time and date. Every render path first reads a boolean in default preferences
 * keyed by the class name, and unlocked widgets get a separate locked layout. A static time-tick
 * receiver and a repeating half-hour alarm are the shared state: onUpdate and onEnabled create
 * them, and onDeleted removes them once no widget of this provider remains.
 */
package com.renroza.liquidglass.widgets.componants.weather_res;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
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
import android.net.Uri;
import android.os.Build;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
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
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.ResultUtils;
import unnamed.WidgetUtils;
import unnamed.WeatherResponseHandler;
import unnamed.TimeTickReceiver;

/**
 * The rendering methods are static, so they can redraw a widget by id without a provider instance.
 * The only mutable static state is the time-tick receiver; stopWords is a shared lookup set.
 */
public class WeatherWidgetProvider2R extends AppWidgetProvider {

    /**
     * Holds the one clock receiver registered for this provider, or null when none is registered.
     * registerTimeTick sets it only when it is null, and onDeleted unregisters it and resets it to
     * null. That null check is what keeps the receiver from being registered twice.
     */
    public static TimeTickReceiver timeTickReceiver = null;

    /**
     * Maps a full condition phrase to a short label for the condition line. Matching is exact on
     * the lower-cased phrase. Any unmatched phrase, including "sunny", falls to "Sunny". For
     * example "Moderate or heavy rain shower" becomes "Moderate Rain" and "Patchy light snow with
     * thunder" becomes "Snow Thunder". A null condition throws at toLowerCase whenever the context
     * is non-null.
     */
    public static String shortCondition(Context context, String condition) {
        // A null context returns the default label before the condition is looked at. The context
        // is not used anywhere else in the method.
        if (context == null) return "Sunny";
        switch (condition.toLowerCase()) {
            case "clear":
                return "Clear";
            case "partly cloudy":
                return "Partly";
            case "cloudy":
                return "Cloudy";
            case "light rain":
            case "light rain shower":
            case "patchy light rain":
                return "Light Rain";
            case "moderate rain":
            case "moderate rain at times":
            case "moderate or heavy rain shower":
                return "Moderate Rain";
            case "heavy rain":
            case "heavy rain at times":
            case "torrential rain shower":
                return "Heavy Rain";
            case "patchy rain possible":
                return "Rain Possible";
            case "light snow":
            case "patchy light snow":
            case "patchy snow possible":
            case "blowing snow":
                return "Light Snow";
            case "moderate snow":
            case "patchy moderate snow":
                return "Snow";
            case "heavy snow":
            case "patchy heavy snow":
            case "moderate or heavy snow showers":
                return "Heavy Snow";
            case "light snow showers":
                return "Snow Showers";
            case "thundery outbreaks possible":
                return "Thunder";
            case "patchy light rain with thunder":
                return "Rain Thunder";
            case "moderate or heavy rain with thunder":
                return "Rain Thunder";
            case "patchy light snow with thunder":
                return "Snow Thunder";
            case "moderate or heavy snow with thunder":
                return "Snow Thunder";
            case "light freezing rain":
            case "moderate or heavy freezing rain":
                return "Freezing Rain";
            case "mist":
                return "Mist";
            default:
                return "Sunny";
        }
    }

    /**
     * Returns one of two layouts. The locked layout carries only a recovery tap target. The
     * licensed base layout has the blurred wallpaper background, every content view made visible
     * and the theme tint applied. No text, icon or weather data is drawn here, so callers fill
     * those in on the returned views. Callers read the same preference again to decide whether to
     * go on past the gate.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        // Check license first
        boolean isUnlocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherWidgetProvider2R", false);

        // In the locked case the only thing attached is the recovery PendingIntent on the locked
        // layout's root. There is no blur, no tint and no tap-to-configure.
        if (!isUnlocked) {
            // Use unlicensed layout with proper context
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            
            // Use the helper method for consistent recovery intent
            views.setOnClickPendingIntent(R.id.unlicensedLayout, 
                LicenseGate.recoveryIntent(context));
            return views;
        }

        // Build licensed layout
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_provider2_r);

        // Any failure while loading or compositing the blur is logged and swallowed. The widget
        // then still renders, just without the background bitmap.
        try {
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // When no blur bitmap is stored for this widget, the background view keeps whatever
            // its layout declares and no tint is set on it.
            if (blurred != null) {
                BlurConfig config = BlurConfig.load(context);

                // A transparent overlay colour means no overlay is wanted, which also skips the
                // bitmap copy.
                int overlayColor = config.getDarkLightColor();
                if (overlayColor != Color.TRANSPARENT) {
                    // Canvas can draw only into a mutable bitmap, so the overlay is painted onto a
                    // mutable copy. The loaded bitmap itself is left untouched.
                    Bitmap mutable = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = new Paint();
                    paint.setColor(overlayColor);
                    // SRC_ATOP paints the colour only where the blurred bitmap already has pixels
                    // and keeps their alpha. Transparent areas, such as rounded corners, stay
                    // transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurred = mutable;
                }

                // The composited bitmap is sent through RemoteViews, so it is serialised into the
                // update for the host to show.
                views.setImageViewBitmap(R.id.background_image, blurred);

                // The tint is applied by the host as an ImageView colour filter rather than baked
                // into the bitmap, so it stacks on top of any overlay drawn above.
                int tintColor = config.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "WeatherWidgetProvider", e);
        }

        // These visibilities are the opposite of the hint view that refreshAll pushes. A widget
        // that was showing the capture hint therefore goes back to normal content on its next
        // render through this method.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.temperature, View.VISIBLE);
        views.setViewVisibility(R.id.weather_icon, View.VISIBLE);
        views.setViewVisibility(R.id.condition, View.VISIBLE);
        views.setViewVisibility(R.id.time, View.VISIBLE);
        views.setViewVisibility(R.id.date, View.VISIBLE);
        views.setViewVisibility(R.id.city_name, View.VISIBLE);
        // This one helper call both shows the country view and returns the tint colour. Every
        // setColorFilter call below uses that colour.
        int tint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.country_name, View.VISIBLE);

        // The text views are ImageViews that receive rendered text bitmaps, so this colour filter
        // is what recolours the text to match the theme.
        views.setInt(R.id.temperature, "setColorFilter", tint);
        views.setInt(R.id.weather_icon, "setColorFilter", tint);
        views.setInt(R.id.condition, "setColorFilter", tint);
        views.setInt(R.id.time, "setColorFilter", tint);
        views.setInt(R.id.date, "setColorFilter", tint);
        views.setInt(R.id.city_name, "setColorFilter", tint);
        views.setInt(R.id.country_name, "setColorFilter", tint);
        views.setInt(R.id.bg, "setColorFilter", tint);
        views.setInt(R.id.city_name, "setColorFilter", tint);
        views.setInt(R.id.country_name, "setColorFilter", tint);
        views.setInt(R.id.weather_icon, "setColorFilter", tint);

        return views;
    }

    /**
     * Registers the clock receiver once, for tick, time, date and timezone changes. It is
     * registered on the application context so it outlives the short-lived context of a provider
     * callback. Time ticks can only be received by a receiver registered at runtime, never through
     * the manifest.
     */
    public static void registerTimeTick(Context context) {
        if (timeTickReceiver == null) {
            timeTickReceiver = new TimeTickReceiver(19);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // RECEIVER_NOT_EXPORTED exists only from API 33 (Tiramisu). Older releases use the
            // two-argument overload, which takes no export flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeTickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeTickReceiver, filter);
            }
        }
    }

    /**
     * Makes a tap anywhere on the widget container open WidgetConfigureActivity for this widget
     * id. It is marked as a reconfigure and carries the intent that opens a weather app, plus a
     * label, as extras for the activity to offer. CLEAR_TOP reuses an existing instance of the
     * activity instead of stacking a new one. FLAG_UPDATE_CURRENT replaces the extras of a
     * matching PendingIntent that already exists.
     */
    public static void setTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WeatherWidgetProvider2R.class);
        Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", weatherIntent);
        configIntent.putExtra("action_label", "Open Weather App");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.widget_container, WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    /**
     * Lower-case connecting words in several languages that abbreviate leaves out. A word is
     * compared after lower-casing it with Locale.US, so "Of" and "OF" are skipped too.
     */
    public static final HashSet<String> stopWords = new HashSet<>(
            Arrays.asList("of", "the", "and", "da", "de", "del", "des", "du", "la", "le", "los", "las", "y", "e")
    );

    /**
     * Builds initials from a multi-word name and returns one-word names as they are. "United
     * States of America" splits into four words, drops "of" and gives "USA". "France" comes back
     * as "France". Null or blank input gives "". If every word is a stop word, as in "de la", no
     * initial is collected and the trimmed input is returned.
     */
    public static String abbreviate(String input) {
        if (input == null) return "";

        input = input.trim();
        if (input.isEmpty()) return "";

        // Hyphens split words as well as spaces, so "Guinea-Bissau" gives "GB". A name with fewer
        // than two pieces is returned trimmed but otherwise unchanged.
        String[] parts = input.split("[\\s-]+");
        if (parts.length < 2) return input;

        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // An empty piece shows up when the trimmed text starts with a hyphen, because split
            // keeps a leading empty string. Skipping it avoids charAt(0) on an empty string.
            if (part.isEmpty()) continue;

            String lower = part.toLowerCase(Locale.US);
            if (stopWords.contains(lower)) continue;

            // handle apostrophes like "d'Europe" -> "E"
            int apostropheIndex = part.indexOf('\'');
            // A prefix of one or two letters before an apostrophe is dropped, so "Côte d'Ivoire"
            // gives "CI" and "dell'Isola" gives "I". An apostrophe at index 0 or past index 2, or
            // one at the very end of the word, leaves the word as it is.
            if (apostropheIndex > 0 && apostropheIndex <= 2) {
                int afterApostrophe = apostropheIndex + 1;
                if (afterApostrophe < part.length()) {
                    part = part.substring(afterApostrophe);
                }
            }

            // Only the first character of each kept word is used, upper-cased with the default
            // locale.
            sb.append(Character.toUpperCase(part.charAt(0)));
        }

        return sb.length() > 0 ? sb.toString() : input;
    }

    /**
     * For every widget of this provider, reads the saved capture rectangle for its background. A
     * widget without one gets a hint layout pushed at once. A widget with one gets its own
     * HandlerThread, and a WidgetHintTask is posted to it with the rectangle, the widget id and
     * the thread itself.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherWidgetProvider2R.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                // The hint views and the background task both receive the application context,
                // which stays valid after the context of the calling receiver is gone.
                Context appContext = context.getApplicationContext();

                // If no captured background, show the hint
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.weather_widget_provider2_r);
                    views.setViewVisibility(R.id.temperature, View.GONE);
                    views.setViewVisibility(R.id.weather_icon, View.GONE);
                    views.setViewVisibility(R.id.condition, View.GONE);
                    views.setViewVisibility(R.id.time, View.GONE);
                    views.setViewVisibility(R.id.date, View.GONE);
                    views.setViewVisibility(R.id.city_name, View.GONE);
                    views.setViewVisibility(R.id.country_name, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    // The tap intent is still attached, so tapping the hint layout reaches the
                    // configure activity.
                    setTapIntent(appContext, views, appWidgetId);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                    continue;
                }

                // Trigger background processing for blur
                HandlerThread thread = new HandlerThread(StringFormatter.keyWithIndex("WeatherWidgetProviderRHintBlur-", appWidgetId));
                thread.start();
                Handler threadHandler = new Handler(thread.getLooper());

                // The saved float width and height are cut to whole numbers before they are handed
                // to the task.
                threadHandler.post(new WidgetHintTask(
                        appContext,
                        x, y, (int) width, (int) height,
                        appWidgetId,
                        thread,
                        18
                ));
            }
        }
    }

    /**
     * Renders one widget and starts a fresh fetch. It builds the base views, returns early for
     * locked widgets, attaches the tap intent, resolves this widget's saved location and, when
     * sizing options exist, draws time, date and a loading placeholder. It pushes that state at
     * once and only then queues the network request. That order lets the widget show a sized
     * layout while the request is in flight.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Build RemoteViews (handles license gating)
        RemoteViews views = buildWidgetViews(appWidgetId, context);

        // This reads the same key that buildWidgetViews checked, so the gate decision and the
        // layout it returned agree.
        boolean isUnlocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherWidgetProvider2R", false);

        if (!isUnlocked) {
            // Unlicensed widget - just update the views and return (no intents or data fetching)
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // Continue with full functionality for licensed widgets
        SharedPreferences appPrefs_WeatherWidgetProvider2R = PreferenceManager.getDefaultSharedPreferences(context);
        // The height threshold and width cap can be changed in preferences, with defaults of 145
        // and 200 in the units WidgetSize reports. Both feed only the smallerDimension choice
        // below.
        int MIN_HEIGHT_THRESHOLD_WEATHER = appPrefs_WeatherWidgetProvider2R.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING_WEATHER = appPrefs_WeatherWidgetProvider2R.getInt("widget_max_width_for_scaling", 200);

        setTapIntent(context, views, appWidgetId);

        // Saved location for this widget
        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Locations are stored per widget under a key built from the widget id. A widget that
        // never saved one falls back to the default location.
        String savedLocation = prefs.getString(
                StringFormatter.keyWithIndex("location", appWidgetId),
                WeatherIntentHelp.getDefaultWeatherLocation(context)
        );
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, savedLocation);

        // Calculate dimensions if available (top-level decide -> scale)
        if (options != null) {
            int width = WidgetSize.width(options);
            int reportedMinHeight = WidgetSize.height(options);

            // Decide smaller dimension depending on reported height (top-level decide)
            int smallerDimension;
            // A height below the threshold means the host reported an unreliable small height, so
            // the width, capped, is used instead. With width 250 and height 120, the size is
            // min(250, 200) = 200. With width 250 and height 180, it is min(250, 180) = 180.
            if (reportedMinHeight < MIN_HEIGHT_THRESHOLD_WEATHER) {
                smallerDimension = Math.min(width, MAX_WIDTH_FOR_SCALING_WEATHER);
                WidgetHelpers.logDebugIndexed(smallerDimension, "Height too small - using capped width for scaling: ", "WeatherWidgetProvider");
            } else {
                smallerDimension = Math.min(width, reportedMinHeight);
                WidgetHelpers.logDebugIndexed(smallerDimension, "Using standard smaller dimension: ", "WeatherWidgetProvider");
            }

            // Compute correct container height using centralized helper
            int correctMinHeight = WidgetUtils.getContainerHeight(context, views, appWidgetId, R.id.widget_container, WeatherWidgetProvider2R.class);

            // Scale only once using container height (centralized)
            float scaleFactor = ResultUtils.computeScale(smallerDimension, correctMinHeight);

            // Use container as upper bound for scaled size
            float scaledContainerSize = (correctMinHeight > 0) ? Math.min(smallerDimension, correctMinHeight) : smallerDimension;

            // "hh" gives 12-hour time with no AM/PM marker, so only the digits are drawn.
            SimpleDateFormat timeFormat = appPrefs_WeatherWidgetProvider2R.getBoolean("enable_24_hour_clock", false)
                    ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                    : new SimpleDateFormat("hh:mm", Locale.getDefault());
            String timeText = WidgetUtils.formatTime(timeFormat);

            Calendar.getInstance();
            // Month-first preferences get a month-first short date, all others day-first
            SimpleDateFormat dateFormat;
            // Only two short formats come out of this. "MMMM dd yyyy" and "yyyy MMMM dd" produce
            // weekday, month, day. Every other value, including "dd MMMM yyyy", produces weekday,
            // day, month. The year from the preference is never shown.
            String dateFormatPref = appPrefs_WeatherWidgetProvider2R.getString("widget_date_format", "dd MMMM yyyy");
            switch (dateFormatPref) {
                case "MMMM dd yyyy":
                case "yyyy MMMM dd":
                    dateFormat = new SimpleDateFormat("EEE, MMMM dd", Locale.getDefault());
                    break;
                case "dd MMMM yyyy":
                default:
                    dateFormat = new SimpleDateFormat("EEE, dd MMMM", Locale.getDefault());
            }

            String dateText = WidgetUtils.formatTime(dateFormat);

            // The time text size is 10.8% of the scaled size, so a 200 size gives 21.6.
            float scaledTimeTextSize = scaledContainerSize * 0.108f;
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(
                    context, timeText, scaledTimeTextSize,
                    64, 17, false);

            // Compute text offset once
            float offset = WidgetUtils.computeOffset(timeBitmap, scaleFactor, views, R.id.time, scaledContainerSize, 0.06f);

            // The offset also serves as the date text size
            Bitmap dateBitmap = TextBitmapCreatorL.createTextBitmap(
                    context, dateText, offset, 64, 17, false, 0.03f);
            // The date bitmap's text size is the value computeOffset returned, not a fixed
            // fraction, so the date follows whatever that helper derives from the time bitmap.
            views.setImageViewBitmap(R.id.date, dateBitmap);

            // Now set margins (dynamic)
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_TOP, scaledContainerSize * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            // With a 200 size the time gets a 4 dp top margin and a 13.6 dp start margin. These
            // match the factors applyWeatherData uses, so the clock does not move when data
            // arrives.
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_START, scaledContainerSize * 0.068f, TypedValue.COMPLEX_UNIT_DIP);

            // Date margins
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, scaledContainerSize * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
            // With a 200 size the date sits 30 dp from the top with a 14 dp start margin, the same
            // factors applyWeatherData uses.
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, scaledContainerSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

            // Temperature margins
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, scaledContainerSize * 0.068f, TypedValue.COMPLEX_UNIT_DIP);
            // With a 200 size the temperature slot gets a 13.6 dp start margin and a 19 dp bottom
            // margin.
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, scaledContainerSize * 0.095f, TypedValue.COMPLEX_UNIT_DIP);

            // Create placeholder text bitmaps with sizes AFTER determining smallerDimension
            // Use ResultUtils.scaleBitmap (centralized) for consistency
            Bitmap tempPlaceholderBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Loading...", scaledContainerSize * 0.1f,
                    64, 17, false);
            // The "Loading..." text is drawn at 10% of the scaled size and then resized by
            // scaleFactor. It fills the temperature slot until a render with weather data replaces
            // it.
            views.setImageViewBitmap(R.id.temperature, ResultUtils.scaleBitmap(tempPlaceholderBitmap, scaleFactor));
        }

        // This push happens even without options. In that case the widget shows only the base
        // layout with its tap intent until data arrives.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // Fetch actual weather data
        Uri.encode(savedLocation);
        // The request URL is built from the raw saved location.
        final String weatherUrl = WeatherProxy.weatherUrl(savedLocation, 3, false);
        // The request goes onto the shared WeatherProxy queue. Success and error are each handled
        // by a WeatherResponseHandler, told apart only by their last argument. Both receive the
        // context, widget id, location, manager and the options captured now, so a later redraw
        // uses the sizes known at request time.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                context,
                0,
                weatherUrl,
                null,
                new WeatherResponseHandler(context, appWidgetId, savedLocation, appWidgetManager, options, 22),
                new WeatherResponseHandler(context, appWidgetId, savedLocation, appWidgetManager, options, 23)
        ));
    }

    /**
     * Redraws one widget for a location the caller supplies instead of the saved one. It does the
     * same gating, tap intent and time and date drawing as updateWidget, but queues no request and
     * draws no loading placeholder. Its time and date margins also differ from updateWidget's, as
     * noted below.
     */
    public static void updateWidgetWithLocation(int appWidgetId,
                                                AppWidgetManager appWidgetManager,
                                                Context context, Bundle options,
                                                String location) {
        // Always create views based on license status
        RemoteViews views = buildWidgetViews(appWidgetId, context);

        boolean isUnlocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherWidgetProvider2R", false);

        if (!isUnlocked) {
            // Unlicensed widget - just update the views with recovery intent
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // The same preference thresholds as updateWidget, so both methods choose smallerDimension
        // the same way for the same options.
        SharedPreferences appPrefs_WeatherWidgetProvider2R = PreferenceManager.getDefaultSharedPreferences(context);
        int MIN_HEIGHT_THRESHOLD_WEATHER = appPrefs_WeatherWidgetProvider2R.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING_WEATHER = appPrefs_WeatherWidgetProvider2R.getInt("widget_max_width_for_scaling", 200);

        // Use the provided location directly (no validation)
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
        // The tap intent is attached before the size-dependent work, so it is present even when
        // options is null.
        setTapIntent(context, views, appWidgetId);

        // Calculate dimensions if available
        if (options != null) {
            int width = WidgetSize.width(options);
            int reportedMinHeight = WidgetSize.height(options);

            // Decide smaller dimension depending on reported height (top-level decide)
            int smallerDimension;
            if (reportedMinHeight < MIN_HEIGHT_THRESHOLD_WEATHER) {
                smallerDimension = Math.min(width, MAX_WIDTH_FOR_SCALING_WEATHER);
                WidgetHelpers.logDebugIndexed(smallerDimension, "Height too small - using capped width for scaling: ", "WeatherWidgetProvider");
            } else {
                smallerDimension = Math.min(width, reportedMinHeight);
                WidgetHelpers.logDebugIndexed(smallerDimension, "Using standard smaller dimension: ", "WeatherWidgetProvider");
            }

            // Compute correct container height using centralized helper
            int correctMinHeight = WidgetUtils.getContainerHeight(context, views, appWidgetId, R.id.widget_container, WeatherWidgetProvider2R.class);

            // Scale only once using container height (centralized)
            float scaleFactor = ResultUtils.computeScale(smallerDimension, correctMinHeight);

            // Use container as upper bound for scaled size
            float scaledContainerSize = (correctMinHeight > 0) ? Math.min(smallerDimension, correctMinHeight) : smallerDimension;

            SimpleDateFormat timeFormat = appPrefs_WeatherWidgetProvider2R.getBoolean("enable_24_hour_clock", false)
                    ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                    : new SimpleDateFormat("hh:mm", Locale.getDefault());
            String timeText = WidgetUtils.formatTime(timeFormat);

            Calendar.getInstance();

            // Month-first preferences get a month-first short date, all others day-first
            SimpleDateFormat dateFormat;
            String dateFormatPref = appPrefs_WeatherWidgetProvider2R.getString("widget_date_format", "dd MMMM yyyy");
            switch (dateFormatPref) {
                case "MMMM dd yyyy":
                case "yyyy MMMM dd":
                    dateFormat = new SimpleDateFormat("EEE, MMMM dd", Locale.getDefault());
                    break;
                case "dd MMMM yyyy":
                default:
                    dateFormat = new SimpleDateFormat("EEE, dd MMMM", Locale.getDefault());
            }

            String dateText = WidgetUtils.formatTime(dateFormat);

            float scaledTimeTextSize = scaledContainerSize * 0.108f;
            // Pre-create time bitmap for measuring
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(
                    context, timeText, scaledTimeTextSize,
                    64, 17, false);

            // Compute offsets using centralized helper
            float timeOffset = WidgetUtils.computeOffset(timeBitmap, scaleFactor, views, R.id.time, scaledContainerSize, 0.06f);

            // Create and apply date bitmap
            Bitmap dateBitmap = TextBitmapCreatorL.createTextBitmap(
                    context, dateText, timeOffset, 64, 17, false, 0.03f);
            // The date text size comes from computeOffset, exactly as in updateWidget.
            views.setImageViewBitmap(R.id.date, dateBitmap);

            // Set margins with consistent values
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_TOP, timeOffset, TypedValue.COMPLEX_UNIT_DIP);
            // Unlike updateWidget, the time's top margin is the computeOffset value itself, and
            // the date's top margin is only 0.5% of the scaled size, which is 1 dp at size 200.
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_START, scaledContainerSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, scaledContainerSize * 0.005f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, scaledContainerSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

        }

        // Update widget with new location
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Turns a weather JSON response into the full layout for one widget. It needs "location",
     * "current" with "condition.text", "temp_c", "feelslike_c", "is_day", "precip_mm", "humidity"
     * and "wind_kph", and a non-empty "forecast.forecastday" whose first entry holds
     * "day.maxtemp_c" and "day.mintemp_c". If any of these is missing, or the forecast array is
     * empty, a JSONException is thrown. It is caught at the end and nothing is pushed, so the
     * widget keeps its previous content.
     */
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId, JSONObject response, Bundle options) {
        try {
            RemoteViews views = buildWidgetViews(appWidgetId, context);

            boolean isUnlocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherWidgetProvider2R", false);

            if (!isUnlocked) {
                // Unlicensed widget - just update the views
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            // Continue with full weather data processing for licensed widgets
            SharedPreferences appPrefs_WeatherWidgetProvider2R = PreferenceManager.getDefaultSharedPreferences(context);
            int MIN_HEIGHT_THRESHOLD_WEATHER = appPrefs_WeatherWidgetProvider2R.getInt("widget_min_height_threshold", 145);
            int MAX_WIDTH_FOR_SCALING_WEATHER = appPrefs_WeatherWidgetProvider2R.getInt("widget_max_width_for_scaling", 200);

            // Locked widgets return above, before any JSON field is read.
            JSONObject loc = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONObject forecastDay = response.getJSONObject("forecast").getJSONArray("forecastday").getJSONObject(0);
            JSONObject day = forecastDay.getJSONObject("day");

            // This overload resolves the displayed place name from the response's location object
            // rather than from the saved string.
            String locationName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, loc);

            // A missing country gives "", which abbreviate returns as "". A blank country bitmap
            // is then drawn.
            String country = abbreviate(loc.optString("country", ""));

            // current temp / feelslike
            double feelsLikeC = current.getDouble("feelslike_c");
            // One preference decides Fahrenheit versus Celsius, for both the current temperature
            // and the feels-like value.
            boolean useF = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);
            double tempC = current.getDouble("temp_c");
            int temp;
            if (useF) {
                // WidgetHelpers.scaleAndOffset is given 9, 5 and 32, the constants of the
                // Celsius-to-Fahrenheit formula.
                double tempF = WidgetHelpers.scaleAndOffset(tempC, 9.0, 5.0, 32.0);
                // Math.round rounds halves up before the int cast, so 21.5 becomes 22 and -0.5
                // becomes 0.
                temp = (int) Math.round(tempF);
                Log.d("Temperature", "Converted to Fahrenheit: " + temp);
            } else {
                temp = (int) Math.round(tempC);
                Log.d("Temperature", "Using Celsius: " + temp);
            }
            // Feels-like follows the same unit choice and rounding as the main temperature, and is
            // shown later in the condition line.
            int feelsLike = useF ? (int) Math.round(WidgetHelpers.scaleAndOffset(feelsLikeC, 9.0, 5.0, 32.0)) : (int) Math.round(feelsLikeC);

            String weatherCondition = condition.getString("text");
            // Only is_day equal to 1 picks a day icon. Any other value picks the night variant.
            int isDay = current.getInt("is_day");

            // Weather icon mapping
            int iconResId;
            // Icons are grouped more coarsely than the shortCondition labels, so all rain
            // intensities share one pair of icons. "sunny" is matched explicitly here, and any
            // unknown phrase also falls to the sunny pair.
            switch (weatherCondition.toLowerCase()) {
                case "sunny":
                case "clear":
                    iconResId = isDay == 1 ? com.renroza.liquidglass.widgets.R.drawable.sunny1 : com.renroza.liquidglass.widgets.R.drawable.sunny_night;
                    break;
                case "partly cloudy":
                    iconResId = isDay == 1 ? com.renroza.liquidglass.widgets.R.drawable.partly_cloudy_day1 : com.renroza.liquidglass.widgets.R.drawable.partly_cloudy_night1;
                    break;
                case "cloudy":
                    iconResId = isDay == 1 ? com.renroza.liquidglass.widgets.R.drawable.cloudy_day : com.renroza.liquidglass.widgets.R.drawable.cloudy_night;
                    break;
                case "light rain":
                case "light rain shower":
                case "patchy light rain":
                case "moderate rain":
                case "moderate rain at times":
                case "moderate or heavy rain shower":
                case "heavy rain":
                case "heavy rain at times":
                case "torrential rain shower":
                case "patchy rain possible":
                    iconResId = isDay == 1 ? com.renroza.liquidglass.widgets.R.drawable.rain_day : com.renroza.liquidglass.widgets.R.drawable.rain_night;
                    break;
                case "light snow":
                case "patchy light snow":
                case "patchy snow possible":
                case "blowing snow":
                case "moderate snow":
                case "patchy moderate snow":
                case "heavy snow":
                case "patchy heavy snow":
                    iconResId = isDay == 1 ? com.renroza.liquidglass.widgets.R.drawable.snow_day : com.renroza.liquidglass.widgets.R.drawable.snow_night;
                    break;
                // Both snow-shower phrases share the shower icon here, even though shortCondition
                // labels them differently, as "Snow Showers" and "Heavy Snow".
                case "light snow showers":
                case "moderate or heavy snow showers":
                    iconResId = isDay == 1 ? com.renroza.liquidglass.widgets.R.drawable.snow_shower_day : com.renroza.liquidglass.widgets.R.drawable.snow_shower_night;
                    break;
                case "thundery outbreaks possible":
                case "patchy light rain with thunder":
                case "moderate or heavy rain with thunder":
                    iconResId = isDay == 1 ? com.renroza.liquidglass.widgets.R.drawable.thunder_day : com.renroza.liquidglass.widgets.R.drawable.thunder_night;
                    break;
                case "patchy light snow with thunder":
                case "moderate or heavy snow with thunder":
                    iconResId = isDay == 1 ? com.renroza.liquidglass.widgets.R.drawable.thunder_snow_day : com.renroza.liquidglass.widgets.R.drawable.thunder_snow_night;
                    break;
                case "light freezing rain":
                case "moderate or heavy freezing rain":
                    iconResId = isDay == 1 ? com.renroza.liquidglass.widgets.R.drawable.freezing_rain_day : com.renroza.liquidglass.widgets.R.drawable.freezing_rain_night;
                    break;
                case "mist":
                    iconResId = isDay == 1 ? com.renroza.liquidglass.widgets.R.drawable.mist_only_day : com.renroza.liquidglass.widgets.R.drawable.mist_only_night;
                    break;
                default:
                    iconResId = isDay == 1 ? com.renroza.liquidglass.widgets.R.drawable.sunny1 : com.renroza.liquidglass.widgets.R.drawable.sunny_night;
                    break;
            }

            // The icon is set whether or not options exist, so even an unsized widget shows the
            // current condition icon.
            views.setImageViewResource(R.id.weather_icon, iconResId);

            double maxTempC = day.getDouble("maxtemp_c");
            double minTempC = day.getDouble("mintemp_c");
            if (useF) {
                double maxTempF = WidgetHelpers.scaleAndOffset(maxTempC, 9.0, 5.0, 32.0);
                int maxTemp = (int) Math.round(maxTempF);
                double minTempF = WidgetHelpers.scaleAndOffset(minTempC, 9.0, 5.0, 32.0);
                int minTemp = (int) Math.round(minTempF);
            } else {
                int maxTemp = (int) Math.round(maxTempC);
                int minTemp = (int) Math.round(minTempC);
            }

            // precip / humidity / wind
            double precipMm = current.getDouble("precip_mm");
            int humidity = current.getInt("humidity");
            double windKph = current.getDouble("wind_kph");

            // dimension logic for rendering bitmaps AFTER we checked options
            if (options != null) {
                int width = WidgetSize.width(options);
                int reportedMinHeight = WidgetSize.height(options);

                // Decide smaller dimension depending on reported height (top-level decide)
                int smallerDimension;
                // The same threshold rule as updateWidget, with plain Log calls in place of the
                // indexed logging helper.
                if (reportedMinHeight < MIN_HEIGHT_THRESHOLD_WEATHER) {
                    smallerDimension = Math.min(width, MAX_WIDTH_FOR_SCALING_WEATHER);
                    Log.d("WeatherWidgetProvider", "Height too small - using capped width for scaling: " + smallerDimension);
                } else {
                    smallerDimension = Math.min(width, reportedMinHeight);
                    Log.d("WeatherWidgetProvider", "Using standard smaller dimension: " + smallerDimension);
                }

                // Compute correct container height using centralized helper
                int correctMinHeight = ResponsiveHeights.heightDp(
                        context,
                        appWidgetId,
                        WeatherWidgetProvider2R.class.getName()
                );

                // The container height from ResponsiveHeights is written onto the container first
                // and then used for scaling, so the layout height and the scale factor come from
                // the same number.
                ResultUtils.setContainerHeight(views, R.id.widget_container, correctMinHeight);
                // Scale only once using container height (centralized)
                float scaleFactor = ResultUtils.computeScale(smallerDimension, correctMinHeight);

                // Use container as upper bound for scaled size
                float scaledContainerSize = (correctMinHeight > 0) ? Math.min(smallerDimension, correctMinHeight) : smallerDimension;

                SimpleDateFormat timeFormat = appPrefs_WeatherWidgetProvider2R.getBoolean("enable_24_hour_clock", false)
                        ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                        : new SimpleDateFormat("hh:mm", Locale.getDefault());
                // The time and date are formatted straight from the current instant, not through
                // WidgetUtils.formatTime as in the other two render methods.
                String timeText = timeFormat.format(new Date());

                Calendar.getInstance();
                // Month-first preferences get a month-first short date, all others day-first
                SimpleDateFormat dateFormat;
                String dateFormatPref = appPrefs_WeatherWidgetProvider2R.getString("widget_date_format", "dd MMMM yyyy");
                switch (dateFormatPref) {
                    case "MMMM dd yyyy":
                    case "yyyy MMMM dd":
                        dateFormat = new SimpleDateFormat("EEE, MMMM dd", Locale.getDefault());
                        break;
                    case "dd MMMM yyyy":
                    default:
                        dateFormat = new SimpleDateFormat("EEE, dd MMMM", Locale.getDefault());
                }
                String dateText = dateFormat.format(new Date());

                // The main band is 28% of the scaled size, for example 56 dp at size 200.
                views.setViewLayoutHeight(R.id.main, scaledContainerSize * 0.28f, TypedValue.COMPLEX_UNIT_DIP);

                // The icon is a square of 17.4% of the scaled size, 34.8 dp at size 200, inset 34
                // dp from the start.
                float iconSize = scaledContainerSize * 0.174f;
                views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_START, scaledContainerSize * 0.17f, TypedValue.COMPLEX_UNIT_DIP);

                // City and country share one text size of 6.2% of the scaled size, 12.4 at size
                // 200.
                float cityCountryTextSize = scaledContainerSize * 0.062f;

                Bitmap cityBitmap = TextBitmapCreatorL.createTextBitmap(
                        context,
                        locationName,
                        cityCountryTextSize,
                        64,
                        17,
                        false,
                        0.03f
                );
                views.setImageViewBitmap(R.id.city_name, cityBitmap);

                // City and country both start at 34.3% of the scaled size, so they line up in one
                // column beside the icon. The city is pushed up by a bottom margin and the country
                // down by a top margin.
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, scaledContainerSize * 0.343f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, scaledContainerSize * 0.085f, TypedValue.COMPLEX_UNIT_DIP);

                // Create and apply country bitmap
                Bitmap countryBitmap = TextBitmapCreatorL.createTextBitmap(
                        context,
                        country,
                        cityCountryTextSize,
                        64,
                        17,
                        false,
                        0.03f
                );
                views.setImageViewBitmap(R.id.country_name, countryBitmap);
                views.setViewLayoutMargin(R.id.country_name, RemoteViews.MARGIN_START, scaledContainerSize * 0.343f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.country_name, RemoteViews.MARGIN_TOP, scaledContainerSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

                // These time, date and temperature margins use the same factors as updateWidget's
                // placeholder pass. The layout therefore does not move between the loading state
                // and the data state.
                views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_TOP, scaledContainerSize * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_START, scaledContainerSize * 0.068f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, scaledContainerSize * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, scaledContainerSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, scaledContainerSize * 0.068f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, scaledContainerSize * 0.095f, TypedValue.COMPLEX_UNIT_DIP);
                // The condition line gets a 14 dp start margin and a 5 dp bottom margin at size
                // 200.
                views.setViewLayoutMargin(R.id.condition, RemoteViews.MARGIN_START, scaledContainerSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.condition, RemoteViews.MARGIN_BOTTOM, scaledContainerSize * 0.025f, TypedValue.COMPLEX_UNIT_DIP);

                // Update condition with feelslike
                String shortCondition = WeatherWidgetProvider2R.shortCondition(context, weatherCondition);
                // For example "Partly cloudy" with a feels-like of 18 gives "Partly, Feels like
                // 18°". The unit letter is left off here and shown only on the main temperature.
                String conditionText = shortCondition.concat(String.format(Locale.getDefault(), ", Feels like %d\u00b0", feelsLike));

                // Create and apply condition bitmap
                float conditionTextSize = scaledContainerSize * 0.06f;
                // The condition text size is 6% of the scaled size, 12 at size 200. The date below
                // reuses this size.
                Bitmap conditionBitmap = TextBitmapCreatorL.createTextBitmap(
                        context,
                        conditionText,
                        conditionTextSize,
                        64,
                        18,
                        false,
                        0.03f
                );
                views.setImageViewBitmap(R.id.condition, conditionBitmap);

                // Create and apply temperature bitmap
                String tempText = String.format(Locale.getDefault(), useF ? "%d\u00b0F" : "%d\u00b0C", temp);
                // The text is, for example, "22°C" or "72°F". It is drawn at 10.8% of the scaled
                // size, the same size as the time.
                float tempTextSize = scaledContainerSize * 0.108f;

                Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        tempText,
                        tempTextSize,
                        64,
                        17,
                        false
                );
                // The bitmap is rendered at the computed size and then resized by scaleFactor, in
                // the same way as the loading placeholder.
                views.setImageViewBitmap(R.id.temperature, ResultUtils.scaleBitmap(tempBitmap, scaleFactor));

                // Create and apply time text bitmap using the same calculated size
                Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        timeText,
                        tempTextSize,
                        64,
                        17,
                        false
                );
                // The time reuses the temperature text size and scale, so the two large readouts
                // match.
                views.setImageViewBitmap(R.id.time, ResultUtils.scaleBitmap(timeBitmap, scaleFactor));

                // Create and apply date text bitmap
                Bitmap dateBitmap = TextBitmapCreatorL.createTextBitmap(
                        context,
                        dateText,
                        conditionTextSize,
                        64,
                        18,
                        false,
                        0.03f
                );
                // Here the date is drawn at the condition text size, while updateWidget and
                // updateWidgetWithLocation size it from computeOffset.
                views.setImageViewBitmap(R.id.date, dateBitmap);
            }

            // The tap intent is attached after all content, whether or not options were present.
            setTapIntent(context, views, appWidgetId);

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        } catch (JSONException e) {
            // Only JSON errors are caught here. Nothing is pushed on this path, so the last drawn
            // state stays on screen.
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }

    /**
     * Starts the theme-checking service if it is not running, then redraws and refetches every
     * widget id passed in. After that it schedules the half-hour refresh broadcast and makes sure
     * the clock receiver is registered.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(
                context,
                WeatherWidgetProvider2R.class,
                ThemeCheckerService.class
        );
        for (int appWidgetId : appWidgetIds) {
            // Each widget's current options are read from the manager, so sizing follows what the
            // host reports now.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // Schedule the periodic refresh broadcast
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // onDeleted builds this same broadcast with the same request code, 0, and flags. That lets
        // its cancel find the alarm scheduled here.
        Intent alarmIntent = StringFormatter.createComponentIntent(context, WeatherWidgetProvider2R.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Update every 30 minutes
        long halfHourInMillis = AlarmManager.INTERVAL_HALF_HOUR;
        // ELAPSED_REALTIME does not wake the device, so a refresh that falls due while it sleeps
        // is delivered at the next wake. Repeating alarms are inexact on current Android. The
        // first firing is half an hour after this call.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + halfHourInMillis,
                halfHourInMillis,
                pendingIntent);
        // The receiver is registered here as well as in onEnabled, so it is restored by an update
        // that runs after the process was recreated and the static field was reset.
        registerTimeTick(context);
    }

    /**
     * On resize, a resize is scheduled through the configure activity's helper and the widget is
     * then fully redrawn with the new options, which also queues a new weather request. The new
     * size is logged afterwards.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Use consolidated update logic
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, width, "Widget resized: ", " - Width: ", ", Height: "), height, "WeatherWidgetProvider");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs for the removed ids before the framework's own handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        // Clean up alarm if no widgets remain
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherWidgetProvider2R.class);
        // Shared resources are torn down only when no widget of this provider is left. Deleting
        // one of several widgets leaves the alarm and receiver running.
        if (remainingWidgets.length == 0) {
            // No widgets left, cancel the alarm
            Intent alarmIntent = StringFormatter.createComponentIntent(context, WeatherWidgetProvider2R.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");
            // Built with the same arguments as in onUpdate, so cancel matches the scheduled alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            if (timeTickReceiver != null) {
                // Unregistering goes through the application context, the same context used to
                // register. Unregistering through a different context throws
                // IllegalArgumentException.
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Runs when the first widget of this provider is placed, so the clock receiver exists
        // before any update arrives.
        super.onEnabled(context);
        registerTimeTick(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and the other
        // callbacks. The code below handles only the custom actions.
        super.onReceive(context, intent);
        int[] updatedIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // A standard update that carries widget ids has already been handled through onUpdate by
        // super, so nothing more is done for it.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && updatedIds != null && updatedIds.length > 0) {
            return;
        }
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                // The periodic alarm redraws and refetches every widget of this provider, each
                // with its current options.
                case "com.renroza.liquidglass.widgets.WIDGET_UPDATE": {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                    int[] appWidgetIdsToUpdate = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherWidgetProvider2R.class);
                    for (int appWidgetId : appWidgetIdsToUpdate) {
                        // Fetches fresh data and redraws with the widget's options
                        updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    break;
                }
                // Both location actions are handled the same way. Only the widget ids carried in
                // the extra are refreshed, and a missing or empty id array does nothing.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED": {
                    int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : appWidgetIds) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager, appWidgetId, options);
                        }
                    }
                    break;
                }
            }
        }
    }

}
