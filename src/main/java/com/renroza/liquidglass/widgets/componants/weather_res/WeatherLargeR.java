/*
 * Drives a home-screen weather widget whose text is drawn into bitmaps and sized from the widget's
 * smaller dimension. The framework callbacks onUpdate, onReceive and onAppWidgetOptionsChanged all
 * lead to updateWidget. updateWidget pushes a placeholder layout at once and then queues a
 * forecast request that carries two WeatherResponseHandler listeners. renderWeather and
 * showErrorState are the public entry points that rebuild the whole view, either from fetched JSON
 * or in a failure state. Both of them, and updateWidget, start from buildBaseViews, which reads
 * the boolean default preference keyed "WeatherLargeR" and returns early with an alternate layout
 * when it is false. Per-widget locations live in the "WeatherWidgetPrefs" file under "location"
 * plus the widget id, and a repeating half-hourly alarm drives the refreshes.
 */
package com.renroza.liquidglass.widgets.componants.weather_res;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherAirQuality;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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
import unnamed.ModifierUtils;
import unnamed.WeatherResponseHandler;

/**
 * Holds no instance state: every helper is static and takes the Context, so the response handlers
 * and other classes can call it outside a framework callback.
 */
public class WeatherLargeR extends AppWidgetProvider {
    /**
     * A color value of 0 counts as "not configured" in buildBaseViews. Because 0 is also fully
     * transparent black, that exact color can never be applied as a darken or tint color.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Returns a copy of the options with positive min width and height in dp, so later code never
     * divides or scales by zero. It tries three sources in turn: the passed options, the options
     * re-read from the manager, and the provider's declared minimum size. If all of these fail, it
     * uses 200 dp.
     */
    public static Bundle ensureValidOptions(Context context, AppWidgetManager appWidgetManager,
                                             int appWidgetId, Bundle newOptions) {
        // A null options bundle counts as 0 for both sides, which sends both through the fallbacks
        // below.
        int minWidthDp = newOptions != null ? WidgetSize.width(newOptions, 0) : 0;
        int minHeightDp = newOptions != null ? WidgetSize.height(newOptions, 0) : 0;

        // Only the side that is still non-positive is replaced, so a valid width from newOptions
        // is kept even when the height has to be re-read.
        if (minWidthDp <= 0 || minHeightDp <= 0) {
            try {
                Bundle refetchedOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                if (refetchedOptions != null) {
                    if (minWidthDp <= 0) {
                        minWidthDp = WidgetSize.width(refetchedOptions, 0);
                    }
                    if (minHeightDp <= 0) {
                        minHeightDp = WidgetSize.height(refetchedOptions, 0);
                    }
                }
            } catch (Exception e) {
                Log.e("WeatherWidgetProvider", "ensureValidOptions: failed to re-fetch options", e);
            }
        }

        // AppWidgetProviderInfo.minWidth and minHeight are in pixels, so they are divided by
        // density to get dp. For example, a minWidth of 440 px at density 2.75 becomes 160 dp. A
        // density of zero or less skips this step, which avoids a division by zero.
        if (minWidthDp <= 0 || minHeightDp <= 0) {
            try {
                AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
                if (info != null) {
                    float density = context.getResources().getDisplayMetrics().density;
                    if (density > 0.0f) {
                        if (minWidthDp <= 0 && info.minWidth > 0) {
                            minWidthDp = Math.round(info.minWidth / density);
                        }
                        if (minHeightDp <= 0 && info.minHeight > 0) {
                            minHeightDp = Math.round(info.minHeight / density);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("WeatherWidgetProvider", "ensureValidOptions: failed to read provider info", e);
            }
        }

        // This is the last resort when every source gave zero or less. A widget with no usable
        // size data is laid out as 200 × 200 dp.
        final int FALLBACK_DIMENSION = 200;
        if (minWidthDp <= 0) minWidthDp = FALLBACK_DIMENSION;
        if (minHeightDp <= 0) minHeightDp = FALLBACK_DIMENSION;

        // The result is written into a new bundle, so the caller's options stay unchanged. The
        // original extras are kept, and only the two min-size keys are overwritten.
        Bundle resolved = newOptions != null ? new Bundle(newOptions) : new Bundle();
        resolved.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidthDp);
        resolved.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeightDp);
        return resolved;
    }

    /**
     * Maps a raw condition string to a short display label for the condition text bitmap. A null
     * context, or any string not listed, yields "Sunny". A null condition with a non-null context
     * throws from toLowerCase.
     */
    public static String conditionLabel(Context context, String condition) {
        if (context != null) {
            // The text is lowercased with Locale.ROOT, so matching does not depend on the device
            // language. For example, a Turkish locale would otherwise turn "I" into a dotless i
            // and miss every case.
            switch (condition.toLowerCase(Locale.ROOT)) {
                case "patchy light rain":
                case "light rain":
                case "light rain shower":
                case "light drizzle":
                case "patchy light drizzle":
                    return "Light Rain";

                case "moderate rain":
                case "moderate rain at times":
                case "moderate or heavy rain shower":
                    return "Moderate Rain";

                case "heavy rain":
                case "heavy rain at times":
                case "torrential rain shower":
                    return "Heavy Rain";

                case "patchy light snow":
                case "light snow":
                case "patchy snow possible":
                case "blowing snow":
                    return "Light Snow";

                case "light snow showers":
                    return "Snow Showers";

                case "moderate snow":
                case "patchy moderate snow":
                    return "Snow";

                case "heavy snow":
                case "patchy heavy snow":
                case "moderate or heavy snow showers":
                    return "Heavy Snow";

                case "blizzard":
                    return "Blizzard";

                case "light sleet":
                    return "light Sleet";

                case "patchy sleet possible":
                    return "Sleet possible";

                case "moderate or heavy sleet showers":
                case "light sleet showers":
                case "moderate or heavy sleet":
                    return "Sleet";

                case "ice pellets":
                    return "Ice Pellets";

                case "light showers of ice pellets":
                case "moderate or heavy showers of ice pellets":
                    return "Ice Pellets";

                case "freezing drizzle":
                case "patchy freezing drizzle possible":
                case "heavy freezing drizzle":
                    return "Freezing Drizzle";

                case "light freezing rain":
                case "moderate or heavy freezing rain":
                    return "Freezing Rain";

                case "thundery outbreaks possible":
                    return "Thunder";

                case "patchy light rain with thunder":
                case "moderate or heavy rain with thunder":
                    return "Rain Thunder";

                case "patchy light snow with thunder":
                case "moderate or heavy snow with thunder":
                    return "Snow Thunder";

                case "mist":
                    return "Mist";

                case "fog":
                case "freezing fog":
                    return "Fog";

                case "overcast":
                case "cloudy":
                    return "Cloudy";

                case "partly cloudy":
                    return "Partly Cloudy";

                case "clear":
                    return "Clear";

                case "patchy rain possible":
                    return "Rain Possible";
            }
        }
        // This return is reached both when context is null and when no case matched, so new
        // condition strings show as "Sunny" until a case is added.
        return "Sunny";
    }

    /**
     * Returns the short weekday name for today plus the given offset, using the device locale. An
     * offset of 0 means today and 1 means tomorrow. Adding days past the end of the year rolls
     * into the next year through Calendar.
     */
    public static String dayName(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysFromToday);
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Creates the starting RemoteViews for one widget: either the alternate layout, or the main
     * layout with the blurred background and a tint on every text view. updateWidget,
     * showErrorState and renderWeather each re-read the same preference after calling this, so
     * they can push these views and stop.
     */
    public static RemoteViews buildBaseViews(int appWidgetId, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When the "WeatherLargeR" preference is false, the material_you_for_2 layout is returned
        // instead. Its only wiring is a click on unlicensedLayout that fires
        // LicenseGate.recoveryIntent.
        boolean isLicenseValid = sharedPreferences.getBoolean("WeatherLargeR", false);
        if (!isLicenseValid) {
            RemoteViews views = new RemoteViews(
                    context.getPackageName(),
                    R.layout.material_you_for_2
            );
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context)
            );
            return views;
        }

        RemoteViews views = new RemoteViews(
                context.getPackageName(),
                R.layout.weather_large_r
        );
        // The background is optional. If no blur bitmap loads, the image view keeps its layout
        // default. Any exception here is logged, and the rest of the views are still built.
        try {
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig configuration = BlurConfig.load(context);
                int darkLightColor = configuration.getDarkLightColor();
                if (darkLightColor != DEFAULT_VALUE) {
                    // The bitmap is copied into a mutable copy before drawing, because a Canvas
                    // can only draw into a mutable bitmap. This also leaves the loaded bitmap
                    // instance unmodified.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = new Paint();
                    paint.setColor(darkLightColor);
                    // SRC_ATOP paints the overlay color only where the wallpaper bitmap already
                    // has coverage. Transparent areas, such as rounded corners, stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int styledColor = configuration.getTintColor();
                // The tint is applied as a color filter on the image view, not baked into the
                // bitmap. It combines with any dark or light overlay drawn above.
                if (styledColor != DEFAULT_VALUE) {
                    views.setInt(R.id.background_image, "setColorFilter", styledColor);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "WeatherWidgetProvider", e);
        }

        // The color returned here is reused as the color filter on every text and icon view below.
        // The text bitmaps are drawn in one base color and recolored in the view, so a theme
        // change needs no redraw.
        int tint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.mobile_data_hint_text, 8);
        views.setInt(R.id.city_name, "setColorFilter", tint);
        views.setInt(R.id.temperature, "setColorFilter", tint);
        views.setInt(R.id.weather_icon, "setColorFilter", tint);
        views.setInt(R.id.condition, "setColorFilter", tint);
        views.setInt(R.id.feels_like, "setColorFilter", tint);
        views.setInt(R.id.high_temp_low_temp, "setColorFilter", tint);
        views.setInt(R.id.air_quality, "setColorFilter", tint);
        views.setInt(R.id.humidity, "setColorFilter", tint);
        views.setInt(R.id.wind, "setColorFilter", tint);
        views.setInt(R.id.line, "setColorFilter", tint);
        views.setInt(R.id.date, "setColorFilter", tint);
        return views;
    }

    /**
     * Wires a tap on the whole widget to open WidgetConfigureActivity for this widget id. The
     * weather-app intent is nested inside it, so the activity can offer both reconfiguration and
     * opening weather.
     */
    public static void bindTapAction(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherActivityIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WeatherLargeR.class);
        Intent reconfigIntent = WidgetUtils.intentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        reconfigIntent.putExtra("reconfigure", true);
        // The weather intent is carried as a Parcelable extra. The configure activity receives it
        // with the "Open Weather App" label rather than the widget launching it directly.
        reconfigIntent.putExtra("single_tap_action", weatherActivityIntent);
        reconfigIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is required because the activity is started from outside an activity context.
        // CLEAR_TOP brings an existing instance to the front rather than stacking a second one.
        reconfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The widget id is passed with FLAG_UPDATE_CURRENT. Calling this again for the same widget
        // refreshes the extras of its existing PendingIntent instead of keeping stale ones.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                reconfigIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
    }

    /**
     * Re-renders every placed instance of this widget with the mobile-data hint. Widgets without a
     * usable saved capture position or size get a plain hint layout at once. The rest are handed
     * to a background task.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherLargeR.class);
        // A null id list means nothing to refresh. An empty array simply skips the loop.
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            int capturedX = WidgetConfigureActivity.getSavedX(widgetId, context);
            int capturedY = WidgetConfigureActivity.getSavedY(widgetId, context);
            float widgetW = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float widgetH = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();
            // A negative position or a non-positive size means no capture region was ever saved
            // for this widget. For example, x = -1 with a valid size still takes the plain-layout
            // branch.
            boolean needsRefresh = capturedX < 0 || capturedY < 0 || widgetW <= 0 || widgetH <= 0;
            if (needsRefresh) {
                // This branch pushes the main layout without going through buildBaseViews, so it
                // carries no blurred background or tint, only the visible hint and the tap action.
                RemoteViews hintViews = new RemoteViews(appContext.getPackageName(), R.layout.weather_large_r);
                hintViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                bindTapAction(appContext, hintViews, widgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, hintViews);
            } else {
                // Each widget gets its own named handler thread, so several widgets are processed
                // without blocking the caller. The thread itself is passed to WidgetHintTask along
                // with the geometry.
                HandlerThread ht = new HandlerThread(StringFormatter.concat("WeatherLargeRHintBlur-", widgetId));
                ht.start();
                Handler h = new Handler(ht.getLooper());
                // The saved float size is truncated by the int cast, so 120.7 dp becomes 120.
                h.post(new WidgetHintTask(appContext, capturedX, capturedY, (int) widgetW, (int) widgetH, widgetId, ht, 9));
            }
        }
    }

    /**
     * Renders the placeholder state for one widget: city name, a "Loading..." temperature and
     * today's date, all sized from the widget's dimensions. It pushes that state at once, then
     * queues the forecast request for the saved location. Every periodic, resize and
     * location-change refresh goes through here.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                     Bundle newOptions) {
        RemoteViews views = buildBaseViews(appWidgetId, context);
        // This is the same preference buildBaseViews checked. When it is false, the alternate
        // layout is pushed as-is and no network request is made.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherLargeR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        // The defaults 145 and 200 are passed under the same keys that showErrorState reads. The
        // returned preferences are then used for the flag and the date format.
        SharedPreferences prefs = WidgetHelper.getDefaultPrefsWithValues(context,
                "widget_min_height_threshold", 145,
                "widget_max_width_for_scaling", 200);
        boolean isLicenseValid = prefs.getBoolean("WeatherLargeR", false);

        // The location is stored per widget as "location" followed by the id. A widget that was
        // never configured falls back to the default weather location.
        String savedLocation = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE)
                .getString(StringFormatter.concat("location", appWidgetId),
                        WeatherIntentHelp.getDefaultWeatherLocation(context));

        String displayName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, savedLocation);
        Bundle resolvedOptions = ensureValidOptions(context, appWidgetManager, appWidgetId, newOptions);

        // This branch is taken only when the flag read from prefs is false and the location is
        // still the default. It replaces the temperature with "Tap to Configure" at 18% of the
        // smaller side and skips the request.
        if (!isLicenseValid &&
                savedLocation.equals(WeatherIntentHelp.getDefaultWeatherLocation(context))) {
            String tapMessage = "Tap to Configure";
            int messageMinDim = Math.min(
                    WidgetSize.width(resolvedOptions),
                    WidgetSize.height(resolvedOptions)
            );
            Bitmap messageBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    tapMessage,
                    messageMinDim * 0.18f,
                    15,
                    8,
                    false
            );
            views.setImageViewBitmap(R.id.temperature, messageBitmap);
            bindTapAction(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        bindTapAction(context, views, appWidgetId);
        // Only the width is compared directly; the height just chooses a cap of 178 when it is
        // over 167, or 164 otherwise. For example, a 250 × 180 dp widget gives min(250, 178) =
        // 178, and a 150 × 100 dp widget gives min(150, 164) = 150.
        int effectiveMinDim = Math.min(WidgetSize.width(resolvedOptions), WidgetSize.height(resolvedOptions) > 167 ? 178 : 164);
        int maxWidthDp = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.widget_container, WeatherLargeR.class);
        // The scale factor is computed from the size before it is clamped to maxWidthDp on the
        // next line. Swapping these two lines would change every bitmap's scaling.
        float compressionFactor = ResultUtils.scaleFactor(effectiveMinDim, maxWidthDp);
        // A maxWidthDp of 0 or less means no responsive height applies, and the size from the line
        // above stays in use.
        if (maxWidthDp > 0) effectiveMinDim = Math.min(effectiveMinDim, maxWidthDp);

        String savedDateFormat = prefs.getString("widget_date_format", "dd MMMM yyyy");
        // Saved formats that start with the month or the year show the month before the day, for
        // example "EEE, MMMM dd". Every other value, including the default "dd MMMM yyyy", shows
        // the day first.
        String dateFormatString = switch (savedDateFormat) {
            case "MMMM dd yyyy", "yyyy MMMM dd" -> "EEE, MMMM dd";
            default                             -> "EEE, dd MMMM";
        };

        // setScaledBitmap places the city name bitmap and returns a size derived from
        // effectiveMinDim with the 0.28 factor. That size is reused as the weather icon's width
        // and height, so the icon follows the same scale.
        float iconSize = WidgetUtils.setScaledBitmap(
                TextBitmapCreator.createTextBitmap(
                        context,
                        displayName,
                        effectiveMinDim * 0.080f,
                        64,
                        18,
                        false
                ),
                compressionFactor,
                views,
                R.id.city_name,
                effectiveMinDim,
                0.28f
        );

        // Every margin below is a fixed fraction of effectiveMinDim in dp. At 178 dp, for example,
        // the icon's end margin is 0.40 × 178 = 71.2 dp and its top margin is 0.18 × 178 ≈ 32 dp.
        views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weather_icon,
                RemoteViews.MARGIN_END,
                effectiveMinDim * 0.40f,
                TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weather_icon,
                RemoteViews.MARGIN_TOP,
                effectiveMinDim * 0.18f,
                TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.city_name,
                RemoteViews.MARGIN_START,
                effectiveMinDim * 0.065f,
                TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.city_name,
                RemoteViews.MARGIN_TOP,
                effectiveMinDim * 0.035f,
                TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.temperature,
                RemoteViews.MARGIN_TOP,
                effectiveMinDim * 0.13f,
                TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temperature,
                RemoteViews.MARGIN_START,
                effectiveMinDim * 0.065f,
                TypedValue.COMPLEX_UNIT_DIP);

        // "Loading..." stays in the temperature slot until renderWeather or showErrorState
        // replaces the whole view.
        Bitmap placeholderTemp = ResultUtils.scaleBitmap(
                TextBitmapCreator.createTextBitmap(
                        context,
                        "Loading...",
                        effectiveMinDim * 0.1f,
                        64,
                        17,
                        false
                ),
                compressionFactor
        );
        views.setImageViewBitmap(R.id.temperature, placeholderTemp);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString, Locale.getDefault());
        String dateString = WidgetUtils.formatNow(sdf);

        views.setImageViewBitmap(R.id.date, TextBitmapCreatorL.createTextBitmap(
                context,
                dateString,
                effectiveMinDim * 0.065f,
                64,
                17,
                false,
                0.030f
        ));
        views.setViewLayoutMargin(R.id.date,
                RemoteViews.MARGIN_START,
                effectiveMinDim * 0.07f,
                TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.date,
                RemoteViews.MARGIN_BOTTOM,
                effectiveMinDim * 0.025f,
                TypedValue.COMPLEX_UNIT_DIP);
        // The placeholder is pushed before the request is queued, so the widget shows its layout
        // immediately and does not wait on the network.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        Uri.encode(savedLocation);
        // The URL is built from the raw saved location string.
        String forecastUrl = WeatherProxy.weatherUrl(savedLocation, 3, true);

        // The same handler class is given for both listener slots of the request. Only the last
        // constructor argument, 12 or 13, tells them apart, and each also carries the resolved
        // options for re-rendering.
        WeatherProxy.queue(context).add(
                WeatherProxy.objectRequest(
                        context,
                        0,
                        forecastUrl,
                        null,
                        new WeatherResponseHandler(context, appWidgetId, savedLocation, appWidgetManager, resolvedOptions, 12),
                        new WeatherResponseHandler(context, appWidgetId, savedLocation, appWidgetManager, resolvedOptions, 13)
                )
        );
    }

    /**
     * Renders a failure state: "Error" in the temperature slot, "Tap To Retry" in the condition
     * slot, and three forecast rows with today's and the next two weekday names and "-- --"
     * ranges. The tap action from bindTapAction reopens the configure activity.
     */
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager,
                                       Context context, Bundle newOptions, String savedLocation) {
        RemoteViews views = buildBaseViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherLargeR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These two values control the second sizing pass further down, which sets the size for
        // the forecast rows.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        String displayName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, savedLocation);
        Bundle resolvedOptions = ensureValidOptions(context, appWidgetManager, appWidgetId, newOptions);

        bindTapAction(context, views, appWidgetId);
        // The first sizing pass uses the same rule as updateWidget: the width capped at 178 or
        // 164, depending on whether the height is over 167.
        int effectiveMinDim = Math.min(WidgetSize.width(resolvedOptions), WidgetSize.height(resolvedOptions) > 167 ? 178 : 164);
        int maxWidth = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.widget_container, WeatherLargeR.class);
        float compressionFactor = ResultUtils.scaleFactor(effectiveMinDim, maxWidth);
        if (maxWidth > 0) effectiveMinDim = Math.min(effectiveMinDim, maxWidth);

        String savedDateFormat = prefs.getString("widget_date_format", "dd MMMM yyyy");
        String dateFormatString = switch (savedDateFormat) {
            case "MMMM dd yyyy", "yyyy MMMM dd" -> "EEE, MMMM dd";
            default                             -> "EEE, dd MMMM";
        };

        // The returned size drives the weather icon dimensions. The city name here is drawn at
        // 0.075 of the size, not the 0.080 that updateWidget uses.
        float iconSize = WidgetUtils.setScaledBitmap(
                TextBitmapCreator.createTextBitmap(context, displayName, effectiveMinDim * 0.075f, 15, 7, false),
                compressionFactor,
                views, R.id.city_name, effectiveMinDim, 0.28f
        );

        views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, effectiveMinDim * 0.40f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_TOP, effectiveMinDim * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, effectiveMinDim * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_TOP, effectiveMinDim * 0.035f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, effectiveMinDim * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, effectiveMinDim * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
        // RemoteViews applies queued actions in order, so this 0.07 start margin replaces the
        // 0.065 one set for city_name a few lines above.
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, effectiveMinDim * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, effectiveMinDim * 0.17f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.air_quality, RemoteViews.MARGIN_START, effectiveMinDim * 0.14f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.humidity, RemoteViews.MARGIN_START, effectiveMinDim * 0.14f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.wind, RemoteViews.MARGIN_START, effectiveMinDim * 0.14f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.high_temp_low_temp, RemoteViews.MARGIN_START, effectiveMinDim * 0.14f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.condition, RemoteViews.MARGIN_START, effectiveMinDim * 0.14f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.feels_like, RemoteViews.MARGIN_START, effectiveMinDim * 0.14f, TypedValue.COMPLEX_UNIT_DIP);

        // The temperature and condition bitmaps are scaled by the first pass's factor. Only the
        // forecast rows below use the second pass.
        views.setImageViewBitmap(R.id.condition, ResultUtils.scaleBitmap(TextBitmapCreator.createTextBitmap(context, "Tap To Retry", effectiveMinDim * 0.08f, 15, 5, false), compressionFactor));
        views.setImageViewBitmap(R.id.temperature, ResultUtils.scaleBitmap(TextBitmapCreator.createTextBitmap(context, "Error", effectiveMinDim * 0.18f, 15, 8, false), compressionFactor));
        views.setImageViewBitmap(R.id.date, TextBitmapCreatorL.createTextBitmap(context, WidgetUtils.formatNow(new SimpleDateFormat(dateFormatString, Locale.getDefault())), effectiveMinDim * 0.065f, 64, 17, false, 0.030f));
        views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, effectiveMinDim * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, effectiveMinDim * 0.025f, TypedValue.COMPLEX_UNIT_DIP);

        int widgetWidth = WidgetSize.width(resolvedOptions);
        int widgetHeight = WidgetSize.height(resolvedOptions);
        // Short widgets are sized from their width, capped by the preference. For example, with
        // the defaults, 300 × 120 dp gives 120 < 145, so min(300, 200) = 200. A 250 × 250 dp
        // widget gives min(250, 250) = 250.
        int effectiveMinSize = widgetHeight < minHeightThreshold ? Math.min(widgetWidth, maxWidthForScaling) : Math.min(widgetWidth, widgetHeight);

        if (widgetHeight < minHeightThreshold) {
            WidgetHelpers.logDebugIndexed(effectiveMinSize, "Height too small - using capped width for scaling: ", "WeatherWidgetProvider");
        } else {
            WidgetHelpers.logDebugIndexed(effectiveMinSize, "Using standard smaller dimension: ", "WeatherWidgetProvider");
        }

        // The responsive height is applied again and the factor is recomputed from the second-pass
        // size. As before, the size is clamped to maxWidth only after the factor is computed.
        maxWidth = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.widget_container, WeatherLargeR.class);
        compressionFactor = ResultUtils.scaleFactor(effectiveMinSize, maxWidth);
        if (maxWidth > 0) effectiveMinSize = Math.min(effectiveMinSize, maxWidth);

        // The three rows are stacked by bottom margin, with row 0 on top. At a size of 200 dp the
        // range bottoms sit at 62.2, 34.4 and 6 dp, and the day names at about 61.4, 33.6 and 5.2
        // dp.
        views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_END, effectiveMinSize * 0.40f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_BOTTOM, effectiveMinSize * 0.311f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_END, effectiveMinSize * 0.40f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_BOTTOM, effectiveMinSize * 0.172f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_END, effectiveMinSize * 0.40f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_BOTTOM, effectiveMinSize * 0.030f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_BOTTOM, effectiveMinSize * 0.307f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_START, effectiveMinSize * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_BOTTOM, effectiveMinSize * 0.168f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_START, effectiveMinSize * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_BOTTOM, effectiveMinSize * 0.026f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_START, effectiveMinSize * 0.065f, TypedValue.COMPLEX_UNIT_DIP);

        // dayName(0) is today and dayName(1) is tomorrow. The third day is placed through
        // setScaledBitmap so its returned size can be reused.
        views.setImageViewBitmap(R.id.day_0, ResultUtils.scaleBitmap(TextBitmapCreator.createTextBitmap(context, dayName(0), effectiveMinSize * 0.08f, 15, 7, false), compressionFactor));
        views.setImageViewBitmap(R.id.day_1, ResultUtils.scaleBitmap(TextBitmapCreator.createTextBitmap(context, dayName(1), effectiveMinSize * 0.08f, 15, 7, false), compressionFactor));
        // The size returned for the third day name, with factor 0.083, becomes the text size for
        // all three range placeholders. This keeps the ranges matched to the day labels.
        float rangeTextSize = WidgetUtils.setScaledBitmap(TextBitmapCreator.createTextBitmap(context, dayName(2), effectiveMinSize * 0.08f, 15, 7, false), compressionFactor, views, R.id.day_2, effectiveMinSize, 0.083f);

        // The "-- --" placeholders stand in for the low and high values, which this state does not
        // have.
        views.setImageViewBitmap(R.id.temp_range_0, ResultUtils.scaleBitmap(TextBitmapCreator.createTextBitmap(context, "-- --", rangeTextSize, 15, 7, false), compressionFactor));
        views.setImageViewBitmap(R.id.temp_range_1, ResultUtils.scaleBitmap(TextBitmapCreator.createTextBitmap(context, "-- --", rangeTextSize, 15, 7, false), compressionFactor));
        views.setImageViewBitmap(R.id.temp_range_2, ResultUtils.scaleBitmap(TextBitmapCreator.createTextBitmap(context, "-- --", rangeTextSize, 15, 7, false), compressionFactor));

        // updateAndDescribe pushes the views and builds the log prefix from the widget id. The
        // suffix completes the debug message.
        WidgetUtils.logWithSuffix(
                WidgetUtils.updateAndDescribe(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId),
                " updated with error state", "WeatherWidgetProvider");
    }

    /**
     * Builds the full weather view from a forecast JSON response. The JSON must hold location,
     * current with a condition, and forecast.forecastday[0].day. A missing key throws
     * JSONException, which is caught and logged, and nothing is pushed; the widget keeps whatever
     * it showed before.
     */
    public static void renderWeather(Context context, AppWidgetManager appWidgetManager,
                                      int appWidgetId, JSONObject json,
                                      Bundle newOptions) {
        try {
            RemoteViews views = buildBaseViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherLargeR", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.getInt("widget_min_height_threshold", 145);
            prefs.getInt("widget_max_width_for_scaling", 200);
            Bundle resolvedOptions = ensureValidOptions(context, appWidgetManager, appWidgetId, newOptions);
            // Every lookup here uses get and not opt, so a missing object or an empty forecastday
            // array aborts the whole render.
            JSONObject location = json.getJSONObject("location");
            JSONObject current = json.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            // Only the first forecast day is read, and its day object supplies today's high and
            // low.
            JSONObject day = json.getJSONObject("forecast")
                    .getJSONArray("forecastday")
                    .getJSONObject(0)
                    .getJSONObject("day");
            String displayName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);
            double tempC = current.getDouble("temp_c");
            // With Fahrenheit on, the Celsius value is converted using 9, 5 and 32, the
            // Celsius-to-Fahrenheit constants; for example, 21.5 °C gives 70.7 °F, shown as 71.
            // Math.round rounds halves up, so -2.5 °C shows as -2.
            int tempDisplay = (int) (useFahrenheit
                    ? Math.round(WidgetHelpers.scaleAndOffset(tempC, 9.0, 5.0, 32.0))
                    : Math.round(tempC));
            String conditionText = condition.getString("text");
            int isDay = current.getInt("is_day");
            int iconRes;

            // Lowercasing with Locale.ROOT matches conditionLabel, so the icon and the label stay
            // consistent for the same text.
            switch (conditionText.toLowerCase(Locale.ROOT)) {
                case "sunny":
                case "clear":
                    // An is_day value of exactly 1 picks the day drawable, and any other value
                    // picks the night variant.
                    iconRes = (isDay == 1) ? R.drawable.sunny1 : R.drawable.sunny_night;
                    break;

                case "partly cloudy":
                    iconRes = (isDay == 1) ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
                    break;

                case "cloudy":
                case "overcast":
                    iconRes = (isDay == 1) ? R.drawable.cloudy_day : R.drawable.cloudy_night;
                    break;

                case "mist":
                case "fog":
                case "freezing fog":
                    iconRes = (isDay == 1) ? R.drawable.mist_only_day : R.drawable.mist_only_night;
                    break;

                case "patchy rain possible":
                case "light rain":
                case "patchy light rain":
                case "light drizzle":
                case "patchy light drizzle":
                case "light rain shower":
                case "moderate rain":
                case "moderate rain at times":
                case "heavy rain":
                case "heavy rain at times":
                case "moderate or heavy rain shower":
                case "torrential rain shower":
                    iconRes = (isDay == 1) ? R.drawable.rain_day : R.drawable.rain_night;
                    break;

                case "patchy snow possible":
                case "light snow":
                case "patchy light snow":
                case "moderate snow":
                case "patchy moderate snow":
                case "heavy snow":
                case "patchy heavy snow":
                case "blowing snow":
                case "moderate or heavy sleet":
                case "patchy sleet possible":
                case "light sleet":
                    iconRes = (isDay == 1) ? R.drawable.snow_day : R.drawable.snow_night;
                    break;

                case "heavy freezing drizzle":
                case "freezing drizzle":
                case "moderate or heavy freezing rain":
                case "patchy freezing drizzle possible":
                case "light freezing rain":
                    iconRes = (isDay == 1) ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
                    break;

                case "moderate or heavy snow with thunder":
                case "patchy light snow with thunder":
                    iconRes = (isDay == 1) ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;
                    break;

                case "thundery outbreaks possible":
                case "moderate or heavy rain with thunder":
                case "patchy light rain with thunder":
                    iconRes = (isDay == 1) ? R.drawable.thunder_day : R.drawable.thunder_night;
                    break;

                case "moderate or heavy showers of ice pellets":
                case "light showers of ice pellets":
                case "ice pellets":
                case "blizzard":
                case "moderate or heavy snow showers":
                case "light snow showers":
                case "moderate or heavy sleet showers":
                case "light sleet showers":
                    iconRes = (isDay == 1) ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
                    break;

                // An unlisted condition gets the sunny icon, which matches conditionLabel's
                // "Sunny" fallback.
                default:
                    iconRes = (isDay == 1) ? R.drawable.sunny1 : R.drawable.sunny_night;
                    break;
            }
            views.setImageViewResource(R.id.weather_icon, iconRes);
            double maxTempC = day.getDouble("maxtemp_c");
            double minTempC = day.getDouble("mintemp_c");
            int highDisplay = useFahrenheit
                    ? (int) Math.round(WidgetHelpers.scaleAndOffset(maxTempC, 9.0, 5.0, 32.0))
                    : (int) Math.round(maxTempC);
            int lowDisplay = useFahrenheit
                    ? (int) Math.round(WidgetHelpers.scaleAndOffset(minTempC, 9.0, 5.0, 32.0))
                    : (int) Math.round(minTempC);
            // Air quality is optional. A missing object passes null to the index helper, and a
            // negative result means no value is available.
            JSONObject aqiObj = current.optJSONObject("air_quality");
            int aqi = WeatherAirQuality.index(aqiObj == null ? null : aqiObj.opt("pm2_5"));
            // The accessibility description reports the index and its label, or "Air quality
            // unavailable". The visible text below shows "Air Quality --" in that case.
            boolean hasAqi = aqi >= 0;
            String aqLabel = WeatherAirQuality.label(aqi);
            views.setContentDescription(R.id.air_quality,
                    hasAqi ? "Air quality index " + aqi + ": " + aqLabel : "Air quality unavailable");
            int humidity = current.getInt("humidity");
            double windSpeed = current.getDouble("wind_kph");
            // The feels-like value is computed from temperature, humidity and wind in km/h, not
            // read from the response. It is then converted to Fahrenheit the same way as the other
            // temperatures.
            double feelsLikeC = ModifierUtils.feelsLike(tempC, humidity, windSpeed);
            int feelsLikeDisplay = useFahrenheit
                    ? (int) Math.round(WidgetHelpers.scaleAndOffset(feelsLikeC, 9.0, 5.0, 32.0))
                    : (int) Math.round(feelsLikeC);
            // This uses the same min-dimension rule as updateWidget, so a data render keeps the
            // placeholder's scale. For example, 250 × 180 dp gives 178.
            int minDimension = Math.min(WidgetSize.width(resolvedOptions), WidgetSize.height(resolvedOptions) > 167 ? 178 : 164);
            // The responsive height is read and applied here through ResponsiveHeights and
            // ResultUtils.applyHeight. The factor is again computed before clamping minDimension.
            int maxWidthDp = ResponsiveHeights.heightDp(context, appWidgetId, WeatherLargeR.class.getName());
            ResultUtils.applyHeight(views, R.id.widget_container, maxWidthDp);
            float compressionFactor = ResultUtils.scaleFactor(minDimension, maxWidthDp);
            if (maxWidthDp > 0) minDimension = Math.min(minDimension, maxWidthDp);

            String savedDateFormat = prefs.getString("widget_date_format", "dd MMMM yyyy");
            String dateFormatString = switch (savedDateFormat) {
                case "MMMM dd yyyy", "yyyy MMMM dd" -> "EEE, MMMM dd";
                default                             -> "EEE, dd MMMM";
            };

            // The icon size is a fixed 31% of minDimension, for example 55.2 dp at 178, not the
            // size returned from the city name as in updateWidget.
            views.setViewLayoutHeight(R.id.weather_icon, minDimension * 0.31f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, minDimension * 0.31f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon,
                    RemoteViews.MARGIN_END,
                    minDimension * 0.19f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon,
                    RemoteViews.MARGIN_TOP,
                    minDimension * 0.125f,
                    TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.city_name, ResultUtils.scaleBitmap(
                    TextBitmapCreator.createTextBitmap(context, displayName, minDimension * 0.065f, 64, 18, false),
                    compressionFactor));

            views.setViewLayoutMargin(R.id.temperature,
                    RemoteViews.MARGIN_BOTTOM,
                    minDimension * 0.22f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature,
                    RemoteViews.MARGIN_START,
                    minDimension * 0.07f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name,
                    RemoteViews.MARGIN_START,
                    minDimension * 0.07f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name,
                    RemoteViews.MARGIN_BOTTOM,
                    minDimension * 0.17f,
                    TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.air_quality,
                    RemoteViews.MARGIN_START,
                    minDimension * 0.14f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.humidity,
                    RemoteViews.MARGIN_START,
                    minDimension * 0.14f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.wind,
                    RemoteViews.MARGIN_START,
                    minDimension * 0.14f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.high_temp_low_temp,
                    RemoteViews.MARGIN_START,
                    minDimension * 0.14f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.condition,
                    RemoteViews.MARGIN_START,
                    minDimension * 0.14f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.feels_like,
                    RemoteViews.MARGIN_START,
                    minDimension * 0.14f,
                    TypedValue.COMPLEX_UNIT_DIP);
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString, Locale.getDefault());
            String formattedDate = sdf.format(new Date());
            views.setImageViewBitmap(R.id.date, TextBitmapCreatorL.createTextBitmap(
                    context,
                    formattedDate,
                    minDimension * 0.065f,
                    64,
                    17,
                    false,
                    0.030f
            ));
            views.setViewLayoutMargin(R.id.date,
                    RemoteViews.MARGIN_START,
                    minDimension * 0.07f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date,
                    RemoteViews.MARGIN_BOTTOM,
                    minDimension * 0.025f,
                    TypedValue.COMPLEX_UNIT_DIP);

            // The condition, feels-like, high/low, air quality, humidity and wind lines are all
            // drawn at 7.2% of minDimension with the unpadded text renderer, so they line up as
            // one column.
            String conditionName = conditionLabel(context, conditionText);
            views.setImageViewBitmap(R.id.condition, ResultUtils.scaleBitmap(
                    TextBitmapWithOutPadding.createTextBitmap(context, conditionName, minDimension * 0.072f, 64, 17, false),
                    compressionFactor));
            views.setImageViewBitmap(R.id.feels_like, ResultUtils.scaleBitmap(
                    TextBitmapWithOutPadding.createTextBitmap(context,
                            String.format(Locale.getDefault(), "Feels like %d°", feelsLikeDisplay),
                            minDimension * 0.072f, 64, 17, false),
                    compressionFactor));
            // The temperature is the largest text, at 18% of minDimension. The degree sign is
            // added with no unit letter, so Celsius and Fahrenheit look the same.
            views.setImageViewBitmap(R.id.temperature, ResultUtils.scaleBitmap(
                    TextBitmapCreator.createTextBitmap(context, String.format(Locale.getDefault(), "%d°", tempDisplay),
                            minDimension * 0.18f, 64, 17, false),
                    compressionFactor));
            // Low comes before high, with four spaces between them.
            views.setImageViewBitmap(R.id.high_temp_low_temp, ResultUtils.scaleBitmap(
                    TextBitmapWithOutPadding.createTextBitmap(context,
                            String.format(Locale.getDefault(), "Low %d°    High %d°", lowDisplay, highDisplay),
                            minDimension * 0.072f, 64, 17, false),
                    compressionFactor));
            views.setImageViewBitmap(R.id.air_quality, ResultUtils.scaleBitmap(
                    TextBitmapWithOutPadding.createTextBitmap(context,
                            hasAqi
                                    ? String.format(Locale.getDefault(), "Air Quality %d", aqi)
                                    : "Air Quality --",
                            minDimension * 0.072f, 64, 17, false),
                    compressionFactor));
            views.setImageViewBitmap(R.id.humidity, ResultUtils.scaleBitmap(
                    TextBitmapWithOutPadding.createTextBitmap(context, String.format(Locale.getDefault(), "Humidity %d%%", humidity),
                            minDimension * 0.072f, 64, 17, false),
                    compressionFactor));
            // "%.0f" rounds the wind speed to a whole number, so 12.6 km/h shows as "Wind 13
            // km/h". The doubled percent sign in the humidity format above prints one literal "%".
            views.setImageViewBitmap(R.id.wind, ResultUtils.scaleBitmap(
                    TextBitmapWithOutPadding.createTextBitmap(context,
                            String.format(Locale.getDefault(), "Wind %.0f km/h", windSpeed),
                            minDimension * 0.072f, 64, 17, false),
                    compressionFactor));
            // The tap action and the update happen last, after every field has been read. A parse
            // failure therefore never pushes a half-filled view.
            bindTapAction(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        } catch (JSONException e) {
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }

    /**
     * Handles a resize. It schedules the configure activity's resize work, re-renders the widget
     * with the new options, and logs the new size.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The application context is passed, so the scheduled work does not hold on to the
        // receiver's short-lived context.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The raw new options go to updateWidget, which resolves any missing size through
        // ensureValidOptions. Only the log line below reads them directly.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        int minWidth = WidgetSize.width(newOptions);
        int minHeight = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(
                MiscUtils.join(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "),
                minHeight, "WeatherWidgetProvider");
    }

    /**
     * Runs WidgetCleanup for the removed ids, then cancels the refresh alarm once no instances of
     * this widget remain.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherLargeR.class);
        // The cancel runs only when the last instance has been removed. Remaining widgets keep
        // receiving the half-hourly broadcast.
        if (remainingWidgetIds.length == 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The PendingIntent is built with the same request code 0, class, action and flags as
            // in onUpdate, so that cancel can match the alarm scheduled there.
            Intent updateIntent = StringFormatter.actionIntent(context, WeatherLargeR.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and the
     * other callbacks. This method adds handling for the custom refresh and location actions.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // A standard update broadcast that carries widget ids has already reached onUpdate through
        // super, so it returns here. This stops the switch from handling the same broadcast a
        // second time.
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }
        String action = intent.getAction();
        if (action == null) return;

        switch (action) {
            // This is the alarm's action. It re-renders every placed instance with the options the
            // manager currently holds.
            case "com.renroza.liquidglass.widgets.WIDGET_UPDATE":
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherLargeR.class);
                for (int id : widgetIds) {
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(id);
                    updateWidget(context, appWidgetManager, id, newOptions);
                }
                break;

            case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
            // Two action strings are accepted for a location change. Both refresh only the ids
            // named in the broadcast, and nothing happens if there are none.
            case "com.example.weatherwidget.LOCATION_UPDATED":
                int[] updatedWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (updatedWidgetIds != null && updatedWidgetIds.length > 0) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    // This sets the preference that buildBaseViews and updateWidget check to true
                    // before rendering, so these widgets switch from the alternate layout to the
                    // weather layout.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putBoolean("WeatherLargeR", true)
                            .apply();
                    for (int id : updatedWidgetIds) {
                        Bundle newOptions = manager.getAppWidgetOptions(id);
                        updateWidget(context, manager, id, newOptions);
                    }

                }
                break;
        }
    }

    /**
     * Renders each requested widget and then schedules the shared refresh alarm. Because
     * FLAG_UPDATE_CURRENT and the same request code are used, repeated onUpdate calls update one
     * alarm rather than adding more.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // ServiceHelper is asked to start the theme-checking service if it is not already running,
        // before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, WeatherLargeR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = StringFormatter.actionIntent(context, WeatherLargeR.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The interval is 30 × 60 × 1000 = 1,800,000 ms, which is thirty minutes and fits in an
        // int before widening to long. The first alarm fires one interval from now.
        long interval = 30 * 60 * 1000;
        try {
            // canScheduleExactAlarms decides which repeating call is used. ELAPSED_REALTIME does
            // not wake the device, so a refresh that falls due during sleep is delivered on the
            // next wake. Any failure is logged, and the widgets stay rendered without periodic
            // refresh.
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + interval,
                        interval, pendingIntent);
            } else {
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + interval,
                        interval, pendingIntent);
            }
        } catch (Exception e) {
            Log.e("WeatherWidgetProvider", "Failed to schedule widget updates", e);
        }
    }
}
