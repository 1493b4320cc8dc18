/*
 * Drives a home-screen weather widget that draws a condition icon, a place name, a condition line
 * with a feels-like temperature, and the current temperature over a blurred wallpaper background.
 * onUpdate, onAppWidgetOptionsChanged and the broadcasts handled in onReceive all route through
 * loadWeather. loadWeather builds the base views, sizes every element from the widget's
 * dimensions, pushes that layout at once and queues a weather request whose callbacks handle the
 * reply. applyWeatherData renders a parsed reply and showErrorState renders placeholders. Each
 * rendering path first reads a license flag from default shared preferences, keyed by the class's
 * simple name, and pushes an unlicensed layout when the flag is false. A half-hour repeating
 * alarm, set in onUpdate and cancelled once the last widget is deleted, keeps the data refreshed.
 */
package unnamed;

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
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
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

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state beyond the static TAG. Every helper here is static and takes the context
 * and widget id, so provider callbacks and outside callers share the same rendering code.
 */
public final class Weather3DayForecastWidget extends AppWidgetProvider {
    private static final String TAG = "Weather3dayForecast";
    
    /**
     * Maps a condition text to a drawable, using the day variant only when isDay is exactly 1; any
     * other value, such as 0, picks the night variant. A null context short-circuits to the day
     * sunny icon whatever isDay is. A null condition throws NullPointerException at the lowercase
     * call.
     */
    public static int getWeatherIcon(Context context, int isDay, String condition) {
        if (context == null) {
            return R.drawable. sunny1;  // Default icon if context is null
        }
        
        // Matching is on exact lowercase strings, so "Light Rain" and "light rain" both land in
        // the rain group. A text with extra words or different spacing falls through to the
        // default.
        switch (condition.toLowerCase()) {
            case "clear":
            case "sunny":
                return isDay == 1 ? R.drawable. sunny1 : R.drawable. sunny_night;
    
            case "partly cloudy":
                return isDay == 1 ? R.drawable. partly_cloudy_day1 : R.drawable. partly_cloudy_night1;
            case "cloudy":
            case "overcast":
                return isDay == 1 ? R.drawable. cloudy_day : R.drawable. cloudy_night;
    
            case "moderate or heavy snow showers":
            case "light snow showers":
            case "light sleet showers":
            case "moderate or heavy sleet showers":
            case "ice pellets":
            case "light showers of ice pellets":
            case "moderate or heavy showers of ice pellets":
            case "blizzard":
                return isDay == 1 ? R.drawable. snow_shower_day : R.drawable. snow_shower_night;
    
            case "thundery outbreaks possible":
            case "moderate or heavy rain with thunder":
            case "patchy light rain with thunder":
                return isDay == 1 ? R.drawable. thunder_day : R.drawable. thunder_night;
    
            case "mist":
            case "fog":
            case "freezing fog":
                return isDay == 1 ? R.drawable. mist_only_day : R.drawable. mist_only_night;
    
            case "moderate or heavy snow with thunder":
            case "patchy light snow with thunder":
                return isDay == 1 ? R.drawable. thunder_snow_day : R.drawable. thunder_snow_night;
    
            case "heavy rain at times":
            case "moderate rain at times":
            case "moderate or heavy rain shower":
            case "patchy rain possible":
            case "patchy light rain":
            case "light rain":
            case "light rain shower":
            case "heavy rain":
            case "torrential rain shower":
            case "moderate rain":
            case "light drizzle":
            case "patchy light drizzle":
                return isDay == 1 ? R.drawable. rain_day : R.drawable. rain_night;
    
            case "patchy snow possible":
            case "patchy light snow":
            case "patchy moderate snow":
            case "patchy heavy snow":
            case "light snow":
            case "moderate snow":
            case "heavy snow":
            case "blowing snow":
            case "light sleet":
            case "patchy sleet possible":
            case "moderate or heavy sleet":
                return isDay == 1 ? R.drawable. snow_day : R.drawable. snow_night;
    
            case "light freezing rain":
            case "moderate or heavy freezing rain":
            case "freezing drizzle":
            case "heavy freezing drizzle":
            case "patchy freezing drizzle possible":
                return isDay == 1 ? R.drawable. freezing_rain_day : R.drawable. freezing_rain_night;
    
            // Any unrecognised text, and also "clear" and "sunny" above, ends up with the sunny
            // day or night icon.
            default:
                return isDay == 1 ? R.drawable. sunny1 : R.drawable. sunny_night; // Default case
        }
    }
    /**
     * Shortens a condition text to a display label using the same lowercase matching, here with
     * Locale.ROOT. "sunny" has no case of its own and reaches the default, which also returns
     * "Sunny", as does a null context.
     */
    public static String getConditionLabel(Context context, String condition) {
        if (context == null) {
            return "Sunny";  // Default label if context is null
        }
    
        switch (condition.toLowerCase(Locale.ROOT)) {
            case "clear":
                return "Clear";
    
            case "blizzard":
                return "Blizzard";
    
            case "moderate or heavy showers of ice pellets":
            case "ice pellets":
            case "light showers of ice pellets":
                return "Ice Pellets";
            case "mist":
                return "Mist";
            case "partly cloudy":
                return "Partly Cloudy";
    
            case "cloudy":
                return "Cloudy";
    
            // Overcast is shown with the same label as cloudy, so the two cannot be told apart on
            // the widget.
            case "overcast":
                return "Cloudy";
    
            case "moderate or heavy sleet showers":
            case "light sleet showers":
            case "moderate or heavy sleet":
                return "Sleet";
    
            case "light sleet":
                return "light Sleet";
    
            case "patchy sleet possible":
                return "Sleet possible";
    
            case "thundery outbreaks possible":
                return "Thunder";
    
            case "light snow showers":
                return "Snow Showers";
    
            case "moderate or heavy snow showers":
            case "heavy snow":
            case "patchy heavy snow":
                return "Heavy Snow";
    
            case "moderate or heavy snow with thunder":
            case "patchy light snow with thunder":
                return "Snow Thunder";
    
            case "moderate or heavy rain with thunder":
            case "patchy light rain with thunder":
                return "Rain Thunder";
    
            case "heavy rain at times":
            case "heavy rain":
            case "torrential rain shower":
                return "Heavy Rain";
    
            case "moderate rain at times":
            case "moderate or heavy rain shower":
            case "moderate rain":
                return "Moderate Rain";
    
            case "light drizzle":
            case "patchy light drizzle":
            case "patchy light rain":
            case "light rain":
            case "light rain shower":
                return "Light Rain";
    
            case "patchy snow possible":
            case "patchy light snow":
            case "light snow":
            case "blowing snow":
                return "Light Snow";
    
            case "patchy moderate snow":
            case "moderate snow":
                return "Snow";
    
            case "moderate or heavy freezing rain":
            case "light freezing rain":
                return "Freezing Rain";
    
            case "freezing fog":
            case "fog":
                return "Fog";
    
            case "freezing drizzle":
            case "heavy freezing drizzle":
            case "patchy freezing drizzle possible":
                return "Freezing Drizzle";
    
            case "patchy rain possible":
                return "Rain Possible";
    
            default:
                return "Sunny";
        }
    }
    /**
     * Makes a tap on the widget root open the configure activity in reconfigure mode rather than
     * the weather app directly. The weather intent travels inside it as a nested extra, together
     * with a label, for that activity to use as its single-tap action.
     */
    public static void setTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, Weather3DayForecastWidget.class);

        Intent reconfigureIntent = WidgetUtils.createIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        reconfigureIntent.putExtra("reconfigure", true);
        // The weather intent is built per widget id first so the nested extra matches the widget
        // that was tapped.
        reconfigureIntent.putExtra("single_tap_action", weatherIntent);
        reconfigureIntent.putExtra("action_label", "Open Weather App");
        reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent, so a changed
        // location or weather intent takes effect on the next call. FLAG_MUTABLE leaves the intent
        // open to changes when it is sent.
        PendingIntent tapPendingIntent = WidgetTapIntents.getActivity(
                context, appWidgetId, reconfigureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        views.setOnClickPendingIntent(R.id.weather_widge_t, tapPendingIntent);
    }
    /**
     * For each placed widget of this class, uses the position and size saved by the configure
     * activity. When all four are usable, the hint region is blurred off the main thread;
     * otherwise the widget is switched to a plain hint state. A null id array from WidgetUtils
     * ends the call with no update.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, Weather3DayForecastWidget.class);
        if (ids == null) return;
        for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context app = context.getApplicationContext();
            // Both coordinates must be zero or more and both sizes above zero. For example, x=10,
            // y=40, w=180, h=0 fails on the height and takes the hint-only branch.
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                // Blur the hint region on a dedicated background thread
                HandlerThread ht = new HandlerThread("LocationAndWeatherWidgetRHintBlur-" + id);
                ht.start();
                // Each widget gets its own named HandlerThread, and the thread is handed to the
                // updater along with the saved region truncated to whole pixels. The application
                // context is passed so the posted work does not hold on to the caller's context.
                new Handler(ht.getLooper()).post(new WidgetHintUpdater4(app, x, y, (int) w, (int) h, id, ht, 6));
            } else {
                // The weather views are hidden and only the mobile-data hint text is shown. The
                // tap intent is reattached because a fresh RemoteViews carries no click handlers.
                RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.location_and_weather_widget_r);
                views.setViewVisibility(R.id.weathericon, View.GONE);
                views.setViewVisibility(R.id.city_name, View.GONE);
                views.setViewVisibility(R.id.condition_feel, View.GONE);
                views.setViewVisibility(R.id.temperature, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                setTapIntent(app, views, id);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(app), id, views);
            }
        }
    }
    /**
     * Returns the base views for a widget: the unlicensed layout, or the weather layout with the
     * blurred background and tinted content views. It sets no text or layout sizes; callers add
     * those.
     */
    public static RemoteViews buildWidgetViews(int widgetId, Context context) {
        // Default shared preferences hold a boolean under the key "Weather3DayForecastWidget".
        // When it is false, only the recovery tap target is wired and the weather layout is
        // skipped entirely.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(Weather3DayForecastWidget.class.getSimpleName(), false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.location_and_weather_widget_r);
        try {
            // A null bitmap leaves the layout's own background in place. Any exception during
            // blurring is logged and the content setup below still runs.
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
            if (blurred != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLightColor = cfg.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The copy is requested as mutable because a Canvas can draw only into a
                    // mutable bitmap, and drawing on the copy leaves the loaded bitmap unchanged.
                    blurred = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas = new Canvas(blurred);
                    Paint overlay = new Paint();
                    overlay.setColor(darkLightColor);
                    // SRC_ATOP paints the overlay colour only where the blurred image already has
                    // pixels and keeps their alpha, so transparent corners stay transparent. A
                    // colour of 0 skips this step.
                    overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlay);
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                int tintColor = cfg.getTintColor();
                // The tint is a colour filter set on the image view, applied at draw time on top
                // of the overlay baked into the bitmap. A tint of 0 applies no filter.
                if (tintColor != 0) views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } catch (Exception e) { WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), TAG, e); }

        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.weathericon, View.VISIBLE);
        views.setViewVisibility(R.id.city_name, View.VISIBLE);
        views.setViewVisibility(R.id.condition_feel, View.VISIBLE);
        // The helper makes the temperature view visible and returns the tint colour. That same
        // colour is then set as the colour filter on all four content views so they match.
        int color = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.temperature, View.VISIBLE);
        views.setInt(R.id.weathericon, "setColorFilter", color);
        views.setInt(R.id.city_name, "setColorFilter", color);
        views.setInt(R.id.condition_feel, "setColorFilter", color);
        views.setInt(R.id.temperature, "setColorFilter", color);
        return views;
    }

    /**
     * Reloads one widget. It builds the base views, sizes the icon, name, condition and
     * temperature rows, and pushes that layout straight away so it applies during loading. It then
     * queues the network request, whose callbacks receive the widget id, manager, context and
     * location.
     */
    public static void loadWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        // The flag is read again because buildWidgetViews returns either layout. In the unlicensed
        // case, that layout is pushed and no request is made.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(Weather3DayForecastWidget.class.getSimpleName(), false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds can be overridden in default preferences; otherwise a height under 145
        // dp counts as thin, and 200 dp caps the width used for scaling.
        int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
        setTapIntent(context, views, appWidgetId);
    // Read stored location or fall back to the default location
        SharedPreferences sharedPreferences = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Each widget stores its own location under "location" plus its id, so two widgets can
        // show different places. A missing key falls back to the helper's default location.
        String location = sharedPreferences.getString("location" + appWidgetId, WeatherIntentHelp.getDefaultWeatherLocation(context));

        Log.d(TAG, "Loading widget " + appWidgetId + " with location: " + location);
    // Default dimensions
        int baseSize = 200;
        int smallerDimension;
    // Get widget dimensions - prefer smaller dimension for consistent scaling
        int widthDp, heightDp;
        // The width comes from the options passed in when present. Otherwise it is read from the
        // manager's stored options, with 200 as the fallback width.
        if (newOptions != null) {
            widthDp = WidgetSize.width(newOptions);
        } else {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            widthDp = WidgetSize.width(options, baseSize);
        }
        heightDp = WidgetSize.height(newOptions);
        // Example: width 250 and height 110 with the default thresholds gives 110 < 145, so the
        // thin case applies and the dimension is min(250, 200) = 200. Width 180 and height 200
        // instead gives min(180, 200) = 180.
        if (heightDp<minHeightThreshold) {
        // For very thin widgets, scale based on a capped width value
            smallerDimension = Math.min(widthDp, maxWidthForScaling);
            Log.d(TAG, "Height too small - using capped width for scaling: " + smallerDimension);
        } else {
        // For standard widgets, use the smaller dimension
            smallerDimension = Math.min(widthDp, heightDp);
            Log.d(TAG, "Using standard smaller dimension: " + smallerDimension);
        }
    // Immediate layout adjustment (even while loading)
        int usableHeight = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.weather_widge_t, Weather3DayForecastWidget.class);
        float scaleFactor = ResultUtils.computeScale(smallerDimension,usableHeight);
        float baseFactor;
        // Example: smallerDimension 200 and usableHeight 150 gives baseFactor 150. A usableHeight
        // of 0 or less keeps 200.
        if (usableHeight > 0) {
        // If we have height info, use the smaller of width/height
            baseFactor = Math.min(smallerDimension, usableHeight);
        } else {
        // If no height info, use the smaller dimension we calculated
            baseFactor = smallerDimension;
        }
        // Every size below is a fixed fraction of baseFactor. With baseFactor 200, the icon is 64
        // dp square with 25 dp start and top margins, and the name has a 14 dp start margin and a
        // 7 dp bottom margin. The temperature sits 46 dp from the bottom.
        float iconSize = baseFactor * 0.32f;
        views.setViewLayoutHeight(R.id.weathericon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.weathericon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_START, baseFactor * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_TOP, baseFactor * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
        float margin_7 = baseFactor * 0.07f;
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, margin_7, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, baseFactor * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
        Bitmap cityNameBitmap = TextBitmapCreator.createTextBitmap(context, WeatherIntentHelp.getWeatherLocationName(context,appWidgetId,location), margin_7, 64, 18, false);
        // The place name is rendered as a bitmap, scaled and set on the city_name view by the
        // helper. The float it returns becomes the condition row's bottom margin instead of a
        // fixed fraction.
        float conditionBottomMargin = WidgetUtils.applyTextBitmap(cityNameBitmap, scaleFactor, views,
                R.id.city_name, baseFactor, 0.17f);
        views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, conditionBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, baseFactor * 0.073f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, baseFactor * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, margin_7, TypedValue.COMPLEX_UNIT_DIP);
    // Push updated layout params
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        Uri.encode(location);
        // The layout was pushed before this point, so a resize shows the new sizes while the
        // request is pending. The request is only added to a queue here, and this method returns
        // before any reply arrives.
        String url = WeatherProxy.weatherUrl(location, 3, false);
// Create the JSON request
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                context, 0, url, null,
                new WidgetUpdateCallback(appWidgetId, 8, appWidgetManager, context, location),
                new WidgetUpdateCallback(appWidgetId, 9, appWidgetManager, context, location)
        ));
    }
    /**
     * Renders placeholders: the condition row reads "Error" and the temperature reads "--°", laid
     * out with the same proportions as loadWeather. When newOptions is null, none of the sizing or
     * text bitmaps are set, and only the base views with the tap intent are pushed.
     */
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle newOptions, String location) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(Weather3DayForecastWidget.class.getSimpleName(), false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
        setTapIntent(context, views, appWidgetId);
        // The dimension rule matches loadWeather, but here both width and height come only from
        // newOptions.
        if (newOptions != null) {
            int widthDp = WidgetSize.width(newOptions);
            int heightDp = WidgetSize.height(newOptions);
            int smallerDimension;
            if (heightDp < minHeightThreshold) {
                smallerDimension = Math.min(widthDp, maxWidthForScaling);
                Log.d(TAG, "Height too small - using capped width for scaling: " + smallerDimension);
            } else {
                smallerDimension = Math.min(widthDp, heightDp);
                Log.d(TAG, "Using standard smaller dimension: " + smallerDimension);
            }
            int usableHeight = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.weather_widge_t, Weather3DayForecastWidget.class);
            float scaleFactor = ResultUtils.computeScale(smallerDimension,usableHeight);
            float baseFactor = usableHeight > 0 ? Math.min(smallerDimension, usableHeight) : smallerDimension;
            float iconSize = baseFactor * 0.32f;
            views.setViewLayoutHeight(R.id.weathericon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weathericon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_START, baseFactor * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_TOP, baseFactor * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
            float margin_7 = baseFactor * 0.07f;
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, margin_7, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, baseFactor * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap cityNameBitmap = TextBitmapCreator.createTextBitmap(context, WeatherIntentHelp.getWeatherLocationName(context,appWidgetId,location), margin_7, 64, 18, false);
            float conditionBottomMargin = WidgetUtils.applyTextBitmap(cityNameBitmap, scaleFactor, views,
                    R.id.city_name, baseFactor, 0.17f);
            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, conditionBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, baseFactor * 0.073f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, baseFactor * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, margin_7, TypedValue.COMPLEX_UNIT_DIP);
            // With baseFactor 200, the condition text size is 13.4 before scaling.
            float conditionFontSize = baseFactor * 0.067f;
            Bitmap conditionBitmap = TextBitmapCreator.createTextBitmap(context, "Error", conditionFontSize, 64, 17, false);
            float templateMargin = WidgetUtils.applyTextBitmap(conditionBitmap, scaleFactor, views,
                    R.id.condition_feel, baseFactor, 0.155f);
            // The float returned when the condition bitmap was applied is passed as the size
            // argument for the "--°" bitmap. That bitmap is then scaled by the same factor as the
            // other rows.
            Bitmap templateBitmapTemp = TextBitmapCreator.createTextBitmap(context, "--\u00b0", templateMargin, 64, 17, false);
            views.setImageViewBitmap(R.id.temperature, ResultUtils.scaleBitmap(templateBitmapTemp, scaleFactor));
        }
        // The helper pushes the views and returns a description built from the prefix and widget
        // id, to which the suffix is appended for the log line.
        WidgetUtils.logWithSuffix(WidgetUtils.updateAndDescribe(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId), " updated with error state", TAG);
    }
    /**
     * Parses a weather reply and renders icon, name, condition line and temperature. A missing
     * key, or a wrong type for a key read with a typed getter, throws JSONException, which is
     * logged and replaced by the error state. Weather values and sizes are set only when
     * newOptions is present; otherwise the base views go out with just the tap intent.
     */
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject jsonObject, Bundle newOptions) {
        try {
            RemoteViews views = buildWidgetViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(Weather3DayForecastWidget.class.getSimpleName(), false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
            // The location, current, current.condition, forecast and forecast.forecastday keys are
            // all required. An empty forecastday array also throws at index 0, so such replies
            // fall to the error state.
            JSONObject location = jsonObject.getJSONObject("location");
            JSONObject current = jsonObject.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONObject forecast = jsonObject.getJSONObject("forecast");
            JSONArray forecastArray = forecast.getJSONArray("forecastday");
            JSONObject today = forecastArray.getJSONObject(0);
            today.getJSONObject("day");
            // feelslike_c is read as a double and rounded after any conversion, like temp_c (3.7
            // becomes 4).
            double tempC_f = current.getDouble("feelslike_c");
            String cityNameStr = WeatherIntentHelp.getWeatherLocationName(context,appWidgetId,location);
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);
            double tempRaw = current.getDouble("temp_c");
            // With the Fahrenheit preference off, the value is simply rounded, so 21.4 becomes 21.
            // With it on, the value is first passed through scaleAndOffset with 9, 5 and 32, and
            // the result is then rounded.
            int tempC = (int) (useFahrenheit
                    ? Math.round(WidgetHelpers.scaleAndOffset(tempRaw, 9.0, 5.0, 32.0))
                    : Math.round(tempRaw));

            int feel = (int) (useFahrenheit
                    ? Math.round(WidgetHelpers.scaleAndOffset(tempC_f, 9.0, 5.0, 32.0))
                    : Math.round(tempC_f));
            String condition_text = condition.getString("text");
            int isDay = current.getInt("is_day");
            getWeatherIcon(context, isDay, condition_text);
            // The sizing rule matches loadWeather, except the height is read from
            // ResponsiveHeights and applied to the root here, rather than through
            // WidgetUtils.applyResponsiveHeight.
            if (newOptions != null) {
                int widthDp = WidgetSize.width(newOptions);
                int heightDp = WidgetSize.height(newOptions);
                int smallerDimension;
                if (heightDp < minHeightThreshold) {
                    smallerDimension = Math.min(widthDp, maxWidthForScaling);
                    Log.d(TAG, "Height too small - using capped width for scaling: " + smallerDimension);
                } else {
                    smallerDimension = Math.min(widthDp, heightDp);
                    Log.d(TAG, "Using standard smaller dimension: " + smallerDimension);
                }
                int usableHeight = ResponsiveHeights.heightDp(context, appWidgetId, Weather3DayForecastWidget.class.getName());
                ResultUtils.applyHeight(views, R.id.weather_widge_t, usableHeight);
                float scaleFactor = ResultUtils.computeScale(smallerDimension,usableHeight);
                float baseFactor = usableHeight > 0 ? Math.min(smallerDimension, usableHeight) : smallerDimension;
                views.setImageViewResource(R.id.weathericon, getWeatherIcon(context, isDay, condition_text));
                float iconSize = baseFactor * 0.32f;
                views.setViewLayoutHeight(R.id.weathericon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weathericon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_START, baseFactor * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_TOP, baseFactor * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
                float marginL = baseFactor * 0.07f;
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, marginL, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, baseFactor * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
                Bitmap cityNameBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        cityNameStr,
                        marginL,
                        64,
                        18,
                        false
                );
                views.setImageViewBitmap(R.id.city_name, ResultUtils.scaleBitmap(cityNameBitmap, scaleFactor ));
                // Unlike loadWeather, the condition row's bottom margin here is a fixed 0.17 of
                // baseFactor, which is 34 dp at baseFactor 200.
                views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, baseFactor * 0.17f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, baseFactor * 0.073f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, baseFactor * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, marginL, TypedValue.COMPLEX_UNIT_DIP);
                // Example: "Patchy rain possible" with a feels-like value of 18 gives "Rain
                // Possible, Feels like 18°". The number is formatted in the default locale.
                String condition_feel = getConditionLabel(context, condition_text) + String.format(Locale.getDefault(), ", Feels like %d\u00b0", feel);
                float conditionFontSize = baseFactor * 0.067f;
                Bitmap conditionBitmap = TextBitmapCreator.createTextBitmap(context, condition_feel, conditionFontSize, 64, 17, false);
                views.setImageViewBitmap(R.id.condition_feel, ResultUtils.scaleBitmap(conditionBitmap, scaleFactor));
                // The temperature text size is 0.155 of baseFactor, 31 at baseFactor 200, and the
                // bitmap is scaled like the other rows.
                Bitmap temperatureBitmap = TextBitmapCreator.createTextBitmap(context, String.format(Locale.getDefault(), "%d\u00b0", tempC), baseFactor * 0.155f, 64, 17, false);
                views.setImageViewBitmap(R.id.temperature, ResultUtils.scaleBitmap(temperatureBitmap, scaleFactor));
            }
            // The tap intent is set after all content so it is part of the single final update.
            setTapIntent(context, views, appWidgetId);
            // Update the widget
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            
            Log.d(TAG, "Widget " + appWidgetId + " updated successfully with weather data");
            
        } catch (JSONException e) {
            // The error view is built from the same newOptions, so layout sizes are kept when they
            // were available.
            Log.e(TAG, "Error parsing weather data for widget " + appWidgetId, e);
            showErrorState(appWidgetId, appWidgetManager, context, newOptions, "Error");
        }
    }
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled with the application context before the reload, and the reload
        // uses the new options, so sizes follow the new bounds at once.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        loadWeather(context, appWidgetManager, appWidgetId, newOptions);
        int width = WidgetSize.width(newOptions);
        int heightDp = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, width, "Widget resized: ", " - Width: ", ", Height: "), heightDp, TAG);
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started once, before any widget is loaded.
        ServiceHelper.startServiceIfNotStarted(context, Weather3DayForecastWidget.class, ThemeCheckerService.class);

        // Each widget is loaded with its current stored options, so the sizing branch in the
        // rendering methods always has dimensions here.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            loadWeather(context, appWidgetManager, appWidgetId, options);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = new Intent(context,Weather3DayForecastWidget.class);
        updateIntent.setAction("com.renroza.liquidglass.widgets.COMBINED_UPDATE");
        // Request code 0 and the fixed action give one shared pending intent for all widgets, so
        // repeated onUpdate calls replace the alarm rather than adding more. onDeleted rebuilds
        // this same intent to cancel it.
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake a sleeping device; the first run comes half an hour from
        // now, then every half hour.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, pendingUpdateIntent);
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("Scheduled periodic updates for widgets: "), TAG);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class already dispatches a standard update with widget ids to onUpdate, so
        // returning here avoids loading those widgets a second time.
        super.onReceive(context, intent);
    
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }
        String action = intent.getAction();
        Log.d(TAG, "Received action: " + action);
        if (action != null) {
            switch (action) {
                // The periodic alarm reloads every placed widget of this class, each with its
                // current options.
                case "com.renroza.liquidglass.widgets.COMBINED_UPDATE" -> {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(
                            appWidgetManager,
                            context,
                            Weather3DayForecastWidget.class
                    );
                    MiscUtils.logIntArray(widgetIds, new StringBuilder("Updating all widgets from periodic update: "), TAG);
                    for (int appWidgetId : widgetIds) {
                        loadWeather(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                }
                // Both action names are handled the same way. Only the ids carried in the
                // broadcast are reloaded, and a missing or empty id list is logged as an error.
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED", "com.example.weatherwidget.LOCATION_UPDATED" -> {
                    // Handle location updates by reloading affected widgets
                    int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (widgetIds != null && widgetIds.length > 0) {
                        Log.d(TAG, "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(widgetIds));
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : widgetIds) {
                            loadWeather(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        }
                    } else {
                        Log.e(TAG, "No widget IDs found in LOCATION_UPDATED broadcast");
                    }
                }
                default -> {
                }
            }
        }
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {//Call when remove widget
        // Per-widget cleanup runs first, then the base class. The remaining widgets are counted
        // afterwards to decide whether the alarm is still needed.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        // Check if this was the last widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, Weather3DayForecastWidget.class);
        
        if (remainingWidgets.length == 0) {
            // Cancel periodic updates when no widgets remain
            Intent updateIntent = new Intent(context, Weather3DayForecastWidget.class);
            updateIntent.setAction("com.renroza.liquidglass.widgets.COMBINED_UPDATE");
            
            // This intent must match the one built in onUpdate in action and target class, or
            // cancel would not find the alarm. The flags do not affect that match.
            PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, 
                    updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingUpdateIntent);
            
            Log.d(TAG, "Cancelled periodic updates - no widgets left");
        }
    }
}
