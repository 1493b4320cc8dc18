/*
 * Drives a wide home-screen weather widget whose state lives in SharedPreferences and the
 * AppWidgetManager rather than in fields. buildViews creates the base RemoteViews: a licence
 * fallback layout when the "WeatherLong" default preference is false, otherwise the weather layout
 * with an optional tinted wallpaper blur behind it. updateWidget, showErrorState and renderWeather
 * each start from buildViews, size the row from the widget options and push the result through
 * WidgetCaptureUpdates. updateWidget pushes a "Loading..." state before queueing a WeatherProxy
 * request with two WeatherWidgetCallback handlers, and renderWeather turns a JSON response into an
 * icon, a location label and a condition and feels-like line. onUpdate, a half-hour repeating
 * alarm and location broadcasts re-run updateWidget, and onDeleted cancels the alarm once no
 * instances remain.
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
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.ModifierUtils;
import unnamed.WeatherWidgetCallback;

/**
 * The class has only static fields, so every entry point rebuilds its RemoteViews from scratch
 * instead of editing views it pushed earlier.
 */
public class WeatherLong extends AppWidgetProvider {

    /**
     * Compared with the length of the EXTRA_APPWIDGET_IDS array in onReceive to tell an update
     * that names widgets from one that names none.
     */
    public static final int ZERO = 0;
    /**
     * Renders the failure state: the location name plus a "Tap To Retry" line in the slot where
     * weather text normally goes, sized like the loading state. A tap on the container opens the
     * configure activity. When the "WeatherLong" flag is false, the unlicensed layout from
     * buildViews is pushed unchanged and nothing else runs.
     */
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager,
                                            Context context, Bundle options, String locationId) {
        // buildViews runs before the flag check because it also covers the flag-off case,
        // returning the fallback layout that the next branch pushes as it is.
        RemoteViews s = buildViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherLong", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, s);
            return;
        }

        // The two key and default pairs are handed to WidgetHelper. Only pref_oval_max_height is
        // read from the returned preferences below.
        SharedPreferences prefs = WidgetHelper.getDefaultPrefsWithValues(context, "widget_min_height_threshold",
                145,
                "widget_max_width_for_scaling",
                200);

        // The name returned here, not locationId itself, is drawn in the city_name slot.
        String locationName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, locationId);

        // The tap intent is attached before the options check, so the retry tap works even when no
        // options were supplied.
        setTapIntent(context, s, appWidgetId);

        // Without options, no size, margin or text bitmap is set, and the views go out with only
        // what buildViews and setTapIntent put on them.
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            int baseHeight = WidgetSize.height(options, 200);
            int pref = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(pref));
            // The row height is the smaller of the widget height and pref_oval_max_height (default
            // 72). For example, a 110 dp tall widget gives 72 and a 60 dp tall one gives 60. Every
            // size below scales from this value.
            float ovalHeight = baseHeight > pref ? pref : baseHeight;
            s.setViewLayoutHeight(R.id.widget_container, ovalHeight, TypedValue.COMPLEX_UNIT_DIP);
            if (true) {
                // The city text size is 23% of the row height, so 16.56 at a 72 dp row.
                Bitmap locationTextBitmap = TextBitmapCreator.createTextBitmap(context, locationName, ovalHeight * 0.23f, 64, 17, false);
                s.setImageViewBitmap(R.id.city_name, locationTextBitmap);
            }

            // The icon is square at 61% of the row height, which is 43.92 dp at 72. Its end margin
            // is 28%, which is 20.16 dp.
            float iconSize = ovalHeight * 0.61f;
            s.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            s.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            float marginEnd = ovalHeight * 0.28f;
            s.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
            // The variable is reused for the margins of other views. At a 72 dp row: city bottom
            // 17.28, feels-like top 23.76, and both texts' start margin 17.28 dp.
            marginEnd = ovalHeight * 0.24f;
            s.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
            marginEnd = ovalHeight * 0.33f;
            s.setViewLayoutMargin(R.id.feels_like, RemoteViews.MARGIN_TOP, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
            marginEnd = ovalHeight * 0.24f;
            s.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
            s.setViewLayoutMargin(R.id.feels_like, RemoteViews.MARGIN_START, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
            if (true) {
                // The retry text is 17% of the row height, which is 12.24 at 72. It fills the same
                // slot renderWeather later uses for the condition and feels-like line.
                Bitmap feelsLikeBitmap = TextBitmapCreator.createTextBitmap(context, "Tap To Retry", ovalHeight * 0.17f, 67, 18, false);
                s.setImageViewBitmap(R.id.feels_like, feelsLikeBitmap);
            }
        }

        // The update is issued inside WidgetUtils.updateAndStartMessage. Its result is completed
        // with the error-state suffix and logged under the WeatherLong tag.
        WidgetUtils.appendAndLogDebug(
                WidgetUtils.updateAndStartMessage(appWidgetManager, appWidgetId, s, "Widget ", appWidgetId),
                " updated with error state", "WeatherLong");
    }

    /**
     * Makes a tap anywhere on the container open WidgetConfigureActivity in reconfigure mode. The
     * weather-app intent from WeatherIntentHelp travels inside it under single_tap_action, with
     * its label under action_label.
     */
    public static void setTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WeatherLong.class);
        Intent configIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", weatherIntent);

        configIntent.putExtra("action_label", "Open Weather App");

        // NEW_TASK is required to start an activity from a non-activity context such as a widget
        // provider. CLEAR_TOP brings an existing configure activity forward instead of stacking
        // another on top of it.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent, so the
        // nested weather intent stays current. Mutability has to be stated explicitly on Android
        // 12 and later, and FLAG_MUTABLE is the choice here.
        PendingIntent pi = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        views.setOnClickPendingIntent(R.id.widget_container, pi);
    }

    /**
     * Returns the base views that every render path starts from. With the WeatherLong default
     * preference false, it returns the material_you_for_2 layout, whose unlicensedLayout view
     * opens LicenseGate's recovery intent. Otherwise it returns weather_long with the blurred
     * background, the hint hidden, and the content shown and tinted.
     */
    public static RemoteViews buildViews(int appWidgetId, Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherLong", false)) {
            RemoteViews r = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            r.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return r;
        }
        RemoteViews s = new RemoteViews(context.getPackageName(), R.layout.weather_long);

        // Blur background
        try {
            // The blur is optional. A null bitmap keeps the layout's own background, and any
            // exception is only logged, so the widget still renders without a blur.
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur != null) {
                BlurConfig cfg = BlurConfig.load(context);

                int darkLight = cfg.getDarkLightColor();
                // A dark/light colour of 0 means no overlay. Otherwise the bitmap is copied as
                // mutable, since a Canvas can only draw into a mutable bitmap. SRC_ATOP then
                // paints the colour only where the blur already has pixels, so transparent areas
                // stay transparent.
                if (darkLight != 0) {
                    Bitmap mutable = blur.copy(blur.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = new Paint();
                    paint.setColor(darkLight);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blur = mutable;
                }

                s.setImageViewBitmap(R.id.background_image, blur);

                int tint = cfg.getTintColor();
                // A tint of 0 leaves the image unfiltered. A non-zero tint becomes a colour filter
                // on the ImageView rather than being drawn into the bitmap.
                if (tint != 0) {
                    s.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "WeatherLong", e);
        }

        // These visibilities are the reverse of the no-geometry branch in updateHintBlur: the
        // mobile data hint is hidden and the icon, city and feels-like views are shown.
        s.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        s.setViewVisibility(R.id.weather_icon, View.VISIBLE);
        s.setViewVisibility(R.id.city_name, View.VISIBLE);
        // The helper shows feels_like and returns a tint colour. That colour is then set as the
        // colour filter on all three content views, so the icon and both text bitmaps share one
        // colour.
        int color = WidgetHelper.setVisibilityAndGetTintColor(
                context, s, R.id.feels_like, View.VISIBLE);
        s.setInt(R.id.weather_icon, "setColorFilter", color);
        s.setInt(R.id.city_name, "setColorFilter", color);
        s.setInt(R.id.feels_like, "setColorFilter", color);
        return s;
    }

    /**
     * Maps a condition text from the weather response, ignoring case, to a short label for the
     * feels-like line. Any text without a case, "sunny" included, yields "Sunny". A null context
     * also returns "Sunny" before the condition is read, while a null condition with a non-null
     * context throws NullPointerException at toLowerCase.
     */
    public static String getConditionLabel(Context context, String condition) {
        if (context == null) return "Sunny";

        // Locale.ROOT keeps lowercasing independent of the device language, so for example a
        // Turkish locale cannot turn "I" into a dotless i and miss every case.
        String c = condition.toLowerCase(Locale.ROOT);

        switch (c) {
            case "clear": return "Clear";
            case "partly cloudy": return "Partly Cloudy";
            case "cloudy": return "Cloudy";
            case "overcast": return "Cloudy";
            case "mist": return "Mist";
            // A case can list several labels separated by commas. For example, "Freezing Fog"
            // lowercases to "freezing fog" and returns "Fog".
            case "fog", "freezing fog": return "Fog";
            case "thundery outbreaks possible": return "Thunder";

            case "light rain shower", "light rain", "light drizzle", "patchy light rain", "patchy light drizzle": return "Light Rain";
            case "moderate rain at times", "moderate rain", "moderate or heavy rain shower":
                return "Moderate Rain";
            case "heavy rain at times", "heavy rain", "torrential rain shower":
                return "Heavy Rain";

            case "patchy snow possible": return "Light Snow";
            case "patchy light snow", "light snow": return "Light Snow";
            case "light snow showers": return "Snow Showers";
            case "blowing snow": return "Light Snow";
            case "moderate snow", "patchy moderate snow": return "Snow";
            case "patchy heavy snow", "heavy snow", "moderate or heavy snow showers":
                return "Heavy Snow";

            case "light sleet": return "light Sleet";
            case "moderate or heavy sleet","moderate or heavy sleet showers","light sleet showers": return "Sleet";
            case "patchy sleet possible": return "Sleet possible";
            case "patchy light rain with thunder", "moderate or heavy rain with thunder":
                return "Rain Thunder";

            case "patchy light snow with thunder", "moderate or heavy snow with thunder":
                return "Snow Thunder";

            case "patchy rain possible": return "Rain Possible";
            case "ice pellets": return "Ice Pellets";
            case "light showers of ice pellets","moderate or heavy showers of ice pellets":
                return "Ice Pellets";

            case "light freezing rain","moderate or heavy freezing rain":
                return "Freezing Rain";
            case "patchy freezing drizzle possible","freezing drizzle","heavy freezing drizzle":
                return "Freezing Drizzle";
            case "blizzard": return "Blizzard";

            // Any unmatched text, including an empty string, ends here.
            default:
                return "Sunny";
        }
    }

    /**
     * For each instance of this provider, either starts a background hint-blur task using the
     * geometry saved by WidgetConfigureActivity, or, when that geometry is unusable, replaces the
     * weather content with the mobile data hint.
     */
    public static void updateHintBlur(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(manager, context, WeatherLong.class);

        // A null id array means there is nothing to refresh.
        if (ids == null) return;

        for (int appWidgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            // The application context is what both the background task and the fallback views
            // receive, rather than the caller's context.
            Context safeContext = context.getApplicationContext();
            // Geometry counts as usable only when x and y are zero or more and both width and
            // height are above zero. For example, a saved x of -1 falls to the hint branch.
            if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                // Each widget gets its own HandlerThread named with its id, for example
                // WeatherLongHintBlur-42. The thread is passed into WidgetHintTask together with
                // the geometry, with width and height truncated to int.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("WeatherLongHintBlur-", appWidgetId));
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                handler.post(new WidgetHintTask(safeContext, x, y, (int) width, (int) height, appWidgetId, thread, 10));
            } else {
                // No saved geometry: show the mobile data hint instead of the weather content
                RemoteViews views = new RemoteViews(safeContext.getPackageName(), R.layout.weather_long);

                // The views here are a new weather_long layout built without buildViews, so they
                // carry no blur or tint. Only these visibilities and the tap intent are set.
                views.setViewVisibility(R.id.weather_icon, View.GONE);
                views.setViewVisibility(R.id.city_name, View.GONE);
                views.setViewVisibility(R.id.feels_like, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                
                // A new RemoteViews has no click handler until one is set, so the tap intent is
                // attached again before the update.
                setTapIntent(safeContext, views, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(safeContext), appWidgetId, views);
            }
        }
    }

    /**
     * Shows a loading state at once, then fetches the weather asynchronously for the stored
     * location. Location names come from the WeatherWidgetPrefs file, falling back to
     * WeatherIntentHelp's default location.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews s = buildViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherLong", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, s);
            return;
        }

        SharedPreferences prefs = WidgetHelper.getDefaultPrefsWithValues(context, "widget_min_height_threshold",
                145,
                "widget_max_width_for_scaling",
                200);
        // Each widget's location is stored under "location" followed by its id, for example
        // location42. A missing key yields the default location.
        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String name = StringFormatter.concat("location", appWidgetId);
        String locationName = widgetPrefs.getString(name, WeatherIntentHelp.getDefaultWeatherLocation(context));
        // locationId holds the display name that is drawn in city_name, while locationName is the
        // value sent in the request.
        String locationId = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, locationName);

        // If widget is unconfigured (defaults) and no app saved location, show static tap hint
        if (!prefs.getBoolean("WeatherLong", false)
                && locationName.equals(WeatherIntentHelp.getDefaultWeatherLocation(context))) {
            // For an unconfigured widget, the hint size comes from the smaller widget side, or 200
            // without options. For example, 250×90 gives 90 and a text size of 16.2, and with no
            // options the size is 36.
            float minSide = options != null ? Math.min(WidgetSize.width(options), WidgetSize.height(options)) : 200;
            s.setImageViewBitmap(R.id.feels_like, TextBitmapCreator.createTextBitmap(context, "Tap to Configure", minSide * 0.18f, 15, 8, false));
            setTapIntent(context, s, appWidgetId);
            // The method returns before any request is built, so this branch never queues a fetch.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, s);
            return;
        }

        setTapIntent(context, s, appWidgetId);

        // Same sizing as showErrorState. The row height is capped by pref_oval_max_height, and
        // every margin and text size is a fraction of it.
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            int baseHeight = WidgetSize.height(options, 200);
            int pref = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(pref));
            float ovalHeight = baseHeight > pref ? pref : baseHeight;
            s.setViewLayoutHeight(R.id.widget_container, ovalHeight, TypedValue.COMPLEX_UNIT_DIP);
            if (true) {
                Bitmap locationTextBitmap = TextBitmapCreator.createTextBitmap(context, locationId, ovalHeight * 0.23f, 64, 17, false);
                s.setImageViewBitmap(R.id.city_name, locationTextBitmap);
            }

            float iconSize = ovalHeight * 0.61f;
            s.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            s.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            float marginEnd = ovalHeight * 0.28f;
            s.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
            marginEnd = ovalHeight * 0.24f;
            s.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
            marginEnd = ovalHeight * 0.33f;
            s.setViewLayoutMargin(R.id.feels_like, RemoteViews.MARGIN_TOP, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
            marginEnd = ovalHeight * 0.24f;
            s.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
            s.setViewLayoutMargin(R.id.feels_like, RemoteViews.MARGIN_START, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
            if (true) {
                // The placeholder sits in the slot that renderWeather fills with the condition and
                // feels-like line.
                Bitmap feelsLikeBitmap = TextBitmapCreator.createTextBitmap(context,"Loading...", ovalHeight * 0.17f, 67, 18, false);
                s.setImageViewBitmap(R.id.feels_like, feelsLikeBitmap);
            }
        }

        // The loading state is pushed before the request is queued, so it is what the widget shows
        // for the whole wait.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, s);

        Uri.encode(locationName);
        // The stored location is passed to WeatherProxy.weatherUrl as it is, with the further
        // arguments 3 and false.
        String url = WeatherProxy.weatherUrl(locationName, 3, false);

        var queue = WeatherProxy.queue(context);

        // The request gets a null body and two WeatherWidgetCallback objects that differ only in
        // their second argument, 18 or 19. Each carries the widget id, manager, context and
        // location, so it can act on this widget later.
        var request = WeatherProxy.objectRequest(context, 0, url, null,
                new WeatherWidgetCallback(appWidgetId, 18, appWidgetManager, context, locationName), new WeatherWidgetCallback(appWidgetId, 19, appWidgetManager, context, locationName));

        // Queueing the request is the last step, and this method returns without waiting for the
        // response.
        queue.add(request);
    }

    /**
     * Builds the full weather view from a JSON response that must contain location, current
     * (condition.text, temp_c, is_day, precip_mm, humidity, wind_kph) and
     * forecast.forecastday[0].day (maxtemp_c, mintemp_c). Any missing key throws a JSONException,
     * which is logged, and nothing is pushed, so the widget keeps showing what it had.
     */
    public static void renderWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {
        try {
            RemoteViews s = buildViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherLong", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, s);
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightPref = prefs.getInt("widget_min_height_threshold", 145);
            int minWidthPref = prefs.getInt("widget_max_width_for_scaling", 200);

            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject weatherCondition = current.getJSONObject("condition");
            // Only the first forecast day is read.
            JSONObject forecast = response.getJSONObject("forecast").getJSONArray("forecastday").getJSONObject(0).getJSONObject("day");

            // The resolved display name is also set as the content description, because the city
            // text is drawn as a bitmap that screen readers cannot read.
            String locationName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
            s.setContentDescription(R.id.city_name, "Weather location: " + locationName);

            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);
            double tempCelsius = current.getDouble("temp_c");
            // Fahrenheit is a display choice only: values stay in Celsius and are converted last.
            // scaleAndOffset is called with 9, 5 and 32 to match F = C × 9/5 + 32, so 21.4 °C
            // gives 70.52, which rounds to 71.
            long displayTemp = Math.round(useFahrenheit ? WidgetHelpers.scaleAndOffset(tempCelsius, 9.0, 5.0, 32.0) : tempCelsius);
            String condition = weatherCondition.getString("text");
            int isDay = current.getInt("is_day");

            // This starting value is always overwritten, because every branch of the switch,
            // default included, assigns iconRes.
            int iconRes = R.drawable.sunny_night;
            // Unlike getConditionLabel, "sunny" has its own case here. Unmatched texts get
            // partly_cloudy_day1 by day and sunny_night by night. is_day is compared with 1, so
            // any other value selects the night icon.
            switch (condition.toLowerCase(Locale.ROOT)) {
                case "clear":
                case "sunny":
                    iconRes = isDay == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;
                    break;

                case "partly cloudy":
                    iconRes = isDay == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
                    break;

                case "cloudy":
                case "overcast":
                    iconRes = isDay == 1 ? R.drawable.cloudy_day : R.drawable.cloudy_night;
                    break;

                case "mist":
                case "fog":
                case "freezing fog":
                    iconRes = isDay == 1 ? R.drawable.mist_only_day : R.drawable.mist_only_night;
                    break;

                case "thundery outbreaks possible":
                case "patchy light rain with thunder":
                case "moderate or heavy rain with thunder":
                    iconRes = isDay == 1 ? R.drawable.thunder_day : R.drawable.thunder_night;
                    break;

                case "light rain":
                case "patchy light rain":
                case "light rain shower":
                case "moderate rain at times":
                case "moderate rain":
                case "moderate or heavy rain shower":
                case "heavy rain at times":
                case "heavy rain":
                case "torrential rain shower":
                case "patchy rain possible":
                case "light drizzle":
                case "patchy light drizzle":
                    iconRes = isDay == 1 ? R.drawable.rain_day : R.drawable.rain_night;
                    break;

                case "light snow":
                case "patchy light snow":
                case "blowing snow":
                case "moderate snow":
                case "patchy heavy snow":
                case "patchy moderate snow":
                case "heavy snow":
                case "patchy snow possible":
                    iconRes = isDay == 1 ? R.drawable.snow_day : R.drawable.snow_night;
                    break;

                case "light sleet":
                case "moderate or heavy sleet":
                case "patchy sleet possible":
                    iconRes = isDay == 1 ? R.drawable.snow_day : R.drawable.snow_night;
                    break;

                case "ice pellets":
                case "light showers of ice pellets":
                case "moderate or heavy showers of ice pellets":
                case "moderate or heavy sleet showers":
                case "light sleet showers":
                    iconRes = isDay == 1 ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
                    break;

                case "light freezing rain":
                case "moderate or heavy freezing rain":
                case "patchy freezing drizzle possible":
                case "freezing drizzle":
                case "heavy freezing drizzle":
                    iconRes = isDay == 1 ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
                    break;

                case "blizzard":
                case "light snow showers":
                case "moderate or heavy snow showers":
                    iconRes = isDay == 1 ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
                    break;

                case "patchy light snow with thunder":
                case "moderate or heavy snow with thunder":
                    iconRes = isDay == 1 ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;
                    break;

                default:
                    iconRes = isDay == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.sunny_night;
                    break;
            }

            s.setImageViewResource(R.id.weather_icon, iconRes);

            double maxTempCelsius = forecast.getDouble("maxtemp_c");
            double minTempCelsius = forecast.getDouble("mintemp_c");
            long maxTemp = Math.round(useFahrenheit ? WidgetHelpers.scaleAndOffset(maxTempCelsius, 9.0, 5.0, 32.0) : maxTempCelsius);
            long minTemp = Math.round(useFahrenheit ? WidgetHelpers.scaleAndOffset(minTempCelsius, 9.0, 5.0, 32.0) : minTempCelsius);
            double conditionValue = current.getDouble("precip_mm");
            // The feels-like value is computed locally from the Celsius temperature, humidity and
            // wind speed in km/h rather than read from the response. It is then converted like the
            // other temperatures.
            double feelsLikeTemp = ModifierUtils.computeFeelsLike(
                    tempCelsius, current.getInt("humidity"), current.getDouble("wind_kph"));
            // Math.round returns a long, which is narrowed to int for the %d placeholder below.
            int feelsLikeDisplay = (int) (useFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(feelsLikeTemp, 9.0, 5.0, 32.0)) : Math.round(feelsLikeTemp));

            // Sizing repeats updateWidget's fractions of the row height, with the icon size and
            // margin set before the city text here.
            if (options != null) {
                int minWidth = WidgetSize.width(options);
                int minHeight = WidgetSize.height(options);

                int baseHeight = WidgetSize.height(options, 200);
                int pref = prefs.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(pref));
                float ovalHeight = baseHeight > pref ? pref : baseHeight;
                s.setViewLayoutHeight(R.id.widget_container, ovalHeight, TypedValue.COMPLEX_UNIT_DIP);
                float iconSize = ovalHeight * 0.61f;
                s.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                s.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                float marginEnd = ovalHeight * 0.28f;
                s.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
                if (true) {
                    Bitmap locationTextBitmap = TextBitmapCreator.createTextBitmap(context, locationName, ovalHeight * 0.23f, 64, 17, false);
                    s.setImageViewBitmap(R.id.city_name, locationTextBitmap);
                }
                // Despite the names, topMargin is the city's bottom margin and later both texts'
                // start margin, while bottomMargin is the feels-like top margin.
                float topMargin = ovalHeight * 0.24f;
                s.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, topMargin, TypedValue.COMPLEX_UNIT_DIP);
                float bottomMargin = ovalHeight * 0.33f;
                s.setViewLayoutMargin(R.id.feels_like, RemoteViews.MARGIN_TOP, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);
                topMargin = ovalHeight * 0.24f;
                s.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, topMargin, TypedValue.COMPLEX_UNIT_DIP);
                s.setViewLayoutMargin(R.id.feels_like, RemoteViews.MARGIN_START, topMargin, TypedValue.COMPLEX_UNIT_DIP);
                if (true) {
                    String displayCondition = getConditionLabel(context, condition);
                    // The label is joined into the format pattern and only the number is
                    // substituted, using the default locale. For example, "partly cloudy" with
                    // 17.6 gives "Partly Cloudy, Feels like 18°".
                    String checkCondition = String.format(Locale.getDefault(), displayCondition + ", Feels like %d°", feelsLikeDisplay);
                    Bitmap feelsLikeBitmap = TextBitmapCreator.createTextBitmap(context, checkCondition, ovalHeight * 0.17f, 67, 18, false);
                    s.setImageViewBitmap(R.id.feels_like, feelsLikeBitmap);
                }
            }

            // The tap intent is attached whether or not options were present, so the rendered
            // widget always opens the configure activity on tap.
            setTapIntent(context, s, appWidgetId);

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, s);
        } catch (JSONException e) {
            // Only parsing failures are caught here, and nothing is pushed in that case.
            Log.e("WeatherLong", "Error parsing weather data", e);
        }
    }

    /**
     * Runs for the ids the system asks to update. It asks ServiceHelper to start
     * ThemeCheckerService, re-runs updateWidget for each id with its current options, and then
     * re-arms the repeating alarm.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(
                context, WeatherLong.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // Schedule updates every 30 minutes
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The action intent is built from UPDATE_ACTION in the same way onDeleted builds it, so
        // that cancel there matches this alarm.
        Intent intent = StringFormatter.createActionIntent(context, WeatherLong.class, UPDATE_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on every call, so
        // setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device, so a tick that falls while it sleeps is
        // delivered at the next wake. The first tick comes 30 minutes after this call.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    /**
     * Runs on every resize. It schedules WidgetConfigureActivity's resize handling, then
     * re-renders with the new options through updateWidget, which normally queues another weather
     * request.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth = WidgetSize.width(newOptions);
        int minHeight = WidgetSize.height(newOptions);
        // Logs the new minimum width and height under the WeatherLong tag, for example "Widget
        // resized: 42 - Width: 250, Height: 90".
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "),
                minHeight, "WeatherLong");
    }

    /**
     * The action carried by the half-hour alarm. Both onUpdate and onDeleted build their intents
     * from it, so the cancel in onDeleted matches the alarm armed in onUpdate.
     */
    private static final String UPDATE_ACTION = "com.renroza.liquidglass.widgets.WIDGET_UPDATE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base receiver first dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and onAppWidgetOptionsChanged.
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // An update broadcast that names widgets was already handled through onUpdate by the base
        // receiver, so returning here stops a second refresh of the same widgets.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > ZERO) {
            return;
        }
        
        // Handle updates
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                // On an alarm tick, every instance of this provider is refreshed, not just the ids
                // listed in the intent.
                case UPDATE_ACTION:
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, WeatherLong.class);
                    for (int appWidgetId : ids) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    break;
                // Both location actions set the WeatherLong default preference to true, which
                // makes buildViews return the weather layout on every path, and then refresh only
                // the ids in the intent. apply writes to memory at once, so updateWidget sees the
                // new value. Without ids, the flag stays unchanged.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                    int[] appWidgetIdsLocationUpdate = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIdsLocationUpdate != null && appWidgetIdsLocationUpdate.length > 0) {
                        AppWidgetManager appWidgetManagerUpdate = AppWidgetManager.getInstance(context);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        prefs.edit()
                                .putBoolean("WeatherLong",true)
                                .apply();
                        for (int appWidgetId : appWidgetIdsLocationUpdate) {
                            Bundle options = appWidgetManagerUpdate.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManagerUpdate, appWidgetId, options);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Per-widget cleanup goes through WidgetCleanup. The alarm is shared by all instances, so it
     * is cancelled only when this provider has none left.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        // Cancel alarm if no widgets remain
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] existingWidgets = WidgetUtils.getAppWidgetIds(appWidgetManager, context, WeatherLong.class);
        // An empty array means the last instance was removed. cancel needs a PendingIntent equal
        // to the armed one, with the same request code 0, action and component as in onUpdate.
        if (existingWidgets.length == 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent updateIntent = StringFormatter.createActionIntent(context, WeatherLong.class, UPDATE_ACTION);
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(updatePendingIntent);
        }
    }
}
