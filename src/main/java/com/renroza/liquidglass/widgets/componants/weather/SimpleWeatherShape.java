/*
 * Renders a square home-screen widget that shows a clock, the date and the weather, and keeps it
 * refreshed. Each render path starts from createRemoteViews. That method returns either a gate
 * layout, when the "SimpleWeatherShape" preference is false, or the main layout with a blurred
 * wallpaper background and one colour filter shared by every foreground image.
 * fetchAndRenderWeather pushes a "..°" placeholder and then queues a network request whose two
 * WidgetUpdateCallback objects receive the outcome. renderWeatherData parses the JSON reply and
 * falls back to showRetryState when parsing fails. Renders are triggered by onUpdate, by size
 * changes, by a 30-minute repeating alarm broadcast and by location-updated broadcasts, and the
 * alarm is cancelled once the last instance is deleted.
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
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateCallback;

/**
 * Holds no instance state. Every render helper is static, so the callbacks and broadcast handlers
 * can call them with only a Context, the AppWidgetManager, an id and the options bundle.
 */
public class SimpleWeatherShape extends AppWidgetProvider {
    public static final int NO_FLAGS = 0;

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs before the base class handles the deletion, and then the
        // provider checks whether any instance is left.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // One alarm serves every instance of this provider, so it is only cancelled when this
        // lookup finds none left. Deleting one of two instances keeps the alarm running.
        int[] appWidgetIds1 = WidgetUtils.getWidgetIds(appWidgetManager, context, SimpleWeatherShape.class);
        if (appWidgetIds1.length == 0) {
            // cancel only matches the alarm set in onUpdate if this PendingIntent equals that one.
            // It therefore reuses the same action, the same target class and request code 0;
            // extras play no part in that match.
            Intent updateIntent = StringFormatter.actionIntent(context, SimpleWeatherShape.class, "com.renroza.liquidglass.widgets.SIMPLE_WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // getSystemService may return null, and in that case there is simply nothing to
            // cancel.
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Builds the base RemoteViews that all three render paths start from, then fills them in
     * further. It returns an unlicensed layout when the gate preference is false, and otherwise
     * the weather layout with background, visibilities and colour filters already set.
     */
    public static RemoteViews createRemoteViews(int appWidgetId, Context context) {
        SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as false. The returned gate layout carries no weather views,
        // so every caller re-reads this flag and pushes these views at once instead of touching
        // weather ids.
        if (!widgetPrefs.getBoolean("SimpleWeatherShape", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.simple_weather_shape);
        try {
            // A null bitmap leaves the layout's own background in place and skips both overlay and
            // tint.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                // Apply theme colors
                BlurConfig cfg = BlurConfig.load(context);

                // Apply color overlay to frosted glass effect
                int darkLightColor = cfg.getDarkLightColor();
                // Color.TRANSPARENT is 0, so a configured colour of 0 means no overlay is drawn
                // into the pixels.
                if (darkLightColor != android.graphics.Color.TRANSPARENT) {
                    // Create a mutable copy for color manipulation
                    Bitmap mutableBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(mutableBitmap);
                    android.graphics.Paint paint = new android.graphics.Paint();
                    paint.setColor(darkLightColor);
                    // SRC_ATOP keeps the bitmap's own alpha and blends the paint only over covered
                    // pixels. Transparent areas stay clear, and a paint colour at half alpha mixes
                    // about 50% into the blur.
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = mutableBitmap;
                }

                // The bitmap set here already has the overlay baked in, when one was configured.
                views.setImageViewBitmap(R.id.background_image, blurBitmap);

                // Apply tint overlay
                int tintColor = cfg.getTintColor();
                // The tint is a second layer: ImageView.setColorFilter(int) applies it with
                // SRC_ATOP at draw time, on top of the overlay already in the pixels.
                if (tintColor != android.graphics.Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            // Any failure while loading or colouring the blur is logged and swallowed, so the
            // widget still renders without a background image.
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "SimpleWeatherShape", e);
        }
        // Resets visibilities on every build: the hint text is hidden and every data view is
        // shown, whatever state an earlier push left them in.
        views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.GONE);
        views.setViewVisibility(R.id.weather_icon, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.temperature_text, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.high_temp_low_temp, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.hh, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.mm, android.view.View.VISIBLE);

        // The int returned here, after the date view is made visible, becomes the one colour
        // filter for every text image, divider and decoration below, so all foreground parts share
        // one colour.
        int mmTextColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.date, android.view.View.VISIBLE);
        views.setInt(R.id.weather_icon, "setColorFilter", mmTextColor);
        views.setInt(R.id.temperature_text, "setColorFilter", mmTextColor);
        views.setInt(R.id.high_temp_low_temp, "setColorFilter", mmTextColor);
        views.setInt(R.id.hh, "setColorFilter", mmTextColor);
        views.setInt(R.id.mm, "setColorFilter", mmTextColor);
        views.setInt(R.id.date, "setColorFilter", mmTextColor);
        views.setInt(R.id.bg, "setColorFilter", mmTextColor);
        views.setInt(R.id.bg1, "setColorFilter", mmTextColor);
        views.setInt(R.id.bg2, "setColorFilter", mmTextColor);
        views.setInt(R.id.bg3, "setColorFilter", mmTextColor);
        views.setInt(R.id.line, "setColorFilter", mmTextColor);
        views.setInt(R.id.line2, "setColorFilter", mmTextColor);
        return views;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class routes standard widget broadcasts such as update, delete and
        // options-changed to the matching callbacks before the custom actions below are checked.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager;
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // A standard update with ids has already reached onUpdate through super.onReceive, so
        // returning here avoids rendering every widget twice.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }
        // A switch on a null String throws NullPointerException, so broadcasts without an action
        // stop here.
        if (intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()){
            // This is the action the repeating alarm fires. Ids are looked up here instead of read
            // from the intent, so every current instance is refreshed with its own stored options.
            case "com.renroza.liquidglass.widgets.SIMPLE_WIDGET_UPDATE":
                appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds1 = WidgetUtils.getWidgetIds(appWidgetManager, context, SimpleWeatherShape.class);
                for (int widgetId : appWidgetIds1) {
                    android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    fetchAndRenderWeather(context, appWidgetManager, widgetId, options);
                }
                break;
            // Both location actions are handled the same way. Only the ids carried in the extra
            // are re-rendered, and a missing or empty array refreshes nothing.
            case "com.example.weatherwidget.LOCATION_UPDATED":
            case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                int[] appWidgetIds2 = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (appWidgetIds2 != null && appWidgetIds2.length > 0) {
                    appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int widgetId : appWidgetIds2) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        fetchAndRenderWeather(context, appWidgetManager, widgetId, options);
                    }
                }
                break;
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started before rendering, and the helper's name says a running
        // service is left alone.
        ServiceHelper.startServiceIfNotStarted(context, SimpleWeatherShape.class, ThemeCheckerService.class);
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            android.os.Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            fetchAndRenderWeather(context, appWidgetManager, appWidgetId, options);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This intent and PendingIntent must stay identical to the ones rebuilt in onDeleted, or
        // that cancel would not find this alarm.
        Intent intent = StringFormatter.actionIntent(context, SimpleWeatherShape.class, "com.renroza.liquidglass.widgets.SIMPLE_WIDGET_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 1800000 ms is 30 × 60 × 1000, so the first broadcast comes 30 minutes after this update
        // and repeats every 30 minutes. ELAPSED_REALTIME does not wake a sleeping device, and
        // because the same PendingIntent replaces any earlier alarm, repeated onUpdate calls do
        // not stack alarms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1800000, // 30 minutes
                1800000, // 30 minutes
                pendingIntent);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, android.os.Bundle newOptions) {
        // The resize is scheduled before the re-render below, and the re-render uses newOptions so
        // the square size follows the new bounds right away.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-render widget with new dimensions
        fetchAndRenderWeather(context, appWidgetManager, appWidgetId, newOptions);

        // Width and height are read here only for the debug log.
        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);
        Log.d("SimpleWeatherShape", "Widget resized: " + appWidgetId + " - Width: " + width + ", Height: " + height);
    }

    /**
     * Sets the widget-wide tap action. A tap opens the configure activity in reconfigure mode, and
     * the weather-app intent is nested as the "single_tap_action" extra for that activity to use.
     */
    public static void setOpenAppOnTap(Context context, RemoteViews views, int widgetId) {
        // The weather-app intent is not launched directly; it only travels inside the configure
        // intent.
        Intent weatherAppIntent = WeatherIntentHelp.getWeatherIntent(context, widgetId, SimpleWeatherShape.class);

        // Tapping the widget opens the configure activity with the weather app as tap action
        Intent configureIntent = WidgetUtils.intentWithId(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", weatherAppIntent);
        configureIntent.putExtra("action_label", "Open Weather App");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent for the same request take the new
        // extras, so the nested weather intent is always the latest one.
        PendingIntent configurePendingIntent = WidgetTapIntents.getActivity(context, widgetId, configureIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_container, configurePendingIntent);
    }

    /**
     * Renders the loading state and then starts the network fetch. The order matters: the
     * placeholder is pushed before the request is queued, so the widget is never left blank while
     * the request is pending.
     */
    public static void fetchAndRenderWeather(Context context, AppWidgetManager appWidgetManager, int widgetId, android.os.Bundle options) {
        RemoteViews views = createRemoteViews(widgetId, context);
        SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!widgetPrefs.getBoolean("SimpleWeatherShape", false)) {
            // Gate case: the unlicensed layout from createRemoteViews is pushed as is, and no
            // request is made.
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both scaling limits are in dp and can be overridden in preferences. The defaults are a
        // 145 dp height threshold and a 200 dp width cap.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        setOpenAppOnTap(context, views, widgetId);

        SharedPreferences locationPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Each widget keeps its own location under a key derived from its id in
        // "WeatherWidgetPrefs". The app-wide default applies until one is stored.
        String location = locationPrefs.getString(StringFormatter.keyFor("location", widgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));

        // Load widget-specific location name
        String locationDisplayName = WeatherIntentHelp.getWeatherLocationName(context, widgetId, location);

        // With null options nothing is sized or drawn as text, and only the base views with the
        // tap action are pushed.
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            // Calculate size: width or height, whichever is smaller
            // But cap width when the height is below the threshold
            int size;
            // Worked cases: 250×110 dp has a height below 145, so size = min(250, 200) = 200.
            // 180×180 gives min(180, 180) = 180. 320×160 gives 160. A short, wide widget is
            // therefore capped at the width limit rather than its height.
            if (minHeight < minHeightThreshold) {
                // Height too small - cap width to prevent over-scaling
                size = Math.min(minWidth, maxWidthForScaling);
                Log.d("SimpleWeatherShape", "Height too small - using capped width for scaling: " + size);
            } else {
                // Standard case - use smaller dimension
                size = Math.min(minWidth, minHeight);
                Log.d("SimpleWeatherShape", "Using standard smaller dimension: " + size);
            }

            views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
            // Width is set to the same value as height, so the container is always square. Every
            // font and margin below is a fraction of this one size, starting with a "..°"
            // placeholder at 12% that shows until the request answers.
            views.setViewLayoutWidth(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);

            // Create text bitmaps at the same size
            views.setImageViewBitmap(R.id.temperature_text, TextBitmapCreator.createTextBitmap(
                    context,
                    "..°",
                    size * 0.12f, // 12% of widget size for main temp
                    15, 17, false));

            // The cast truncates: size 200 gives an 8 dp top margin, and size 180 gives 7.2, which
            // becomes 7 dp.
            int DefHeightForTemp = (int) (size * 0.04f);
            views.setViewLayoutMargin(R.id.temperature_text, RemoteViews.MARGIN_TOP, DefHeightForTemp, TypedValue.COMPLEX_UNIT_DIP);

            // The icon is a square at 15% of size with a 10% top margin. Size 200 gives a 30 dp
            // icon 20 dp from the top.
            float DefWidth = size * 0.15f;
            float DefMarginTop = size * 0.10f;
            views.setViewLayoutHeight(R.id.weather_icon, DefWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, DefWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_TOP, DefMarginTop, TypedValue.COMPLEX_UNIT_DIP);

            // The city name is drawn into an image at 9% of size, so 18 at size 200, rather than
            // set as text.
            views.setImageViewBitmap(R.id.city_name, TextBitmapCreator.createTextBitmap(
                    context,
                    locationDisplayName,
                    size * 0.09f, // 9% of widget size for city name
                    15, 17, false));

            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, DefHeightForTemp, TypedValue.COMPLEX_UNIT_DIP);

            // Update time display
            SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean is24HourFormat = Prefs.getBoolean("enable_24_hour_clock", false); // false means 12-hour format

            // "HH" gives 00–23 and "hh" gives 01–12. No AM/PM marker is drawn in 12-hour mode.
            String constPatterns = is24HourFormat ? "HH" : "hh";
            SimpleDateFormat hourFormat = new SimpleDateFormat(constPatterns, Locale.getDefault());
            String hhNow = WidgetUtils.formatNow(hourFormat);

            SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
            String mmNow = WidgetUtils.formatNow(minuteFormat);

            // Hours and minutes are separate images at the same 15% size, so each can take its own
            // margin below.
            views.setImageViewBitmap(R.id.hh, TextBitmapCreator.createTextBitmap(
                    context,
                    hhNow,
                    size * 0.15f, // 15% of widget size for time
                    64, 17, false));

            views.setImageViewBitmap(R.id.mm, TextBitmapCreator.createTextBitmap(
                    context,
                    mmNow,
                    size * 0.15f, // 15% of widget size for time
                    64, 17, false));

            // Update date display
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
            // The date is a two-digit day plus an abbreviated month name in the default locale,
            // upper-cased with the default locale's rules.
            String dateString = dateFormat.format(new Date()).toUpperCase();
            views.setViewLayoutMargin(R.id.hh, RemoteViews.MARGIN_TOP, size * 0.012f, TypedValue.COMPLEX_UNIT_DIP);
            // The negative margins pull the images closer together. At size 200 the minutes move 2
            // dp and the date 4 dp.
            views.setViewLayoutMargin(R.id.mm, RemoteViews.MARGIN_BOTTOM, size * -0.01f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.date, TextBitmapCreator.createTextBitmap(
                    context,
                    dateString,
                    size * 0.068f, // 6.8% of widget size for date
                    64, 17, false));
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, size * -0.02f, TypedValue.COMPLEX_UNIT_DIP);
        }
        // Show loading state first
        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
        Uri.encode(location);
        // The request is built from the stored location rather than the display name, so a renamed
        // location still fetches the same place.
        String url = WeatherProxy.weatherUrl(location, 3, true);
        // This method returns right after queueing. The reply reaches the two WidgetUpdateCallback
        // objects later; both carry this widget's id, manager and location and differ only in
        // their second argument.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, url, null,
                new WidgetUpdateCallback(widgetId, 22, appWidgetManager, context, location),
                new WidgetUpdateCallback(widgetId, 23, appWidgetManager, context, location)));
    }

    /**
     * Renders the failure state. It uses the same base views, sizing rule, clock and date as the
     * other paths, but shows "--°", a fixed icon and "Tap to retry" in place of the city name. The
     * tap action is the same configure intent the other paths set.
     */
    public static void showRetryState(Context context, AppWidgetManager appWidgetManager, int widgetId, android.os.Bundle options) {
        RemoteViews views = createRemoteViews(widgetId, context);
        SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Gate case: the unlicensed layout is pushed, and the retry state is not drawn.
        if (!widgetPrefs.getBoolean("SimpleWeatherShape", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        setOpenAppOnTap(context, views, widgetId);

        // With null options only the base views and tap action are pushed, with no retry text.
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            // Calculate size: width or height, whichever is smaller
            // But cap width when the height is below the threshold
            int size;
            // Same worked rule as in fetchAndRenderWeather, for example 250×110 dp giving 200.
            if (minHeight < minHeightThreshold) {
                // Height too small - cap width to prevent over-scaling
                size = Math.min(minWidth, maxWidthForScaling);
                Log.d("SimpleWeatherShape", "Height too small - using capped width for scaling: " + size);
            } else {
                // Standard case - use smaller dimension
                size = Math.min(minWidth, minHeight);
                Log.d("SimpleWeatherShape", "Using standard smaller dimension: " + size);
            }

            views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
            // Update time display
            SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean is24HourFormat = Prefs.getBoolean("enable_24_hour_clock", false); // false means 12-hour format

            String constPatterns = is24HourFormat ? "HH" : "hh";
            SimpleDateFormat hourFormat = new SimpleDateFormat(constPatterns, Locale.getDefault());
            String hhNow = WidgetUtils.formatNow(hourFormat);

            SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
            String mmNow = WidgetUtils.formatNow(minuteFormat);

            views.setImageViewBitmap(R.id.hh, TextBitmapCreator.createTextBitmap(
                    context,
                    hhNow,
                    size * 0.15f, // 15% of widget size for time
                    64, 17, false));

            views.setImageViewBitmap(R.id.mm, TextBitmapCreator.createTextBitmap(
                    context,
                    mmNow,
                    size * 0.15f, // 15% of widget size for time
                    64, 17, false));

            // Update date display
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
            String dateString = dateFormat.format(new Date()).toUpperCase();
            views.setViewLayoutMargin(R.id.hh, RemoteViews.MARGIN_TOP, size * 0.012f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.mm, RemoteViews.MARGIN_BOTTOM, size * -0.01f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.date, TextBitmapCreator.createTextBitmap(
                    context,
                    dateString,
                    size * 0.068f, // 6.8% of widget size for date
                    64, 17, false));
            // The date offset is -2% of size, so -4 dp at size 200, matching the loading state so
            // the layout does not jump between states.
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, size * -0.02f, TypedValue.COMPLEX_UNIT_DIP);
            
            // Show error state with retry hint
            views.setImageViewBitmap(R.id.temperature_text, TextBitmapCreator.createTextBitmap(
                    context,
                    "--°",
                    size * 0.12f, // 12% of widget size
                    15, 17, false));

            // At size 180 this gives (int) 7.2 = 7 dp. The value is used as both the temperature's
            // top margin and the retry text's bottom margin.
            int DefHeightForTemp = (int) (size * 0.04f);
            views.setViewLayoutMargin(R.id.temperature_text, RemoteViews.MARGIN_TOP, DefHeightForTemp, TypedValue.COMPLEX_UNIT_DIP);

            // No condition is known in this state, so a fixed day icon is shown.
            views.setImageViewResource(R.id.weather_icon, R.drawable.partly_cloudy_day1);
            float DefWidth = size * 0.15f;
            float DefMarginTop = size * 0.10f;

            views.setViewLayoutHeight(R.id.weather_icon, DefWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon,DefWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_TOP, DefMarginTop, TypedValue.COMPLEX_UNIT_DIP);

            // The retry text takes the city name's image slot at the same 9% size.
            views.setImageViewBitmap(R.id.city_name, TextBitmapCreator.createTextBitmap(
                    context,
                    "Tap to retry",
                    size * 0.09f, // 9% of widget size
                    15, 17, false));

            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, DefHeightForTemp, TypedValue.COMPLEX_UNIT_DIP);

        }

        // Pushed even when options is null, so a failure always replaces the loading placeholder.
        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
    }

    /**
     * Turns a weather JSON reply into the final widget image. Only JSONException is caught; any
     * key missing from the reply leads to the retry state, and other exceptions propagate to the
     * caller.
     */
    public static void renderWeatherData(Context context, AppWidgetManager appWidgetManager, int widgetId, JSONObject response, android.os.Bundle options) {
        try {

            RemoteViews views = createRemoteViews(widgetId, context);
            SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Gate case: the unlicensed layout is pushed, and the reply is ignored.
            if (!widgetPrefs.getBoolean("SimpleWeatherShape", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            // The reply must hold "location", "current" with a nested "condition", and "forecast".
            // The location object itself is passed on to resolve the display name.
            JSONObject location = response.getJSONObject("location");

            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");

            // Set location name dynamically for TalkBack accessibility
            String locationName = WeatherIntentHelp.getWeatherLocationName(context, widgetId, location);
            // The name is drawn as a bitmap, which exposes no text to accessibility services, so
            // it is given a content description here.
            views.setContentDescription(R.id.city_name, "Weather location: " + locationName);

            JSONObject forecast = response.getJSONObject("forecast");
            // High and low come only from the first forecast entry.
            JSONObject forecastDay = forecast.getJSONArray("forecastday").getJSONObject(0);
            JSONObject day = forecastDay.getJSONObject("day");

            // Temperature values with SharedPreferences check
            boolean showFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);

            // Celsius is the source unit. For example, 21.4 °C shows as 21 in Celsius, or as 21.4
            // × 9 / 5 + 32 = 70.52, rounded to 71, in Fahrenheit. Math.round returns a long, hence
            // the int cast.
            int highTemp = showFahrenheit ?
                    (int) Math.round(day.getDouble("maxtemp_c") * 9.0 / 5.0 + 32.0) :
                    (int) Math.round(day.getDouble("maxtemp_c"));

            int lowTemp = showFahrenheit ?
                    (int) Math.round(day.getDouble("mintemp_c") * 9.0 / 5.0 + 32.0) :
                    (int) Math.round(day.getDouble("mintemp_c"));

            int temperature = showFahrenheit ?
                    (int) Math.round(current.getDouble("temp_c") * 9.0 / 5.0 + 32.0) :
                    (int) Math.round(current.getDouble("temp_c"));

            // Formatting with the default locale means the digits follow that locale's numerals.
            String temperatureText = String.format(Locale.getDefault(), "%d°", temperature);

            // With null options no text is drawn, and only the content description and tap action
            // are set on the base views.
            if (options != null) {
                int minWidth = WidgetSize.width(options);
                int minHeight = WidgetSize.height(options);

                // Calculate size: width or height, whichever is smaller
                // But cap width when the height is below the threshold
                int size;
                // Same size rule as the other paths, so all three states share one layout scale.
                if (minHeight < minHeightThreshold) {
                    // Height too small - cap width to prevent over-scaling
                    size = Math.min(minWidth, maxWidthForScaling);
                    Log.d("SimpleWeatherShape", "Height too small - using capped width for scaling: " + size);
                } else {
                    // Standard case - use smaller dimension
                    size = Math.min(minWidth, minHeight);
                    Log.d("SimpleWeatherShape", "Using standard smaller dimension: " + size);
                }

                // Update time display
                SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean is24HourFormat = Prefs.getBoolean("enable_24_hour_clock", false); // false means 12-hour format

                String constPatterns = is24HourFormat ? "HH" : "hh";
                SimpleDateFormat hourFormat = new SimpleDateFormat(constPatterns, Locale.getDefault());
                // This path formats the time with new Date() directly.
                String hhNow = hourFormat.format(new Date());

                SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
                String mmNow = minuteFormat.format(new Date());

                views.setImageViewBitmap(R.id.hh, TextBitmapCreator.createTextBitmap(
                        context,
                        hhNow,
                        size * 0.15f, // 15% of widget size for time
                        64, 17, false));

                views.setImageViewBitmap(R.id.mm, TextBitmapCreator.createTextBitmap(
                        context,
                        mmNow,
                        size * 0.15f, // 15% of widget size for time
                        64, 17, false));

                // Update date display
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
                String dateString = dateFormat.format(new Date()).toUpperCase();
                views.setViewLayoutMargin(R.id.hh, RemoteViews.MARGIN_TOP, size * 0.012f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.mm, RemoteViews.MARGIN_BOTTOM, size * -0.01f, TypedValue.COMPLEX_UNIT_DIP);
                // The two divider lines sit 2% of size down and 1% in from the end, so 4 dp and 2
                // dp at size 200.
                views.setViewLayoutMargin(R.id.line, RemoteViews.MARGIN_TOP, size * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.line, RemoteViews.MARGIN_END, size * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.line2, RemoteViews.MARGIN_TOP, size * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.line2, RemoteViews.MARGIN_END, size * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
                views.setImageViewBitmap(R.id.date, TextBitmapCreator.createTextBitmap(
                        context,
                        dateString,
                        size * 0.068f, // 6.8% of widget size for date
                        64, 17, false));
                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, size * -0.02f, TypedValue.COMPLEX_UNIT_DIP);

                // Setting width equal to height keeps the final state square like the loading
                // state.
                views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);

                // Create text bitmaps at the same size
                views.setImageViewBitmap(R.id.temperature_text, TextBitmapCreator.createTextBitmap(
                        context,
                        temperatureText,
                        size * 0.15f, // 15% of widget size for main temp
                        64, 17, false));

                // The low temperature comes first, for example "L12° H21°", at the same 6.8% as
                // the date.
                views.setImageViewBitmap(R.id.high_temp_low_temp, TextBitmapCreator.createTextBitmap(
                        context,
                        String.format(Locale.getDefault(), "L%d° H%d°", lowTemp, highTemp),
                        size * 0.068f, // 6.8% of widget size
                        64, 17, false));
                views.setViewLayoutMargin(R.id.high_temp_low_temp, RemoteViews.MARGIN_BOTTOM, size * -0.02f, TypedValue.COMPLEX_UNIT_DIP);

                // The float here is the icon's edge (15% of size) and the int is the city name's
                // bottom margin (4%). At size 160 this gives a 24 dp icon and a 6 dp margin.
                float DefHeightForTemp = size * 0.15f;
                int DefMarginForTemp = (int) (size * 0.04f);
                // The live temperature is drawn at 15% with a -1% bottom margin, larger than the
                // 12% placeholder.
                views.setViewLayoutMargin(R.id.temperature_text, RemoteViews.MARGIN_BOTTOM, size * -0.01f, TypedValue.COMPLEX_UNIT_DIP);

                // Set weather icon based on condition, day/night

                int icon;
                // Only 1 selects the day artwork, and any other value picks the night variant.
                int isDay = current.getInt("is_day");
                // The condition is lower-cased before the lookup, so case is ignored, but spelling
                // and spacing must match a case exactly. For example, "Light rain" becomes "light
                // rain" and maps to rain_day when is_day is 1.
                String conditionText = condition.getString("text").toLowerCase();

                // Each group of condition strings maps to one day/night pair of drawables.
                switch (conditionText) {
                    // Clear / Sunny
                    case "clear":
                    case "sunny":
                        icon = (isDay == 1) ? R.drawable.sunny1 : R.drawable.sunny_night;
                        break;

                    // Cloudy
                    case "partly cloudy":
                        icon = (isDay == 1) ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
                        break;

                    case "cloudy":
                        icon = (isDay == 1) ? R.drawable.cloudy_day : R.drawable.cloudy_night;
                        break;

                    case "mist":
                        icon = (isDay == 1) ? R.drawable.mist_only_day : R.drawable.mist_only_night;
                        break;

                    // Rain
                    case "patchy rain possible":
                    case "patchy light rain":
                    case "light rain":
                    case "light rain shower":
                    case "moderate rain at times":
                    case "heavy rain at times":
                    case "moderate or heavy rain shower":
                    case "torrential rain shower":
                    case "moderate rain":
                    case "heavy rain":
                        icon = (isDay == 1) ? R.drawable.rain_day : R.drawable.rain_night;
                        break;

                    // Snow
                    case "patchy light snow":
                    case "light snow":
                    case "patchy moderate snow":
                    case "blowing snow":
                    case "patchy snow possible":
                    case "patchy heavy snow":
                    case "heavy snow":
                    case "moderate snow":
                        icon = (isDay == 1) ? R.drawable.snow_day : R.drawable.snow_night;
                        break;

                    // Snow showers
                    case "light snow showers":
                    case "moderate or heavy snow showers":
                        icon = (isDay == 1) ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
                        break;

                    // Thunder / Storms
                    case "patchy light rain with thunder":
                    case "moderate or heavy rain with thunder":
                    case "thundery outbreaks possible":
                        icon = (isDay == 1) ? R.drawable.thunder_day : R.drawable.thunder_night;
                        break;

                    // Thunder with snow
                    case "patchy light snow with thunder":
                    case "moderate or heavy snow with thunder":
                        icon = (isDay == 1) ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;
                        break;

                    // Freezing rain
                    case "light freezing rain":
                    case "moderate or heavy freezing rain":
                        icon = (isDay == 1) ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
                        break;

                    // Default fallback
                    default:
                        // Any text not listed above, for example a new condition string from the
                        // service, shows the clear-sky icons.
                        icon = (isDay == 1) ? R.drawable.sunny1 : R.drawable.sunny_night;
                }

                // The icon is set before its size so both land in the same push.
                views.setImageViewResource(R.id.weather_icon, icon);
                views.setViewLayoutHeight(R.id.weather_icon, DefHeightForTemp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon,DefHeightForTemp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_TOP, size * 0.10f, TypedValue.COMPLEX_UNIT_DIP);

                // The city name uses the display name resolved earlier from the reply's location
                // object.
                views.setImageViewBitmap(R.id.city_name, TextBitmapCreator.createTextBitmap(
                        context,
                        locationName,
                        size * 0.09f, // 9% of widget size for city name
                        15, 17, false));

                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, DefMarginForTemp, TypedValue.COMPLEX_UNIT_DIP);
            }

            // The tap action is set even when options is null, so a reply always leaves the widget
            // tappable.
            setOpenAppOnTap(context, views, widgetId);
            // This push replaces the loading placeholder drawn by fetchAndRenderWeather.
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);

        } catch (JSONException e) {
            // The same options are passed on, so the retry state is drawn at the size this render
            // would have used.
            Log.e("SimpleWeatherShape", "Error parsing weather data", e);
            showRetryState(context, appWidgetManager, widgetId, options);
        }
    }
}
