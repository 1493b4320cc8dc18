/*
 * Drives a home-screen weather widget that shows the current condition icon plus four forecast
 * slots, each with an icon, a day label and a min/max range, drawn as image views over a blurred
 * wallpaper background. Refreshes arrive through onUpdate, the repeating WIDGET_UPDATE alarm,
 * location broadcasts and size changes, and each of these ends in updateWidget, which pushes
 * placeholder views and then queues an asynchronous weather request. bindWeatherData and
 * showErrorState each rebuild the views from buildWidgetViews and push them again. The
 * default-preferences boolean "ThreeDayWeatherWidget" gates every path: while it is false, only
 * the unlicensed layout is shown.
 */
package com.renroza.liquidglass.widgets.componants.weather;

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
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherForecastLabel;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WeatherResponseHandler;

/**
 * Every method apart from the provider callbacks is static, and none keeps state in fields, so
 * each refresh starts from a freshly built RemoteViews and reads its settings from preferences
 * again.
 */
public class ThreeDayWeatherWidget extends AppWidgetProvider {
    public static final int ZERO = 0;


    /**
     * Maps a condition text to a drawable by lowercasing it with Locale.ROOT, so neither letter
     * case nor the device language affects matching; for example "Light Rain" with is_day 0
     * becomes "light rain" and returns rain_night. Only is_day == 1 picks a day variant, and any
     * other value picks the night one. A null context returns sunny1 before the text is read,
     * while a null description throws on toLowerCase.
     */
    public static int getWeatherIcon(Context context, int is_day, String weatherDescription) {
        if (context == null) return R.drawable.sunny1;

        switch (weatherDescription.toLowerCase(Locale.ROOT)) {
            case "sunny":
            case "clear":
                return is_day == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;

            case "partly cloudy":
                return is_day == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;

            case "cloudy":
            case "overcast":
                return is_day == 1 ? R.drawable.cloudy_day : R.drawable.cloudy_night;

            case "mist":
            case "fog":
            case "freezing fog":
                return is_day == 1 ? R.drawable.mist_only_day : R.drawable.mist_only_night;

            case "patchy rain possible":
            case "patchy light drizzle":
            case "light drizzle":
            case "light rain shower":
            case "patchy light rain":
            case "light rain":
            case "moderate rain at times":
            case "moderate rain":
            case "moderate or heavy rain shower":
            case "torrential rain shower":
            case "heavy rain at times":
            case "heavy rain":
                return is_day == 1 ? R.drawable.rain_day : R.drawable.rain_night;

            case "patchy snow possible":
            case "patchy sleet possible":
            case "blowing snow":
            case "patchy light snow":
            case "light snow":
            case "patchy moderate snow":
            case "moderate snow":
            case "patchy heavy snow":
            case "heavy snow":
            case "light sleet":
            case "moderate or heavy sleet":
                return is_day == 1 ? R.drawable.snow_day : R.drawable.snow_night;

            case "blizzard":
            case "ice pellets":
            case "light showers of ice pellets":
            case "moderate or heavy showers of ice pellets":
            case "light sleet showers":
            case "moderate or heavy sleet showers":
            case "light snow showers":
            case "moderate or heavy snow showers":
                return is_day == 1 ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;

            case "patchy freezing drizzle possible":
            case "light freezing rain":
            case "moderate or heavy freezing rain":
            case "heavy freezing drizzle":
            case "freezing drizzle":
                return is_day == 1 ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;

            case "thundery outbreaks possible":
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
                return is_day == 1 ? R.drawable.thunder_day : R.drawable.thunder_night;

            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                return is_day == 1 ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;



            // Texts not listed fall back to a partly cloudy icon by day and a clear-night icon by
            // night, so unknown wording still shows an icon.
            default:
                return is_day == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.sunny_night;
        }
    }

    /**
     * Returns the short weekday name for today plus daysFromNow in the device locale. Calendar
     * rolls across month and year ends, so on a Friday getDayName(3) gives Monday's short name,
     * for example "Mon" in English.
     */
    public static String getDayName(int daysFromNow) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysFromNow);
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and a shared
        // instance could be corrupted by concurrent callers.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        return dayFormat.format(calendar.getTime());
    }

    /**
     * Builds the base views that updateWidget, showErrorState and bindWeatherData start from. When
     * the flag is false it returns the unlicensed layout with one tap target. Otherwise it returns
     * the weather layout with the blurred background and a tint on the icons, labels and
     * separators, but no weather content yet.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        // First check if we should use loading layout
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Every caller re-reads this same flag after this method returns. onReceive sets it to
        // true when a location-update broadcast names widget ids.
        boolean currentState = prefs.getBoolean("ThreeDayWeatherWidget", false);
        Log.d("WeatherWidgetProvider", "isMaterialYou: " + currentState);

        if (!currentState) {
            // Use loading layout if not set up
            RemoteViews loadingViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Set click listener for unlicensed layout
            PendingIntent launchAppIntent = LicenseGate.recoveryIntent(context);

            // Only this view in the unlicensed layout gets a tap action, so taps elsewhere on that
            // layout do nothing.
            loadingViews.setOnClickPendingIntent(R.id.unlicensedLayout, launchAppIntent);

            return loadingViews;

        }
        else{
            // Only the background and tint are handled here; callers fill in icons, day names and
            // ranges afterwards.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.three_day_weather_widget_r);


            // The background step is best-effort: any exception while loading or overlaying the
            // blur is logged, and the layout keeps its own background image.
            try {
                Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurred != null) {
                    BlurConfig blurConfig = BlurConfig.load(context);
                    int darkLightFactor = blurConfig.getDarkLightColor();

                    if (darkLightFactor != Color.TRANSPARENT) {
                        // Draws onto a mutable copy, so the overlay never changes the bitmap that
                        // loadBlurBitmap returned.
                        blurred = blurred.copy(blurred.getConfig(), true);
                        Canvas canvas = new Canvas(blurred);
                        Paint paint = new Paint();
                        paint.setColor(darkLightFactor);
                        // SRC_ATOP paints the colour only where the blurred bitmap already has
                        // alpha, so transparent corners stay transparent while opaque pixels are
                        // darkened or lightened.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(paint);
                    }
                    views.setImageViewBitmap(R.id.background_image, blurred);

                    int tintColor = blurConfig.getTintColor();
                    // Color.TRANSPARENT means no tint, and then no filter call is added to the
                    // views.
                    if (tintColor != Color.TRANSPARENT)
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            } catch (Exception e) {
                WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "WeatherWidgetProvider", e);
            }

            // Hide the hint text and get the tint color
            int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.mobile_data_hint_text, View.GONE);
            // The day labels, temperature ranges and temperature receive text bitmaps elsewhere in
            // this class, so a colour filter is how the tint reaches that text as well as the
            // icons. All of the targets below use the same colour.
            views.setInt(R.id.day_night_icon, "setColorFilter", tintColor);
            views.setInt(R.id.temperature, "setColorFilter", tintColor);
            views.setInt(R.id.condition_feel, "setColorFilter", tintColor);
            views.setInt(R.id.city_name, "setColorFilter", tintColor);


            // Applying to main weather icons
            views.setInt(R.id.weather_icon_0, "setColorFilter", tintColor);
            views.setInt(R.id.weather_icon_1, "setColorFilter", tintColor);
            views.setInt(R.id.weather_icon_2, "setColorFilter", tintColor);
            views.setInt(R.id.weather_icon_3, "setColorFilter", tintColor);

            // Applying to day labels
            views.setInt(R.id.day_0, "setColorFilter", tintColor);
            views.setInt(R.id.day_1, "setColorFilter", tintColor);
            views.setInt(R.id.day_2, "setColorFilter", tintColor);
            views.setInt(R.id.day_3, "setColorFilter", tintColor);

            // Applying to temp range labels
            views.setInt(R.id.temp_range_0, "setColorFilter", tintColor);
            views.setInt(R.id.temp_range_1, "setColorFilter", tintColor);
            views.setInt(R.id.temp_range_2, "setColorFilter", tintColor);
            views.setInt(R.id.temp_range_3, "setColorFilter", tintColor);

            // Applying to line separators
            views.setInt(R.id.line1, "setColorFilter", tintColor);
            views.setInt(R.id.line2, "setColorFilter", tintColor);
            views.setInt(R.id.line3, "setColorFilter", tintColor);
            return views;
        }
    }


    /**
     * Wires a tap on widget_container to open WidgetConfigureActivity in reconfigure mode for this
     * widget, passing the weather intent and its label as extras. Each path that shows weather
     * content calls this after building its views, because a fresh RemoteViews carries no click
     * action.
     */
    public static void setClickIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, ThreeDayWeatherWidget.class);

        // Create the configure intent
        Intent configIntent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", weatherIntent);
        configIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is required to start an activity from a non-activity context such as the widget
        // host. CLEAR_TOP brings an existing instance of the activity back to the top instead of
        // stacking another one.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Set the click intent with PendingIntent
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        // UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a changed
        // weather intent reaches the activity. MUTABLE lets fill-in data be added when the
        // PendingIntent is sent.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, flags);
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
    }

    /**
     * Refreshes the capture hint for every placed widget of this provider. A widget with no usable
     * saved position or size gets the weather layout at once, with the hint visible and a tap
     * action. Each remaining widget gets its own background thread, which runs WidgetHintUpdater
     * with the saved rectangle.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(
                appWidgetManager,
                context,
                ThreeDayWeatherWidget.class
        );

        // A null id array skips the loop, leaving every widget as it was.
        if (appWidgetIds != null) {
            for (int widgetId : appWidgetIds) {
                // The saved rectangle is read per widget from WidgetConfigureActivity's stored
                // values.
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);

                Context appContext = context.getApplicationContext();

                // A negative coordinate, or a zero or negative size, counts as no saved capture
                // and sends the widget down this branch.
                if(x < 0 || y < 0 || w <= 0 || h <= 0){


                    // This layout is pushed without going through buildWidgetViews, so it carries
                    // no blur, tint or weather data, only the visible hint and the tap action.
                    final RemoteViews views = new RemoteViews(
                            appContext.getPackageName(),
                            R.layout.three_day_weather_widget_r
                    );

                    views.setViewVisibility(R.id.mobile_data_hint_text,  View.VISIBLE);
                    setClickIntent(appContext, views, widgetId); // Set click listener
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);

                    continue;
                }

                // Offload to background thread
                HandlerThread thread = new HandlerThread(StringFormatter.concat("ThreeDayWeatherWidgetHintBlur-", widgetId));
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                handler.post(new WidgetHintUpdater(appContext, x, y, (int)w, (int)h, widgetId, thread, 18));
            }
        }
    }

    /**
     * Entry point for every refresh. When the flag is false it pushes the base views and stops.
     * Otherwise it looks up the widget's city and shows a configure prompt if the city is still
     * the default. Failing that, it pushes sized placeholder labels and then queues a weather
     * request handled by WeatherResponseHandler. The placeholders are pushed before the request,
     * so they are what the widget shows while the network call is pending.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // First get the base RemoteViews
        RemoteViews views = buildWidgetViews(appWidgetId, context);

        // Then check widget state and show appropriate layout
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = prefs.getBoolean("ThreeDayWeatherWidget", false);

        if (!isMaterialYou) {
            // The unlicensed layout is pushed as built, and none of the weather steps below run.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // Default preferences are fetched through a helper that is given the two sizing keys with
        // 145 and 200. showErrorState and bindWeatherData use the same defaults when they read
        // those keys.
        SharedPreferences preferences = WidgetHelper.getDefaultPrefsWithValues(
                context,
                "widget_min_height_threshold",
                145,
                "widget_max_width_for_scaling",
                200
        );

        boolean currentState = preferences.getBoolean("ThreeDayWeatherWidget", false);

        // Get the selected location for this widget
        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Each widget keeps its own city in the private WeatherWidgetPrefs file, under "location"
        // followed by its id; for example, widget 42 reads "location42". A widget with no entry
        // gets the app's default location.
        String city = widgetPrefs.getString(StringFormatter.concat("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));

        // The prompt shows only when the flag read here is false and the city also equals the
        // default location. A widget with its own city always goes on to fetch weather.
        if (!currentState && city.equals(WeatherIntentHelp.getDefaultWeatherLocation(context))) {
            // Create tap to configure bitmap
            float newWidth = newOptions != null ? Math.min(WidgetSize.width(newOptions),WidgetSize.height(newOptions)) : 200;
            float textSize = newWidth * 0.18f;
            Bitmap tapToConfigureBitmap = TextBitmapCreator.createTextBitmap(context, "Tap to Configure", textSize, 23, 2, false);

            // Show the prompt in the temperature view
            views.setImageViewBitmap(R.id.temperature, tapToConfigureBitmap);

            // Set the click listener directly
            setClickIntent(context, views, appWidgetId);

            // Returns before the request, so a widget in this state never fetches weather.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return; // Early return for unconfigured state
        }

        // Set click listener directly
        setClickIntent(context, views, appWidgetId);

        // Without options, the container keeps the sizes from the layout XML and the day and range
        // views keep what the layout defines until data arrives.
        if (newOptions != null) {
            int widgetHeight = WidgetSize.height(newOptions);
            int widgetWidth = WidgetSize.width(newOptions);

            // The square container side is the width capped at 178 when the height exceeds 167,
            // and capped at 164 otherwise. For example, 200 × 180 gives 178, 200 × 160 gives 164
            // and 150 × 180 gives 150. The slot 3 icon then gets 10.5% of that side (about 18.7 dp
            // at 178) and a 12.5% start margin (22.25 dp).
            int maxSize = 178;
            int threshold = 167;
            float desiredSize;

            if (widgetHeight > threshold) {
                desiredSize = Math.min(widgetWidth, maxSize);
            } else {
                maxSize = 164;
                desiredSize = Math.min(widgetWidth, maxSize);
            }

            // Height and width get the same value, which keeps the container square.
            views.setViewLayoutHeight(R.id.widget_container, desiredSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, desiredSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.weather_icon_3, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon_3, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.weather_icon_3, RemoteViews.MARGIN_START, desiredSize * (0.125f), TypedValue.COMPLEX_UNIT_DIP);

            // Day name placeholders while weather data is fetched
            String todayText = getDayName(0);
            // Day placeholders use 8% of the side, which is 14.24 at 178. The names come from the
            // device calendar, starting with today.
            float textSize = desiredSize * 0.08f;

            String[] dayNames = new String[]{
                    todayText,
                    getDayName(1),
                    getDayName(2),
                    getDayName(3)
            };

            // Set day labels
            views.setImageViewBitmap(R.id.day_0, TextBitmapCreator.createTextBitmap(context, dayNames[0], textSize,    0x00000040, 18, false));
            views.setImageViewBitmap(R.id.day_1, TextBitmapCreator.createTextBitmap(context, dayNames[1], textSize,    0x00000040, 18, false));
            views.setImageViewBitmap(R.id.day_2, TextBitmapCreator.createTextBitmap(context, dayNames[2], textSize,    0x00000040, 18, false));
            views.setImageViewBitmap(R.id.day_3, TextBitmapCreator.createTextBitmap(context, dayNames[3], textSize,    0x00000040, 18, false));

            // Set temperature range placeholders
            String fishText = "..° ..°";
            // Range placeholders use 8.5% of the side (about 15.1 at 178). They stay until
            // bindWeatherData or showErrorState overwrites these four views.
            textSize = desiredSize * 0.085f;
            views.setImageViewBitmap(R.id.temp_range_0, TextBitmapCreator.createTextBitmap(context, fishText, textSize, 0x00000040, 17, false));
            views.setImageViewBitmap(R.id.temp_range_1, TextBitmapCreator.createTextBitmap(context, fishText, textSize, 0x00000040, 17, false));
            views.setImageViewBitmap(R.id.temp_range_2, TextBitmapCreator.createTextBitmap(context, fishText, textSize, 0x00000040, 17, false));
            views.setImageViewBitmap(R.id.temp_range_3, TextBitmapCreator.createTextBitmap(context, fishText, textSize, 0x00000040, 17, false));
        }

        // Update widget with initial layout
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // From here on the method issues the weather request. weatherUrl receives the raw city
        // text together with 5 and false. The same handler class fills both callback positions of
        // objectRequest, told apart by its last argument, 6 or 7. Each handler is built with the
        // widget id, city, manager and options, the arguments that bindWeatherData and
        // showErrorState take.
        String query = Uri.encode(city);

        // Request weather data
        String url = WeatherProxy.weatherUrl(city, 5, false);

        // Add the request to the request queue
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                context,
                0, // GET
                url,
                null,
                new WeatherResponseHandler(context, appWidgetId, city, appWidgetManager, newOptions, 6),
                new WeatherResponseHandler(context, appWidgetId, city, appWidgetManager, newOptions, 7)
        ));
    }

    /**
     * Redraws the widget after a failed fetch: it applies the base views, the container sizing and
     * margins, day names from the device calendar starting today, and "-- --" in every range slot.
     * Unlike the other paths, the text here is sized from minDimension rather than from the
     * container side.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // First get the base RemoteViews
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        // Then check widget state and show appropriate layout
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = prefs.getBoolean("ThreeDayWeatherWidget", false);

        if (!isMaterialYou) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The thresholds default to 145 and 200 when the keys have not been stored.
        int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);

        // Set click intent directly
        setClickIntent(context, views, appWidgetId);


        // Uses the same container sizing as updateWidget, plus margins. Day slots get an end
        // margin of 18% of the side and range slots 8% (32.04 and 14.24 dp at 178). Slots 0 and 1
        // get a negative bottom margin and slots 2 and 3 a negative top margin, each −3% of the
        // side (about −5.3 dp at 178).
        if (newOptions != null) {
            int widgetHeight = WidgetSize.height(newOptions);
            int widgetWidth = WidgetSize.width(newOptions);

            int maxSize = 178;
            int threshold = 167;
            float desiredSize;

            if (widgetHeight > threshold) {
                desiredSize = Math.min(widgetWidth, maxSize);
            } else {
                maxSize = 164;
                desiredSize = Math.min(widgetWidth, maxSize);
            }

            views.setViewLayoutHeight(R.id.widget_container, desiredSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, desiredSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.weather_icon_3, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon_3, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.weather_icon_3, RemoteViews.MARGIN_START, desiredSize * (0.125f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_END, desiredSize * (0.18f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_BOTTOM, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_END, desiredSize * (0.18f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_BOTTOM, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_END, desiredSize * (0.18f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_TOP, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_END, desiredSize * (0.18f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_TOP, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_END, desiredSize * (0.08f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_BOTTOM, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_END, desiredSize * (0.08f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_BOTTOM, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_END, desiredSize * (0.08f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_TOP, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_END, desiredSize * (0.08f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_TOP, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);

        }


        // Get widget dimensions
        int minDimension;
        // Without options, both dimensions default to 200.
        int width = newOptions != null ? WidgetSize.width(newOptions) : 200;
        int height = newOptions != null ? WidgetSize.height(newOptions) : 200;

            // A widget shorter than minHeightThreshold scales its text from the width capped at
            // maxWidthForScaling; otherwise the smaller side is used. With the default settings,
            // 250 × 120 gives 200 (text 15) and 180 × 160 gives 160 (text 12).
            if (height < minHeightThreshold) {
                // Height is too small, use width but cap it for calculation
                minDimension = Math.min(width, maxWidthForScaling);
                WidgetHelpers.logDebugIndexed(minDimension, "Height too small - using capped width for scaling: ", "WeatherWidgetProvider");
            } else {
                // Use the minimum dimension as before
                minDimension = Math.min(width, height);
                WidgetHelpers.logDebugIndexed(minDimension, "Using standard smaller dimension: ", "WeatherWidgetProvider");
            }

        // Set day labels
        String[] dayNames = new String[]{
                getDayName(0),
                getDayName(1),
                getDayName(2),
                getDayName(3)
        };

        // The same size serves both the day labels and the error ranges.
        float textSize = minDimension * 0.075f;
        views.setImageViewBitmap(R.id.day_0, TextBitmapCreator.createTextBitmap(context, dayNames[0], textSize,    0x00000040, 18, false));
        views.setImageViewBitmap(R.id.day_1, TextBitmapCreator.createTextBitmap(context, dayNames[1], textSize,    0x00000040, 18, false));
        views.setImageViewBitmap(R.id.day_2, TextBitmapCreator.createTextBitmap(context, dayNames[2], textSize,    0x00000040, 18, false));
        views.setImageViewBitmap(R.id.day_3, TextBitmapCreator.createTextBitmap(context, dayNames[3], textSize,    0x00000040, 18, false));

        // Only set the temperature range placeholders, NEVER update weather icons here
        String fishText = "-- --";
        views.setImageViewBitmap(R.id.temp_range_0, TextBitmapCreator.createTextBitmap(context, fishText, textSize, 0x00000040, 17, false));
        views.setImageViewBitmap(R.id.temp_range_1, TextBitmapCreator.createTextBitmap(context, fishText, textSize, 0x00000040, 17, false));
        views.setImageViewBitmap(R.id.temp_range_2, TextBitmapCreator.createTextBitmap(context, fishText, textSize, 0x00000040, 17, false));
        views.setImageViewBitmap(R.id.temp_range_3, TextBitmapCreator.createTextBitmap(context, fishText, textSize, 0x00000040, 17, false));

        // Update the widget
        WidgetUtils.logWithSuffix(WidgetUtils.updateAndDescribe(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId), " updated with error state", "WeatherWidgetProvider");
    }

    /**
     * Renders a successful response. It reads location, current and forecast.forecastday, then
     * fills the current icon and up to four forecast slots, sets the tap action and pushes the
     * views once at the end. Any JSONException, such as a missing key or an empty forecastday
     * array, is logged and nothing is pushed, so the widget keeps its previous state.
     */
    public static void bindWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle newOptions) {
        try {
            RemoteViews views = buildWidgetViews(appWidgetId, context);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isMaterialYou = prefs.getBoolean("ThreeDayWeatherWidget", false);

            if (!isMaterialYou) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);


            // Main weather data
            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject conditionCurrent = current.getJSONObject("condition");
            JSONObject forecast = response.getJSONObject("forecast");
            JSONArray forecastDays = forecast.getJSONArray("forecastday");
            // Index 0 of forecastday is taken as today; its day block supplies todayMax and
            // todayMin.
            JSONObject todayForecast = forecastDays.getJSONObject(0).getJSONObject("day");


            // Update location with widget-specific behavior
            WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);

            // Temperature conversion
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The Fahrenheit flag is a global preference, read once and applied to every
            // temperature below. When it is set, each Celsius value goes to scaleAndOffset with 9,
            // 5 and 32, the Celsius-to-Fahrenheit constants, before Math.round. Without the flag,
            // 21.4 °C simply rounds to 21.
            boolean isFahrenheit = sharedPreferences.getBoolean("show_temp_fahrenheit", false);            double tempC = current.getDouble("temp_c");
            long temp = isFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(tempC, 9, 5, 32)) : Math.round(tempC);


            // Update current weather condition separately
            String conditionText = conditionCurrent.getString("text");
            // is_day comes from the current block, and 1 selects day artwork in getWeatherIcon.
            int is_day = current.getInt("is_day");

            // The day/night icon follows the current is_day flag. The slot 3 icon starts with the
            // day variant of the same condition.
            int weatherIcon = getWeatherIcon(context, is_day, conditionText);
            int dayIcon = getWeatherIcon(context, 1, conditionText);

            // The slot 3 icon set here is a placeholder; the loop replaces it when the response
            // has at least four forecast days.
            views.setImageViewResource(R.id.weather_icon_3, dayIcon);
            views.setImageViewResource(R.id.day_night_icon, weatherIcon);

            double maxtemp_c = todayForecast.getDouble("maxtemp_c");
            double mintemp_c = todayForecast.getDouble("mintemp_c");

            // The (int) casts narrow the long that Math.round returns; temperatures are far inside
            // int range.
            int todayMax = (int) (isFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(maxtemp_c, 9, 5, 32)) : Math.round(maxtemp_c));
            int todayMin = (int) (isFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(mintemp_c, 9, 5, 32)) : Math.round(mintemp_c));

            double precip_mm = current.getDouble("precip_mm");
            int humidity = current.getInt("humidity");
            double FeelsLikeC = current.getInt("feelslike_c");
            double WindSpeedKPH = current.getDouble("wind_kph");


            long FeelsLikeTemp = isFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(FeelsLikeC, 9, 5, 32)) : Math.round(FeelsLikeC);

            // These sizes and margins match showErrorState, so the layout does not shift between
            // the error state and the data state.
            if (newOptions != null) {
                int widgetHeight = WidgetSize.height(newOptions);
                int widgetWidth = WidgetSize.width(newOptions);

                int maxSize = 178;
                int threshold = 167;
                float desiredSize;

                if (widgetHeight > threshold) {
                    desiredSize = Math.min(widgetWidth, maxSize);
                } else {
                    maxSize = 164;
                    desiredSize = Math.min(widgetWidth, maxSize);
                }

                views.setViewLayoutHeight(R.id.widget_container, desiredSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, desiredSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.weather_icon_3, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon_3, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.weather_icon_3, RemoteViews.MARGIN_START, desiredSize * (0.125f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_END, desiredSize * (0.18f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_BOTTOM, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_END, desiredSize * (0.18f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_BOTTOM, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_END, desiredSize * (0.18f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_TOP, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_END, desiredSize * (0.18f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_TOP, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_END, desiredSize * (0.08f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_BOTTOM, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_END, desiredSize * (0.08f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_BOTTOM, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_END, desiredSize * (0.08f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_TOP, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_END, desiredSize * (0.08f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_TOP, desiredSize * (-0.03f), TypedValue.COMPLEX_UNIT_DIP);

                // Fourth slot starts from today's range until the forecast loop fills it
                String temperatureText = String.format(Locale.getDefault(), "%d°/%d°", todayMin + 2, todayMax + 2);
                // Slot 3's text uses 7.5% of the side, about 13.35 at 178, the same factor the
                // loop uses for every slot.
                float textSize = desiredSize * 0.075f;
                Bitmap temperatureBitmap = TextBitmapCreator.createTextBitmap(context, temperatureText, textSize, 0x00000040, 17, false);
                views.setImageViewBitmap(R.id.temp_range_3, temperatureBitmap);


                // Slot 3's label is the weekday three days ahead, the same as getDayName(3).
                // Adding to DAY_OF_MONTH rolls into the next month just as DAY_OF_YEAR does.
                Calendar calendarTomorrow = Calendar.getInstance();
                calendarTomorrow.add(Calendar.DAY_OF_MONTH, 3);
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String dayName = dayFormat.format(calendarTomorrow.getTime());
                Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, dayName, textSize, 0x00000040, 18, false);
                views.setImageViewBitmap(R.id.day_3, dayBitmap);
            }


            // At most four forecast days are read, one per slot. With fewer days in the array, the
            // later slots keep what was set earlier or whatever the layout shows.
            for (int i = 0; i < Math.min(forecastDays.length(), 4); i++) {
                // A day lacking its day or condition object throws here and aborts the whole bind,
                // so even slots filled earlier in the loop are not pushed.
                JSONObject dayForecast = forecastDays.getJSONObject(i);
                JSONObject day = dayForecast.getJSONObject("day");
                JSONObject condition = day.getJSONObject("condition");

                double tempCMin = day.getDouble("mintemp_c");
                double tempCMax = day.getDouble("maxtemp_c");

                int tempMin = isFahrenheit
                        ? (int) Math.round(WidgetHelpers.scaleAndOffset(tempCMin, 9, 5, 32))
                        : (int) Math.round(tempCMin);
                int tempMax = isFahrenheit
                        ? (int) Math.round(WidgetHelpers.scaleAndOffset(tempCMax, 9, 5, 32))
                        : (int) Math.round(tempCMax);


                // Forecast icons always use the day variant, whatever the current is_day value.
                int iconResId = getWeatherIcon(context, 1, condition.getString("text"));

                String minMaxText;
                    // The range reads min first, for example 12°/21°, and %d formats the digits in
                    // the default locale.
                    minMaxText = String.format(Locale.getDefault(), "%d°/%d°", tempMin, tempMax);

                // Calculate dimensions for text sizing
                int width = newOptions != null ? WidgetSize.width(newOptions) : 200;
                int height = newOptions != null ? WidgetSize.height(newOptions) : 200;
                float desiredSize = (height > 167) ? Math.min(width, 178) : Math.min(width, 164);

                // Generate bitmaps for this day
                float textSize = desiredSize * 0.075f;
                // Ranges use 17 and day labels 18 as the fourth bitmap argument, the same
                // arguments as the placeholders apart from the text.
                Bitmap minMaxBitmap = TextBitmapCreator.createTextBitmap(context, minMaxText, textSize, 0x00000040, 17, false);
                // Day labels here come from each entry's date field rather than the device
                // calendar, and a missing date passes an empty string to
                // WeatherForecastLabel.dayName.
                String dayNameFull = dayForecast.optString("date", "");
                String dayNameShort = WeatherForecastLabel.dayName(dayNameFull);

                Bitmap dayBitmap1 = TextBitmapCreator.createTextBitmap(context, dayNameShort, textSize, 0x00000040, 18, false);

                // Update corresponding views based on day index
                switch (i) {
                    case 0:
                        views.setImageViewResource(R.id.weather_icon_0, iconResId);
                        views.setImageViewBitmap(R.id.temp_range_0, minMaxBitmap);
                        views.setImageViewBitmap(R.id.day_0, dayBitmap1);
                        views.setViewLayoutMargin(R.id.weather_icon_0, RemoteViews.MARGIN_START, desiredSize * (0.125f), TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutHeight(R.id.weather_icon_0, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutWidth(R.id.weather_icon_0, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);
                        break;
                    case 1:
                        views.setImageViewResource(R.id.weather_icon_1, iconResId);
                        views.setImageViewBitmap(R.id.temp_range_1, minMaxBitmap);
                        views.setImageViewBitmap(R.id.day_1, dayBitmap1);
                        views.setViewLayoutMargin(R.id.weather_icon_1, RemoteViews.MARGIN_START, desiredSize * (0.125f), TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutHeight(R.id.weather_icon_1, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutWidth(R.id.weather_icon_1, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);



                        break;
                    case 2:
                        views.setImageViewResource(R.id.weather_icon_2, iconResId);
                        views.setImageViewBitmap(R.id.temp_range_2, minMaxBitmap);
                        views.setImageViewBitmap(R.id.day_2, dayBitmap1);
                        views.setViewLayoutMargin(R.id.weather_icon_2, RemoteViews.MARGIN_START, desiredSize * (0.125f), TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutHeight(R.id.weather_icon_2, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutWidth(R.id.weather_icon_2, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);

                        break;
                    case 3:
                        views.setImageViewResource(R.id.weather_icon_3, iconResId);
                        views.setImageViewBitmap(R.id.temp_range_3, minMaxBitmap);
                        views.setImageViewBitmap(R.id.day_3, dayBitmap1);
                        views.setViewLayoutMargin(R.id.weather_icon_3, RemoteViews.MARGIN_START, desiredSize * (0.125f), TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutHeight(R.id.weather_icon_3, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutWidth(R.id.weather_icon_3, desiredSize * (0.105f), TypedValue.COMPLEX_UNIT_DIP);
                        break;
                }
            }

            // Update click intent
            setClickIntent(context, views, appWidgetId);

            // Update the widget
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        } catch (JSONException e) {
            android.util.Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }
    
    /**
     * Runs when the widget's options change, such as after a resize. It schedules the resize
     * through WidgetConfigureActivity, then fully refreshes the widget with the new options, which
     * also queues a new weather request. Width and height are read afterwards, only for the log
     * line.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        

        Context appContext = context.getApplicationContext();
        WidgetConfigureActivity.scheduleResize(appWidgetId, appContext);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);
        // Log for debugging purposes
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, width,"Widget resized: ", " - Width: ", ", Height: "), height, "WeatherWidgetProvider");
    }

    /**
     * Runs cleanup for the removed ids, then cancels the refresh alarm once no widget of this
     * provider remains.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        // Check if all widgets are removed
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ThreeDayWeatherWidget.class);

        if (remainingWidgetIds.length == 0) {
            // No widgets left, cancel the alarm
            Intent intent = StringFormatter.actionIntent(context, ThreeDayWeatherWidget.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and
     * onAppWidgetOptionsChanged before the custom actions below are checked.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        final int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // An update broadcast that carries ids has already reached onUpdate through
        // super.onReceive, so returning avoids refreshing those widgets twice. One without ids
        // falls through, but no case below matches it.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {

            if (appWidgetIds != null && appWidgetIds.length > 0) {
                return; // Skip, handled by onUpdate
            }
        }


        if (intent.getAction() != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            switch (intent.getAction()) {
                // Alarm broadcast: refreshes every widget of this provider with its current
                // options, and each refresh issues its own weather request.
                case "com.renroza.liquidglass.widgets.WIDGET_UPDATE":
                    // Refresh all widgets
                    int[] widgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ThreeDayWeatherWidget.class);
                    for (int appWidgetId : widgetIds) {
                        updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    break;

                // Both action strings are handled the same way. Only a broadcast that names widget
                // ids turns the flag on, and then only those widgets are refreshed here. The flag
                // is global, so other widgets switch layout on their next refresh.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                    int[] appWidgetIds1 = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds1 != null && appWidgetIds1.length > 0) {
                        appWidgetManager = AppWidgetManager.getInstance(context);
                        
                        // Set the material you flag to true
                        PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putBoolean("ThreeDayWeatherWidget", true)
                            .apply();

                        // apply updates the in-memory preferences at once, so the updateWidget
                        // calls below already read the flag as true.
                        for (int widgetId : appWidgetIds1) {
                            updateWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Starts the theme checker, refreshes each requested widget, then schedules the half-hour
     * refresh that the WIDGET_UPDATE case in onReceive handles.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure theme checker is running
        ServiceHelper.startServiceIfNotStarted(context, ThreeDayWeatherWidget.class, ThemeCheckerService.class);


        // Refresh each widget
        for (int appWidgetId : appWidgetIds) {
            // Options are fetched per widget, so each refresh is sized to that widget's own
            // bounds.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.actionIntent(context, ThreeDayWeatherWidget.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        // ELAPSED_REALTIME does not wake the device, so a firing missed during sleep is delivered
        // when the device next wakes, and the first run is half an hour from now. Registering an
        // equal PendingIntent replaces the previous alarm, so each onUpdate restarts the countdown
        // rather than adding a second alarm.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }
}
