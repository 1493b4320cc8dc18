/*
 * Renders a home-screen humidity widget whose text labels and progress bar are drawn into bitmaps
 * and pushed as RemoteViews. Widget callbacks (onUpdate, onReceive for location broadcasts,
 * onAppWidgetOptionsChanged) all funnel into updateWidget. updateWidget builds the base views with
 * buildWidgetViews, lays out a placeholder with "__" and an empty bar, pushes it, then queues a
 * weather request keyed by the widget's saved location. updateWidgetWithWeather takes a parsed
 * weather JSON object and redraws the same views with the real humidity and dew point. Both paths
 * read the "HumidityWidgetR" boolean from default shared preferences and push a different layout
 * when it is false.
 */
package com.renroza.liquidglass.widgets.componants.weather_res;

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
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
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

import unnamed.RetryAction;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetUpdateCallback;
import unnamed.ResultUtils;
import unnamed.WidgetUtils;

/**
 * Holds no instance state; every rendering method is static, so any caller with a Context, an
 * AppWidgetManager and a widget id can redraw a widget.
 */
public class HumidityWidgetR extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Draws a pill-shaped bar: a full-width background in bgColor with a white fill from the left
     * edge. Inputs are clamped first, so a width or height of zero or less becomes 1 and progress
     * is forced into 0..1.
     */
    public static Bitmap createProgressBitmap(int width, int height, float progress, int bgColor) {
        width = width <= 0 ? 1 : width;
        height = height <= 0 ? 1 : height;
        progress = progress < 0f ? 0f : progress;
        progress = progress > 1f ? 1f : progress;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // With radius equal to half the height, both ends become semicircles; for a height of 20
        // px the radius is 10.
        float radius = height * 0.5f; // Make corners perfectly rounded like a pill

        // Draw the background (gray part) of the progress bar
        paint.setColor(bgColor);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // Draw the foreground (white/filled part) of the progress bar
        paint.setColor(0xFFFFFFFF);
        // Example: width 300, height 20, progress 0.05 gives 15 px, which the next check raises to
        // 20, so the fill is a full circle. A progress of 0 still draws that 20 px dot.
        float progressWidth = width * progress;
        // Ensure the progress bar has at least the height as its width for the round effect,
        // especially when progress is low.
        if (progressWidth < height) progressWidth = height;
        // Ensure it doesn't exceed the total width
        if (progressWidth > width) progressWidth = width;

        // The fill starts at the same origin and uses the same radius as the background, so it
        // covers the background's left end exactly.
        canvas.drawRoundRect(new RectF(0, 0, progressWidth, height), radius, radius, paint);

        return bitmap;
    }

    /**
     * When the preference flag is false, returns the alternate layout, whose unlicensedLayout
     * click runs LicenseGate.recoveryIntent. Otherwise returns the humidity layout with a blurred
     * wallpaper background and tinted text views. The caller still has to add bitmaps, margins and
     * intents before pushing.
     */
    public static RemoteViews buildWidgetViews(int widgetId, Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HumidityWidgetR", false)) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return unlicensedViews;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.humidity_widget_r);
        try {
            // Any exception while loading or shading the background is logged below, and the views
            // are still returned without a background image.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A value of 0 is fully transparent in ARGB, so it acts as "no shading" and the
                // bitmap is used as loaded.
                if (darkLightColor != 0) {
                    // Shade only the opaque pixels of the blurred wallpaper
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = new Paint();
                    paint.setColor(darkLightColor);
                    // SRC_ATOP paints the color only where the wallpaper bitmap already has alpha,
                    // so transparent corners stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = config.getTintColor();
                // As with the shade color, 0 means no color filter is applied.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logError(e, new StringBuilder("applyBlur failed: "), "HumidityWidget", e);
        }
        // Hides the hint text and shows the three text views, so a layout reused after a hint
        // state displays humidity content again.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.humidity, View.VISIBLE);
        views.setViewVisibility(R.id.humidity_per, View.VISIBLE);
        views.setViewVisibility(R.id.dew_point, View.VISIBLE);
        // The returned color is applied as a color filter to all four content views, which keeps
        // the text bitmaps and the bar in one tint.
        int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.progressBar, View.VISIBLE);
        views.setInt(R.id.humidity, "setColorFilter", textColor);
        views.setInt(R.id.humidity_per, "setColorFilter", textColor);
        views.setInt(R.id.dew_point, "setColorFilter", textColor);
        views.setInt(R.id.progressBar, "setColorFilter", textColor);
        return views;
    }

    @Override
    public final void onDeleted(Context context, int[] widgetIds) {
        super.onDeleted(context, widgetIds);
        WidgetCleanup.onDeleted(context, widgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Sets up the tap intent for the humidity widget
     */
    public static void setupTapIntent(Context context, RemoteViews views, int appWidgetId) {
        // Single-tap action: launch the weather app
        Intent singleTapIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, HumidityWidgetR.class);
        
        // Tap opens the configure activity, which carries the single-tap action
        Intent longPressIntent = WidgetUtils.widgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, "appWidgetId");
        // The activity receives the weather intent as an extra rather than launching it directly;
        // "reconfigure" and "action_label" go along with it.
        longPressIntent.putExtra("reconfigure", true);
        longPressIntent.putExtra("single_tap_action", singleTapIntent);
        longPressIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is required because the launch comes from outside an Activity. CLEAR_TOP reuses
        // a running instance of the activity instead of stacking a new one.
        longPressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // latest weather intent is delivered; FLAG_MUTABLE leaves the intent open to changes by
        // the sender.
        views.setOnClickPendingIntent(R.id.humidity_container,
                WidgetTapIntents.getActivity(context, appWidgetId, longPressIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    /**
     * First pass of a refresh: pushes a size-aware placeholder at once, then starts the network
     * request that leads to the final content.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        // With the flag off, the alternate layout from buildWidgetViews is pushed and no weather
        // request is made.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HumidityWidgetR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // Both size thresholds can be overridden in preferences and default to 145 and 200 dp.
        final int MIN_HEIGHT_THRESHOLD = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("widget_min_height_threshold", 145);
        final int MAX_WIDTH_THRESHOLD = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("widget_max_width_for_scaling", 200);

        // Get saved location for this widget
        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget id; widgets without a saved entry use
        // WeatherIntentHelp's default location.
        String location = prefs.getString(StringFormatter.widgetKey("location", appWidgetId),
                WeatherIntentHelp.getDefaultWeatherLocation(context));

        Log.d("HumidityWidget", "Updating widget id: " + appWidgetId + " with location: " + location);

        // Setup tap intent for launching weather app
        setupTapIntent(context, views, appWidgetId);

        // Responsive layout logic based on widget size
        if (newOptions != null) {
            // Missing size options fall back to 200.
            int minWidth = WidgetSize.width(newOptions, 200);
            int minHeight = WidgetSize.height(newOptions, 200);

            int scaleBase;
            // Example: 320 wide by 120 high is below 145, so scaleBase = min(320, 200) = 200. At
            // 320 by 180 it becomes min(320, 180) = 180.
            if ((minHeight < MIN_HEIGHT_THRESHOLD)) {
                scaleBase = Math.min(minWidth, MAX_WIDTH_THRESHOLD);
            } else {
                scaleBase = Math.min(minWidth, minHeight);
            }

            int heightDp = WidgetUtils.resolveHeightDp(context, views, appWidgetId, R.id.humidity_container, HumidityWidgetR.class);
            float scaleFactor = ResultUtils.computeScaleFactor(scaleBase, heightDp);

            // Example: scaleBase 180 and heightDp 150 give 150. A heightDp of 0 or less leaves
            // scaleBase unchanged.
            float verticalLimit = heightDp > 0 ? Math.min(scaleBase, heightDp) : scaleBase;
            int widthPx = minWidth;
            // Values named Px here are dp until multiplied by density. Example: verticalLimit 150
            // gives a bar 24.3 dp high; at density 2.75 that is 66 px.
            float heightPx = verticalLimit * 0.162f;
            int gray = context.getColor(R.color.white30);
            float density = context.getResources().getDisplayMetrics().density;
            int widgetHeightPx = Math.max(1, (int) (heightPx * density));
            // With verticalLimit 150 the side margin is 18 dp, so a 320 dp widget gets a 284 dp
            // bar, about 781 px at density 2.75.
            float margin = 0.12f * verticalLimit;
            float width = widthPx - 2 * margin;
            // When the margins leave less width than the bar's height, the width falls back to the
            // larger of the widget width and twice verticalLimit.
            if (width < heightPx) width = Math.max(widthPx, 2 * verticalLimit);
            int adjWidth = Math.max(1, (int) (width * density));
            // Progress 0 draws the background with only the minimum round fill dot.
            views.setImageViewBitmap(R.id.progressBar, createProgressBitmap(adjWidth, widgetHeightPx, 0f, gray));
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, 0.12f * verticalLimit, TypedValue.COMPLEX_UNIT_DIP);

            int TextHight = 64, TextWidth = 17;

            // Set placeholder text
            String percentText = "__";
            float percentHeight = 0.115f * verticalLimit;
            Bitmap percentBitmap = TextBitmapCreator.createTextBitmap(context, percentText, percentHeight, TextHight, TextWidth, false);
            // The float returned by placeScaledBitmap becomes humidity_per's start margin, whereas
            // updateWidgetWithWeather uses a fixed fraction of verticalLimit.
            float percentScaledH = WidgetUtils.placeScaledBitmap(percentBitmap, scaleFactor, views, R.id.humidity_per, verticalLimit, 0.31f);
            views.setViewLayoutMargin(R.id.humidity_per, RemoteViews.MARGIN_START, percentScaledH, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.humidity_per, RemoteViews.MARGIN_BOTTOM, 0.395f * verticalLimit, TypedValue.COMPLEX_UNIT_DIP);

            String HumidityText = "Humidity";
            float HumidityHeight = 0.12f * verticalLimit;
            Bitmap humidityhBitmap = TextBitmapCreator.createTextBitmap(context, HumidityText, HumidityHeight, TextHight, TextWidth, false);
            float H = WidgetUtils.placeScaledBitmap(humidityhBitmap, scaleFactor, views, R.id.humidity, verticalLimit, 0.09f);
            views.setViewLayoutMargin(R.id.humidity, RemoteViews.MARGIN_START, H, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.humidity, RemoteViews.MARGIN_TOP, 0.04f * verticalLimit, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Update widget with initial layout
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // Build API URL with location
        String encodedLocation = Uri.encode(location);
        String url = WeatherProxy.weatherUrl(location, 1, false);


        // The success callback receives the widget id, manager, context and location, and
        // RetryAction receives the id and location, so each widget's response is handled on its
        // own.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context,
                0, url, null,
                new WidgetUpdateCallback(appWidgetId, 5, appWidgetManager, context, location),
                new RetryAction(context, appWidgetId, 3, location))
        );
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and the other
        // callbacks.
        super.onReceive(context, intent);

        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        boolean updateAll = AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) &&
                appWidgetIds != null && appWidgetIds.length > 0;

        // A standard update with ids has already reached onUpdate via super, so returning avoids
        // drawing those widgets twice.
        if (updateAll) {
            // Handle standard update broadcasts
            return;  // The AppWidgetProvider will call onUpdate automatically
        }

        // Handle custom broadcasts for location updates
        if (intent.getAction() != null &&
                (intent.getAction().equals("com.renroza.liquidglass.widgets.LOCATION_UPDATED") ||
                        intent.getAction().equals("com.example.weatherwidget.LOCATION_UPDATED") ||
                        intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {
            int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (widgetIds != null && widgetIds.length > 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (int widgetId : widgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    updateWidget(context, appWidgetManager, widgetId, options);
                }
            } else {
                // Update all widgets of this type
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // With no ids in the broadcast, every placed instance of this provider is
                // refreshed with its own current options.
                int[] allWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, HumidityWidgetR.class);
                for (int widgetId : allWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    updateWidget(context, appWidgetManager, widgetId, options);
                }
            }
        }
    }

    /**
     * Starts ThemeCheckerService if it is not already running, then redraws each requested widget.
     */
    @Override
    /**
     * Overrides onUpdate to handle widget initialization and periodic updates
     */
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, HumidityWidgetR.class, ThemeCheckerService.class);
        // Update all specified widgets
        for (int appWidgetId : appWidgetIds) {
            // Options are read per widget so that each one is laid out from its own current size.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }


    /**
     * Final pass of a refresh: weatherData must contain "current" and "location" objects. If
     * either is missing, the JSONException is logged at the end and nothing is pushed, so the
     * placeholder or earlier content stays.
     */
    public static void updateWidgetWithWeather(Context context, AppWidgetManager appWidgetManager,
                                               int appWidgetId, JSONObject weatherData, Bundle newOptions) {
        try {
            RemoteViews views = buildWidgetViews(appWidgetId, context);

            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HumidityWidgetR", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            final int MIN_HEIGHT_THRESHOLD = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("widget_min_height_threshold", 145);
            final int MAX_WIDTH_THRESHOLD = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("widget_max_width_for_scaling", 200);

            // Parse weather data
            JSONObject currentObj = weatherData.getJSONObject("current");
            JSONObject locationObj = weatherData.getJSONObject("location");

            // opt returns a non-Number when the field is absent or holds a string, and that case
            // is treated as NaN so it fails the check below.
            Object humidityRaw = currentObj.opt("humidity");
            double humidity;
            if (humidityRaw instanceof Number) {
                humidity = ((Number) humidityRaw).doubleValue();
            } else {
                humidity = Double.NaN;
            }
            // Only a finite percentage between 0 and 100 counts as a valid reading
            boolean hasHumidity = Double.isFinite(humidity) && humidity >= 0.0 && humidity <= 100.0;
            // Example: 56.6 rounds to 57. A value of 120 or NaN is invalid, giving 0 here and
            // "--%" as the label.
            int humidityValue = hasHumidity ? (int) Math.round(humidity) : 0;
            String locationName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, locationObj);
            views.setContentDescription(R.id.humidity_container, "Humidity for " + locationName);
            Log.d("HumidityWidget", "Updating widget with location: " + locationName + " | Humidity: " + humidityValue);

            // Check if Fahrenheit is enabled
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);

            // The preference picks the Fahrenheit or Celsius field, and optDouble yields NaN when
            // that field is absent or not numeric.
            double dewpoint = useFahrenheit ? currentObj.optDouble("dewpoint_f", Double.NaN) : currentObj.optDouble("dewpoint_c", Double.NaN);
            String dewPointText;
            if (Double.isFinite(dewpoint)) {
                String unit = useFahrenheit ? "F" : "C";
                // Example: 12.345 in Celsius becomes "12.3°C Dew Point"; the default locale can
                // make the decimal separator a comma.
                dewPointText = String.format(Locale.getDefault(), "%.1f\u00B0%s Dew Point", dewpoint, unit);
            } else {
                dewPointText = "-- Dew Point";
            }
            // Accessibility text spells out the unit and has its own wording when no dew point is
            // available.
            views.setContentDescription(R.id.dew_point, Double.isFinite(dewpoint) ? String.format(Locale.getDefault(), "Dew point %.1f degrees %s", dewpoint, useFahrenheit ? "Fahrenheit" : "Celsius") : "Dew point unavailable");

            // Setup tap intent for launching weather app
            setupTapIntent(context, views, appWidgetId);

            // Responsive layout logic based on widget size
            if (newOptions != null) {
                int minWidth = WidgetSize.width(newOptions, 200);
                int minHeight = WidgetSize.height(newOptions, 200);

                int scaleBase;
                if ((minHeight < MIN_HEIGHT_THRESHOLD)) {
                    scaleBase = Math.min(minWidth, MAX_WIDTH_THRESHOLD);
                } else {
                    scaleBase = Math.min(minWidth, minHeight);
                }

                // Get responsive height for this widget
                int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, HumidityWidgetR.class.getName());
                ResultUtils.applyContainerHeight(views, R.id.humidity_container, heightDp);

                float scaleFactor = ResultUtils.computeScaleFactor(scaleBase, heightDp);

                float verticalLimit = heightDp > 0 ? Math.min(scaleBase, heightDp) : scaleBase;
                int widthPx = minWidth;
                float heightPx = verticalLimit * 0.162f;
                int gray = context.getColor(R.color.white30);
                float density = context.getResources().getDisplayMetrics().density;
                int widgetHeightPx = Math.max(1, (int) (heightPx * density));
                float margin = 0.12f * verticalLimit;
                float width = widthPx - 2 * margin;
                if (width < heightPx) width = Math.max(widthPx, 2 * verticalLimit);
                int adjWidth = Math.max(1, (int) (width * density));
                // Example: humidity 57 gives progress 0.57. An invalid reading gives 0, which
                // draws only the minimum dot.
                views.setImageViewBitmap(R.id.progressBar, createProgressBitmap(adjWidth, widgetHeightPx, (float) humidityValue / 100f, gray));
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, 0.12f * verticalLimit, TypedValue.COMPLEX_UNIT_DIP);

                int TextHight = 64, TextWidth = 17;
                String HumidityText = "Humidity";
                float HumidityHeight = 0.12f * verticalLimit;
                Bitmap humidityhBitmap = TextBitmapCreator.createTextBitmap(context, HumidityText, HumidityHeight, TextHight, TextWidth, false);
                views.setImageViewBitmap(R.id.humidity, ResultUtils.scaleBitmap(humidityhBitmap, scaleFactor));

                String dewpointText = dewPointText;
                float dewpointHeight = 0.067f * verticalLimit;
                Bitmap dewPartBitmap = TextBitmapWithOutPadding.createTextBitmap(context, dewpointText, dewpointHeight, 67, 18, false);
                views.setImageViewBitmap(R.id.dew_point, ResultUtils.scaleBitmap(dewPartBitmap, scaleFactor));

                // Only a valid reading is shown as a number, for example "57%". Otherwise the
                // label reads "--%".
                String humidityPercentText = hasHumidity ? humidityValue + "%" : "--%";
                float humidityPercentHeight = 0.125f * verticalLimit;
                Bitmap PercentBitmap = TextBitmapWithOutPadding.createTextBitmap(context, humidityPercentText, humidityPercentHeight, TextHight, TextWidth, false);
                views.setImageViewBitmap(R.id.humidity_per, ResultUtils.scaleBitmap(PercentBitmap, scaleFactor));

                // Margins are fixed fractions of verticalLimit. Example: at 150, humidity_per and
                // dew_point get a 19.5 dp start margin and humidity_per sits 59.25 dp from the
                // bottom.
                views.setViewLayoutMargin(R.id.humidity, RemoteViews.MARGIN_START, 0.09f * verticalLimit, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.humidity, RemoteViews.MARGIN_TOP, 0.04f * verticalLimit, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.dew_point, RemoteViews.MARGIN_START, 0.13f * verticalLimit, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.dew_point, RemoteViews.MARGIN_BOTTOM, 0.315f * verticalLimit, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.humidity_per, RemoteViews.MARGIN_START, 0.13f * verticalLimit, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.humidity_per, RemoteViews.MARGIN_BOTTOM, 0.395f * verticalLimit, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Update widget with final content
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (JSONException e) {
            Log.e("HumidityWidget", "Error parsing weather data", e);
        }
    }

}
