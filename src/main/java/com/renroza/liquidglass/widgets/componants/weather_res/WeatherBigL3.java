/*
 * Renders a home-screen weather card showing current conditions and a four-day forecast, drawing
 * every text element as a bitmap inside RemoteViews. Refreshes come from onUpdate, the custom
 * broadcasts handled in onReceive, and size changes. Each goes through updateWidget, which pushes
 * a "Loading.." layout and then queues a weather request. applyWeatherJson draws a parsed response
 * and showErrorState draws an error layout. All of these first call buildRemoteViews and stop
 * early unless the default-preferences boolean "WeatherBigL3" is true, and that flag is set to
 * true only by the location broadcast. A 30-minute repeating alarm broadcasts WIDGET_UPDATE and is
 * cancelled once no widgets of this provider remain.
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
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherForecastLabel;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MiscUtils;
import unnamed.ResultUtils;
import unnamed.StringFormatter;
import unnamed.WeatherResponseHandler;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask;
import unnamed.WidgetUtils;

/**
 * Every member is static except the AppWidgetProvider callbacks, so the render helpers can be
 * called with only a Context, a widget id and the size Bundle.
 */
public class WeatherBigL3 extends AppWidgetProvider {

    public static final int NO_VALUE = 0;

    /**
     * Maps condition text to a drawable by exact, case-insensitive match. isDay equal to 1 picks
     * the day variant and any other value picks the night variant. The condition must be non-null
     * whenever context is non-null, because it is lowercased before the switch.
     */
    public static int getConditionIcon(Context context, int isDay, String condition) {
        // Default icon if context is null
        if (context == null) {
            // A null context returns this icon before the condition is read, so a null condition
            // is tolerated on this path only.
            return R.drawable.sunny1;
        }

        // Convert condition to lowercase for case-insensitive matching
        condition = condition.toLowerCase(Locale.ROOT);

        // Exact matches of the API condition text
        switch (condition) {
            // Rain conditions
            case "patchy light drizzle":
            case "light drizzle":
            case "patchy light rain":
            case "light rain":
            case "moderate rain at times":
            case "moderate rain":
            case "heavy rain at times":
            case "heavy rain":
            case "light rain shower":
            case "moderate or heavy rain shower":
            case "torrential rain shower":
            case "patchy rain possible":
                // Example: "Light rain" lowercases to "light rain" and gives rain_day when isDay
                // is 1, or rain_night when it is 0.
                return isDay == 1 ? R.drawable.rain_day : R.drawable.rain_night;

            // Snow and sleet conditions
            case "patchy snow possible":
            case "patchy light snow":
            case "light snow":
            case "patchy moderate snow":
            case "moderate snow":
            case "patchy heavy snow":
            case "heavy snow":
            case "blowing snow":
            case "patchy sleet possible":
            case "light sleet":
            case "moderate or heavy sleet":
                // Sleet is drawn with the snow icons here, while showers of sleet or ice pellets
                // fall into the snow-shower group below.
                return isDay == 1 ? R.drawable.snow_day : R.drawable.snow_night;

            // Showers, ice pellets and blizzard
            case "light snow showers":
            case "moderate or heavy snow showers":
            case "blizzard":
            case "light sleet showers":
            case "moderate or heavy sleet showers":
            case "ice pellets":
            case "light showers of ice pellets":
            case "moderate or heavy showers of ice pellets":
                // Blizzard and every shower-type frozen precipitation share one snow-shower icon
                // pair.
                return isDay == 1 ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;

            // Freezing conditions
            case "patchy freezing drizzle possible":
            case "freezing drizzle":
            case "heavy freezing drizzle":
            case "light freezing rain":
            case "moderate or heavy freezing rain":
                return isDay == 1 ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;

            // Thunder conditions
            case "thundery outbreaks possible":
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
                // Thunder with rain or without precipitation uses the plain thunder icons; thunder
                // with snow uses a separate pair.
                return isDay == 1 ? R.drawable.thunder_day : R.drawable.thunder_night;

            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                return isDay == 1 ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;

            // Cloud conditions
            case "partly cloudy":
                // Only the exact text "partly cloudy" reaches this pair. The default branch reuses
                // the day icon but pairs it with sunny_night at night.
                return isDay == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;

            case "cloudy":
            case "overcast":
                return isDay == 1 ? R.drawable.cloudy_day : R.drawable.cloudy_night;

            // Clear/Sunny
            case "sunny":
            case "clear":
                // "sunny" and "clear" give the same result, so day or night is decided only by
                // isDay and not by which word the text uses.
                return isDay == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;

            // Mist/Fog
            case "mist":
            case "fog":
            case "freezing fog":
                // Freezing fog is grouped with mist and fog rather than with the freezing-rain
                // icons.
                return isDay == 1 ? R.drawable.mist_only_day : R.drawable.mist_only_night;

            // Unmatched text, including any wording not listed above, gives partly_cloudy_day1 by
            // day and sunny_night at night.
            default:
                // Fallback if no match found
                return isDay == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.sunny_night;
        }
    }

    /**
     * Converts condition text to a short display label by exact, case-insensitive match. Its
     * groups do not line up with getConditionIcon's groups, so one icon can appear with different
     * labels. Like the icon mapper, it needs a non-null condition whenever the context is
     * non-null.
     */
    public static String getConditionLabel(Context context, String condition) {
        // Default case if context is null
        if (context == null) {
            // A null context returns "Sunny" before the condition is read.
            return "Sunny";
        }

        // Convert condition to lowercase for case-insensitive matching
        condition = condition.toLowerCase(Locale.ROOT);

        // Exact matches of the API condition text
        switch (condition) {
            // Rain conditions
            case "light drizzle":
            case "light rain":
            case "light rain shower":
            case "patchy light rain":
            case "patchy light drizzle":
                // Example: "Patchy light drizzle" lowercases to "patchy light drizzle" and returns
                // "Light Rain".
                return "Light Rain";

            case "moderate rain":
            case "moderate rain at times":
            case "moderate or heavy rain shower":
                // "moderate or heavy rain shower" is labelled moderate here even though its text
                // also allows heavy.
                return "Moderate Rain";

            case "heavy rain":
            case "heavy rain at times":
            case "torrential rain shower":
                return "Heavy Rain";

            // Thunder conditions
            case "thundery outbreaks possible":
                // Only the no-precipitation thunder text gets the bare "Thunder" label.
                return "Thunder";

            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
                return "Rain Thunder";

            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                return "Snow Thunder";

            // Snow/Sleet
            case "blowing snow":
            // "blowing snow" is labelled "Light Snow", although getConditionIcon draws it with the
            // plain snow icons.
            case "patchy snow possible":
            case "patchy light snow":
            case "light snow":
                return "Light Snow";

            case "moderate snow":
            case "patchy moderate snow":
                return "Snow";

            // Heavy snow showers share the "Heavy Snow" label, while the icon mapper draws them
            // with the snow-shower icons.
            case "heavy snow":
            case "patchy heavy snow":
            case "moderate or heavy snow showers":
                return "Heavy Snow";

            case "light sleet":
                // Returned exactly as written, with a lowercase first letter unlike the other
                // labels.
                return "light Sleet";

            case "patchy sleet possible":
                return "Sleet possible";

            case "light showers of ice pellets":
            case "ice pellets":
            case "moderate or heavy showers of ice pellets":
                // The three ice-pellet wordings collapse to one label.
                return "Ice Pellets";
            case "light sleet showers":
            case "moderate or heavy sleet showers":
            case "moderate or heavy sleet":
                // "moderate or heavy sleet" is labelled "Sleet" here, while "light sleet" above
                // gets its own label.
                return "Sleet";
            case "light snow showers":
                return "Snow Showers";

            case "blizzard":
                return "Blizzard";

            // Freezing conditions
            case "patchy freezing drizzle possible":
                // Gives the same label as the two texts in the next case group, so all three
                // freezing-drizzle texts render identically.
                return "Freezing Drizzle";

            case "freezing drizzle":
            case "heavy freezing drizzle":
                return "Freezing Drizzle";

            case "light freezing rain":
            case "moderate or heavy freezing rain":
                return "Freezing Rain";

            case "freezing fog":
            case "fog":
                // Freezing fog and fog share one label; mist is kept separate.
                return "Fog";

            case "mist":
                return "Mist";

            // Cloud conditions
            case "partly cloudy":
                return "Partly Cloudy";

            case "cloudy":
            case "overcast":
                return "Cloudy";

            case "patchy rain possible":
                // "patchy rain possible" gets its own label here, but getConditionIcon puts it
                // with the rain icons.
                return "Rain Possible";

            // Clear
            case "clear":
                return "Clear";

            default:
                // Any unmatched text, and the literal "sunny", ends up as "Sunny".
                return "Sunny"; // Fallback
        }
    }

    /**
     * Returns the short weekday name for today plus offset days, in the device locale. Example: on
     * a Monday, offset 1 gives "Tue" in English. Adding to DAY_OF_YEAR rolls into the next year
     * when needed.
     */
    public static String getDayName(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Builds the base views for every render path. If the "WeatherBigL3" flag is off, it returns
     * the gated layout; otherwise it returns the weather layout with the blurred wallpaper
     * background and text tint applied. Callers build a fresh RemoteViews through this method on
     * each render, so earlier changes are not carried over.
     */
    public static RemoteViews buildRemoteViews(int widgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou =
                prefs.getBoolean("WeatherBigL3", false);
        Log.d("WeatherWidgetProvider", "isMaterialYou: " + isMaterialYou);

        // With the flag off, a different layout is returned whose only wiring is a click on
        // unlicensedLayout to LicenseGate.recoveryIntent. Each caller checks the same flag again
        // and pushes this layout as-is.
        if (!isMaterialYou) {
            RemoteViews unlicensedViews =
                    new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);    unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return unlicensedViews;
        }

        RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.weather_big_l3);

        // Apply blurred wallpaper background
        try {
            // A null bitmap leaves the layout's own background in place. The whole block is
            // wrapped in a try so that a blur failure only logs and the rest of the widget still
            // renders.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
            if (blurBitmap != null) {

                BlurConfig bc = BlurConfig.load(context);

                int darken = bc.getDarkLightColor();
                // A darken colour of 0 skips the overlay. Otherwise the bitmap is copied as
                // mutable, because a Canvas cannot draw onto an immutable bitmap.
                if (darken != 0) {
                    Bitmap mutable = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(mutable);
                    android.graphics.Paint p = new android.graphics.Paint();
                    p.setColor(darken);
                    // SRC_ATOP paints the colour only where the blurred bitmap already has pixels
                    // and keeps their alpha, so transparent areas stay transparent.
                    p.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(p);
                    blurBitmap = mutable;
                }

                views.setImageViewBitmap(R.id.background_image, blurBitmap);

                // A tint of 0 means no filter. Otherwise the ImageView's setColorFilter is applied
                // on top of the darkened bitmap.
                int tint = bc.getTintColor();
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
        } catch (Exception e) {
            // The error is logged and swallowed, and the views are returned without a custom
            // background.
            android.util.Log.e("WeatherWidgetProvider", "applyBlur failed: " + e.getMessage(), e);
        }


        // Tint all text and icon views with the widget text color
        int txtColor = WidgetHelper.hideHintAndGetTextColor(context, views, R.id.mobile_data_hint_text, 8);
        // All text in this layout is drawn as bitmaps in ImageViews, so a colour filter is the way
        // to recolour it. The colour comes from the helper, which also hides the mobile-data hint
        // on these views.
        views.setInt(R.id.day_night_icon, "setColorFilter", txtColor);
        views.setInt(R.id.temperature, "setColorFilter", txtColor);
        views.setInt(R.id.condition_feel, "setColorFilter", txtColor);
        views.setInt(R.id.city_name, "setColorFilter", txtColor);
        views.setInt(R.id.weather_icon_0, "setColorFilter", txtColor);
        views.setInt(R.id.weather_icon_1, "setColorFilter", txtColor);
        views.setInt(R.id.weather_icon_2, "setColorFilter", txtColor);
        views.setInt(R.id.weather_icon_3, "setColorFilter", txtColor);
        views.setInt(R.id.day_0, "setColorFilter", txtColor);
        views.setInt(R.id.day_1, "setColorFilter", txtColor);
        views.setInt(R.id.day_2, "setColorFilter", txtColor);
        views.setInt(R.id.day_3, "setColorFilter", txtColor);
        views.setInt(R.id.temp_range_0, "setColorFilter", txtColor);
        views.setInt(R.id.temp_range_1, "setColorFilter", txtColor);
        views.setInt(R.id.temp_range_2, "setColorFilter", txtColor);
        views.setInt(R.id.temp_range_3, "setColorFilter", txtColor);
        views.setInt(R.id.line1, "setColorFilter", txtColor);
        views.setInt(R.id.line2, "setColorFilter", txtColor);
        views.setInt(R.id.line3, "setColorFilter", txtColor);

        return views;
    }
    /**
     * Wires the whole widget container to open WidgetConfigureActivity in reconfigure mode. The
     * weather-app intent travels inside it as the "single_tap_action" extra, along with its label.
     * The PendingIntent is created through WidgetTapIntents with this widget id, and
     * FLAG_UPDATE_CURRENT refreshes the extras of a matching existing one.
     */
    public static void bindTapAction(Context app, RemoteViews views, int widgetId) {
        android.content.Intent weather =
                WeatherIntentHelp.getWeatherIntent(app, widgetId, WeatherBigL3.class);

        Intent tap = WidgetUtils.intentWithWidgetId(widgetId, app, WidgetConfigureActivity.class, "appWidgetId");
        tap.putExtra("reconfigure", true);
        tap.putExtra("single_tap_action", weather);
        tap.putExtra("action_label", "Open Weather App");
        // NEW_TASK is required because the activity is started from a widget click rather than
        // from an Activity. CLEAR_TOP reuses an existing instance of the configure screen.
        tap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pi = WidgetTapIntents.getActivity(
                app, widgetId, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_container, pi);
    }

    // Renders the blurred hint background for each widget, or shows the hint text when no capture area is saved
    public static void updateHintBlur(Context context) {
        // The lookup may return null, and that case is skipped. A blur task is started only when
        // the saved coordinates are non-negative and both saved sizes are above zero.
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WeatherBigL3.class);
        if (widgetIds != null) {
            for (int id : widgetIds) {
                int captureX = WidgetConfigureActivity.getSavedX(id, context);
                int captureY = WidgetConfigureActivity.getSavedY(id, context);
                float captureWidth = WidgetConfigureActivity.getSavedWidth(id, context);
                float captureHeight = WidgetConfigureActivity.getSavedHeight(id, context);
                Context app = context.getApplicationContext();
                // The size checks are written as negated comparisons, so a NaN width or height
                // passes them.
                if (captureX >= 0 && captureY >= 0 && !(captureWidth <= 0f) && !(captureHeight <= 0f)) {
                    // Each widget gets its own HandlerThread named with its id. The thread object
                    // is handed to the task together with work posted on its looper.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("WeatherBigL3HintBlur-", id));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintTask(app, captureX, captureY, (int) captureWidth,
                                    (int) captureHeight, id, thread, 7));
                } else {
                    // This fallback uses the raw layout rather than buildRemoteViews, so it shows
                    // the hint text and tap action without the blurred background or text tint.
                    RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.weather_big_l3);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    bindTapAction(app, views, id);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(app), id, views);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the helper service if needed, redraws each requested id with its current size
        // options, and then schedules the refresh alarm.
        ServiceHelper.startServiceIfNotStarted(context, WeatherBigL3.class,
                com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);

        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
        }

        // The alarm's intent, request code 0 and flags must match the ones in onDeleted exactly,
        // or the cancel there will not find this alarm.
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.actionIntent(context,
                WeatherBigL3.class,
                "com.renroza.liquidglass.widgets.WIDGET_UPDATE");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // ELAPSED_REALTIME does not wake a sleeping device. Both the first delay and the interval
        // are 30 * 60 * 1000 = 1,800,000 ms. Setting an alarm with an equal PendingIntent replaces
        // the earlier one, so repeated onUpdate calls do not stack alarms.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 30 * 60 * 1000,
                30 * 60 * 1000,
                pendingIntent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and the other
        // callbacks. A standard update that carries ids has then already been handled, so it
        // returns early instead of being processed twice.
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }

        if (intent.getAction() != null) {

            switch (intent.getAction()) {
                case "com.example.weatherwidget.LOCATION_UPDATED":
                // Two action strings are accepted for the same location-update broadcast. Only the
                // ids carried in the broadcast are redrawn.
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                    // Get the widget IDs from the intent
                    int[] appWidgetIds1 = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds1 != null && appWidgetIds1.length > 0) {
                        AppWidgetManager manager = AppWidgetManager.getInstance(context);
                        SharedPreferences.Editor editor =
                                PreferenceManager.getDefaultSharedPreferences(context).edit();
                        // This is the only place in this class that sets the gating flag read by
                        // every render path. apply() updates the in-memory preferences
                        // immediately, so the updateWidget calls that follow already see true.
                        editor.putBoolean("WeatherBigL3", true).apply();

                        // Update all widgets with the new location
                        for (int id : appWidgetIds1) {
                            Bundle options = manager.getAppWidgetOptions(id);
                            updateWidget(context, manager, id, options);
                        }
                    }
                    break;

                case "com.renroza.liquidglass.widgets.WIDGET_UPDATE":
                    // Sent by the repeating alarm. It redraws every placed widget of this
                    // provider, not only the ids in the intent.
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(
                            manager, context, WeatherBigL3.class);
                    for (int id : widgetIds) {
                        Bundle options = manager.getAppWidgetOptions(id);
                        updateWidget(context, manager, id, options);
                    }
                    break;
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Clean up state for deleted widgets
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
        // Per-widget state is cleared first through WidgetCleanup before the base class runs and
        // the remaining widgets are counted.
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context,
                WeatherBigL3.class);
        // When no widgets of this provider are left, the alarm is cancelled using an intent built
        // exactly like the one in onUpdate.
        if (widgetIds.length == 0) {
            // Cancel the periodic updates when no widgets are left
            Intent intent = StringFormatter.actionIntent(
                    context,
                    WeatherBigL3.class,
                    "com.renroza.liquidglass.widgets.WIDGET_UPDATE");

            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager =
                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // A resize is scheduled through the configure activity before the widget is redrawn with
        // the new options Bundle. The dimensions are then only logged.
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Get widget dimensions
        int minWidth = WidgetSize.width(newOptions);
        int minHeight = WidgetSize.height(newOptions);
        WidgetHelper.logWithValue(
                MiscUtils.buildResizeLog(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "), minHeight, "WeatherWidgetProvider");
    }

    /**
     * Draws the pre-network state and starts the weather fetch. If the flag is off, it pushes the
     * gated layout. If the location is still the default and the scaling-prefs flag is off, it
     * shows "Tap to Configure" without any request. Otherwise it lays out "Loading.."
     * placeholders, pushes them, and queues a request whose two WeatherResponseHandler instances
     * receive the id, location, manager and options.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {

        RemoteViews views = buildRemoteViews(appWidgetId, context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou =
                prefs.getBoolean("WeatherBigL3", false);
        if (!isMaterialYou) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // Reads the same "WeatherBigL3" key again, this time through the preferences object
        // returned by WidgetHelper.readScalingPrefs.
        boolean isMaterialYou1 = WidgetHelper.readScalingPrefs(context,
                "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200)
                .getBoolean("WeatherBigL3", false);
        // The location is stored per widget under "location" plus the widget id. The default
        // location is used both as the fallback and in the comparison that follows.
        SharedPreferences myPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = myPrefs.getString(
                StringFormatter.concat("location", appWidgetId),
                WeatherIntentHelp.getDefaultWeatherLocation(context)
        );

        // Example: options of width 250 and height 110 give basepx1 = 110 and a text size of 110 *
        // 0.18 = 19.8. Without options, 200 * 0.18 = 36 is used. This path returns before any
        // network request.
        if (!isMaterialYou1 && location.equals(WeatherIntentHelp.getDefaultWeatherLocation(context))) {
            int basepx1 = 200;
            if (options != null) {
                int w = WidgetSize.width(options);
                int h = WidgetSize.height(options);
                basepx1 = Math.min(w, h);
            }
            float factor1 = 0.18f;

            Bitmap tap = TextBitmapCreator.createTextBitmap(
                    context,
                    "Tap to Configure",
                    basepx1 * factor1,
                    23,
                    2,
                    false
            );
            views.setImageViewBitmap(R.id.temperature, tap);
            bindTapAction(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        bindTapAction(context, views, appWidgetId);

        // Size math shared with the other render paths: cw starts at 164, rises to 178 when
        // minHeight is above 167, and is then capped by minWidth. Example: width 300 and height
        // 180 give cw = 178; if the measured container height is 160, base = min(178, 160) = 160.
        // A non-positive container height falls back to cw. Sizes and margins below are fractions
        // of base in dp.
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            int cw = 164;
            if (minHeight > 167) {
                cw = 178; // taller widgets allow a wider base
            }
            cw = Math.min(minWidth, cw);
            int maxHeight = WidgetUtils.containerHeight(context,
                    views, appWidgetId, R.id.widget_container, WeatherBigL3.class);
            float gap = ResultUtils.scaleFactor(cw, maxHeight);
            int base = maxHeight > 0 ? Math.min(cw, maxHeight) : cw;

            Bitmap defaultCityBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location),
                    base * 0.067f,
                    64,
                    18,
                    false);

            // The float returned after the city bitmap is set is reused as the size of
            // weather_icon and as the end margin of every temp_range slot.
            float iconSize = WidgetUtils.setTextAndScale(
                    defaultCityBitmap, gap, views, R.id.city_name, base, 0.1f);
            views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, base * 0.17f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, base * 0.073f, TypedValue.COMPLEX_UNIT_DIP);

            // Example: with base 160, the day/night icon is 160 * 0.32 = 51.2 dp square, with 20
            // dp end and top margins.
            views.setViewLayoutHeight(R.id.day_night_icon, base * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_night_icon, base * 0.32f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.day_night_icon, RemoteViews.MARGIN_END, base * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_night_icon, RemoteViews.MARGIN_TOP, base * 0.125f, TypedValue.COMPLEX_UNIT_DIP);

            float tempMarginScale = base * 0.23f;
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, tempMarginScale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, base * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

            // Negative margins of a few percent of base pull the day labels and ranges toward
            // their neighbours. With base 160, -0.03 gives -4.8 dp.
            views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_START, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_BOTTOM, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_START, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_BOTTOM, base * -0.01f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_TOP, base * -0.01f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_START, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_START, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_TOP, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_END, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_BOTTOM, base * -0.02f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_END, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_END, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_END, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_TOP, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_BOTTOM, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_TOP, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, base * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, base * 0.035f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, base * 0.17f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, base * 0.073f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.line3, RemoteViews.MARGIN_BOTTOM, base * 0.02f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, tempMarginScale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, base * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

            // The placeholder temperature uses 0.155 of base, the same factor applyWeatherJson
            // uses for the real value.
            Bitmap temperatureBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "Loading..",
                    base * 0.155f,
                    64,
                    17,
                    false
            );

            views.setImageViewBitmap(R.id.temperature,
                    ResultUtils.scaleBitmap(temperatureBitmap, gap));


            // Placeholder labels come from the local calendar at offsets 0 to 3. applyWeatherJson
            // later replaces them with names derived from the forecast dates.
            String dayName = getDayName(0);
            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    dayName,
                    base * 0.08f,
                    64,
                    18,
                    false
            );
            views.setImageViewBitmap(R.id.day_0,
                    ResultUtils.scaleBitmap(dayBitmap, gap));

            dayName = getDayName(1);
            dayBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    dayName,
                    base * 0.08f,
                    64,
                    18,
                    false
            );
            views.setImageViewBitmap(R.id.day_1,
                    ResultUtils.scaleBitmap(dayBitmap, gap));

            dayName = getDayName(2);
            dayBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    dayName,
                    base * 0.08f,
                    64,
                    18,
                    false
            );
            views.setImageViewBitmap(R.id.day_2,
                    ResultUtils.scaleBitmap(dayBitmap, gap));

            dayName = getDayName(3);
            // The fourth day label is set through setTextAndScale, and the float it returns
            // becomes the text size of all four "..° ..°" range placeholders.
            defaultCityBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    dayName,
                    base * 0.08f,
                    64,
                    18,
                    false);
            iconSize = WidgetUtils.setTextAndScale(
                    defaultCityBitmap, gap, views, R.id.day_3, base, 0.085f);

            String tempRangeText = "..° ..°";
            temperatureBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    tempRangeText,
                    iconSize,
                    64,
                    17,
                    false
            );
            views.setImageViewBitmap(R.id.temp_range_0,
                    ResultUtils.scaleBitmap(temperatureBitmap, gap));

            tempRangeText = "..° ..°";
            temperatureBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    tempRangeText,
                    iconSize,
                    64,
                    17,
                    false
            );
            views.setImageViewBitmap(R.id.temp_range_1,
                    ResultUtils.scaleBitmap(temperatureBitmap, gap));

            tempRangeText = "..° ..°";
            temperatureBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    tempRangeText,
                    iconSize,
                    64,
                    17,
                    false
            );
            views.setImageViewBitmap(R.id.temp_range_2,
                    ResultUtils.scaleBitmap(temperatureBitmap, gap));

            tempRangeText = "..° ..°";
            temperatureBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    tempRangeText,
                    iconSize,
                    64,
                    17,
                    false
            );
            views.setImageViewBitmap(R.id.temp_range_3,
                    ResultUtils.scaleBitmap(temperatureBitmap, gap));

        }
        // The placeholder state is pushed before the request is queued, so the widget shows
        // "Loading.." while the fetch is pending.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        Uri.encode(location);
        // The URL is built from the raw location string.
        String weatherUrl = WeatherProxy.weatherUrl(location,5,false);

        // The request is built with the widget's context, method code 0, the URL and a null body.
        // The two handlers differ only in their last argument.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                context,
                0,
                weatherUrl,
                null,
                new WeatherResponseHandler(context, appWidgetId, location, appWidgetManager,
                        options, 10),
                new WeatherResponseHandler(context, appWidgetId, location, appWidgetManager,
                        options, 11)));
    }

    /**
     * Draws the failure state. It uses the same flag gate and, when options exist, the same base
     * sizing as updateWidget. It shows "Tap To Retry" and "Error", a city line computed from
     * errorMessage, and "-- --" ranges. A second pass sizes the day labels and ranges from
     * threshold preferences, and that pass runs even without options.
     */
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager,
                                       Context context, Bundle options, String errorMessage) {

        RemoteViews views = buildRemoteViews(appWidgetId, context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou =
                prefs.getBoolean("WeatherBigL3", false);
        if (!isMaterialYou) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Thresholds default to 145 and 200 when not stored. They decide which dimension drives
        // the second sizing pass.
        int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);
        // The tap action is bound before layout, so even a failed render reopens the configure
        // screen and lets the user retry.
        bindTapAction(context, views, appWidgetId);
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            int cw = 164;
            if (minHeight > 167) {
                cw = 178; // taller widgets allow a wider base
            }
            cw = Math.min(minWidth, cw);
            int maxHeight = WidgetUtils.containerHeight(context,
                    views, appWidgetId, R.id.widget_container, WeatherBigL3.class);
            float gap = ResultUtils.scaleFactor(cw, maxHeight);
            int base = maxHeight > 0 ? Math.min(cw, maxHeight) : cw;

            // errorMessage is passed to getWeatherLocationName in the place where updateWidget
            // passes the location string.
            Bitmap defaultCityBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, errorMessage),
                    base * 0.07f,
                    64,
                    18,
                    false);

            float iconSize = WidgetUtils.setTextAndScale(
                    defaultCityBitmap, gap, views, R.id.city_name, base, 0.1f);
            views.setViewLayoutHeight(R.id.weather_icon_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon_3, RemoteViews.MARGIN_END, base * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_night_icon, base * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_night_icon, base * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_night_icon, RemoteViews.MARGIN_END, base * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_night_icon, RemoteViews.MARGIN_TOP, base * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_START, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_BOTTOM, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_START, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_BOTTOM, base * -0.01f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_TOP, base * -0.01f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_START, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_START, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_TOP, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_END, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_BOTTOM, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_END, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_END, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_END, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_TOP, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, base * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, base * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, base * 0.17f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, base * 0.073f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.line3, RemoteViews.MARGIN_BOTTOM, base * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, base * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, base * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap conditionBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "Tap To Retry",
                    base * 0.067f,
                    64,
                    17,
                    false
            );

            // The "Tap To Retry" bitmap goes to R.id.condition. The float returned by
            // setTextAndScale is used as the text size of the "Error" bitmap.
            float topicon = WidgetUtils.setTextAndScale(
                    conditionBitmap, gap, views, R.id.condition, base, 0.155f);

            Bitmap reset = TextBitmapCreator.createTextBitmap(
                    context,
                    "Error",
                    topicon,
                    64,
                    17,
                    false
            );
            reset = ResultUtils.scaleBitmap(reset, gap);
            views.setImageViewBitmap(R.id.temperature, reset);

        }

        // Defaults of 200 × 200 are used when options are null, so the day labels and ranges below
        // are still sized.
        int width = 200;   // default
        int height = 200;  // default

        if (options != null) {
            width = WidgetSize.width(options);
            height = WidgetSize.height(options);
        }
        int minDimension;

        // Logic based on height thresholds
        if (height < minHeightThreshold) {
            // Height too small - use capped width
            minDimension = Math.min(width, maxWidthForScaling);
            WidgetHelpers.logValue(minDimension, "Height too small - using capped width for scaling: ", "WeatherWidgetProvider");

        } else {
            // Height is OK or large - use smaller dimension
            minDimension = Math.min(width, height);
            WidgetHelpers.logValue(minDimension, "Using standard smaller dimension: ", "WeatherWidgetProvider");
        }

        // The container height is read again here, because this block does not depend on the
        // options-only block above.
        int maxHeight = WidgetUtils.containerHeight(context, views, appWidgetId, R.id.widget_container, WeatherBigL3.class);
        float gap = ResultUtils.scaleFactor(minDimension, maxHeight);
        int base = maxHeight > 0 ? Math.min(minDimension, maxHeight) : minDimension;


        // Day labels here use 0.075 of base, slightly smaller than updateWidget's 0.08
        // placeholders.
        String dayName = getDayName(0);
        Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(
                context,
                dayName,
                base * 0.075f,
                64,
                18,
                false
        );
        views.setImageViewBitmap(R.id.day_0,
                ResultUtils.scaleBitmap(dayBitmap, gap));

        dayName = getDayName(1);
        dayBitmap = TextBitmapCreator.createTextBitmap(
                context,
                dayName,
                base * 0.075f,
                64,
                18,
                false
        );
        views.setImageViewBitmap(R.id.day_1,
                ResultUtils.scaleBitmap(dayBitmap, gap));

        dayName = getDayName(2);
        dayBitmap = TextBitmapCreator.createTextBitmap(
                context,
                dayName,
                base * 0.075f,
                64,
                18,
                false
        );
        views.setImageViewBitmap(R.id.day_2,
                ResultUtils.scaleBitmap(dayBitmap, gap));

        dayName = getDayName(3);
        dayBitmap = TextBitmapCreator.createTextBitmap(
                context,
                dayName,
                base * 0.075f,
                64,
                18,
                false
        );
        // As in updateWidget, the fourth day label's returned float becomes the text size of the
        // four "-- --" range bitmaps.
        float iconSize = WidgetUtils.setTextAndScale(
                dayBitmap, gap, views, R.id.day_3, base, 0.085f);

        String tempRangeText = "-- --";
        Bitmap temperatureBitmap = TextBitmapCreator.createTextBitmap(
                context,
                tempRangeText,
                iconSize,
                64,
                17,
                false
        );
        views.setImageViewBitmap(R.id.temp_range_0,
                ResultUtils.scaleBitmap(temperatureBitmap, gap));

        tempRangeText = "-- --";
        temperatureBitmap = TextBitmapCreator.createTextBitmap(
                context,
                tempRangeText,
                iconSize,
                64,
                17,
                false
        );
        views.setImageViewBitmap(R.id.temp_range_1,
                ResultUtils.scaleBitmap(temperatureBitmap, gap));

        tempRangeText = "-- --";
        temperatureBitmap = TextBitmapCreator.createTextBitmap(
                context,
                tempRangeText,
                iconSize,
                64,
                17,
                false
        );
        views.setImageViewBitmap(R.id.temp_range_2,
                ResultUtils.scaleBitmap(temperatureBitmap, gap));

        tempRangeText = "-- --";
        temperatureBitmap = TextBitmapCreator.createTextBitmap(
                context,
                tempRangeText,
                iconSize,
                64,
                17,
                false
        );
        views.setImageViewBitmap(R.id.temp_range_3,
                ResultUtils.scaleBitmap(temperatureBitmap, gap));
        // The views are pushed and the widget id is logged with an "updated with error state"
        // message.
        WidgetUtils.logAppended(WidgetUtils.updateAndLog(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId), " updated with error state", "WeatherWidgetProvider");
    }

    /**
     * Draws a full weather response. It requires location, current with its condition, and
     * forecast.forecastday with a first entry holding a day object. Any missing key or an empty
     * forecast array throws a JSONException. That exception is caught at the end and only logged,
     * and nothing is pushed, so the widget keeps its previous state.
     */
    public static void applyWeatherJson(Context context, AppWidgetManager appWidgetManager,
                                         int appWidgetId, JSONObject response,
                                         Bundle options) {
        try {

            RemoteViews views = buildRemoteViews(appWidgetId, context);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isMaterialYou =
                    prefs.getBoolean("WeatherBigL3", false);
            if (!isMaterialYou) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONObject forecast = response.getJSONObject("forecast");
            JSONArray forecastDay = forecast.getJSONArray("forecastday");
            JSONObject forecastDayObject = forecastDay.getJSONObject(0);
            JSONObject day = forecastDayObject.getJSONObject("day");


            // The location JSON object itself is handed to getWeatherLocationName, rather than the
            // stored location string.
            String city = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // One preference picks Fahrenheit for every temperature shown. Otherwise values stay
            // in Celsius.
            boolean isFahrenheit = sp.getBoolean("show_temp_fahrenheit", false);

            double tempCelsius = current.getDouble("temp_c");
            // Example: 21.4 °C becomes 21.4 * 9 / 5 + 32 = 70.52 and rounds to 71 °F. Math.round
            // on a double returns a long, hence the int cast.
            int temperature = isFahrenheit
                    ? (int) Math.round((tempCelsius * 9 / 5) + 32)
                    : (int) Math.round(tempCelsius);

            // Handle day/night icons
            int isDay = current.getInt("is_day");
            String conditionText = condition.getString("text");

            // The large icon follows is_day, while weather_icon_3 is given the day variant for the
            // same current condition. The forecast loop overwrites weather_icon_3 if a fourth
            // forecast day exists.
            int iconResId = getConditionIcon(context, isDay, conditionText);
            int feelsLike1 = getConditionIcon(context, 1, conditionText);
            views.setImageViewResource(R.id.weather_icon_3, feelsLike1);
            views.setImageViewResource(R.id.day_night_icon, iconResId);

            double maxTempCelsius = day.getDouble("maxtemp_c");
            double minTempCelsius = day.getDouble("mintemp_c");
            int maxTemp1;
            int minTemp1;

            if (isFahrenheit) {
                maxTemp1 = (int) Math.round((maxTempCelsius * 9 / 5) + 32);
                minTemp1 = (int) Math.round((minTempCelsius * 9 / 5) + 32);
            } else {
                maxTemp1 = (int) Math.round(maxTempCelsius);
                minTemp1 = (int) Math.round(minTempCelsius);
            }

            // These fields are read with getDouble and getInt, so each must be present and
            // numeric. A missing one aborts the whole render through the JSONException catch.
            double precipMm = current.getDouble("precip_mm");
            int humidity = current.getInt("humidity");


            double feelsLikeCelsius = current.getDouble("feelslike_c");

            double windKph = current.getDouble("wind_kph");

            int feelsLikeTemp = isFahrenheit
                    ? (int) Math.round((feelsLikeCelsius * 9 / 5) + 32)
                    : (int) Math.round(feelsLikeCelsius);

            // Calculate responsive text sizes based on widget dimensions
            if (options != null) {
                int minWidth = WidgetSize.width(options);
                int minHeight = WidgetSize.height(options);
                int cw = 164;
                if (minHeight > 167) {
                    cw = 178; // taller widgets allow a wider base
                }
                cw = Math.min(minWidth, cw);
                // Unlike updateWidget, the height comes from ResponsiveHeights and is also applied
                // to the container before the scale factor and base are derived from it.
                int maxHeight = ResponsiveHeights.heightDp(context, appWidgetId, WeatherBigL3.class.getName());
                ResultUtils.applyContainerHeight(views, R.id.widget_container, maxHeight);

                float gap = ResultUtils.scaleFactor(cw, maxHeight);
                int base = maxHeight > 0 ? Math.min(cw, maxHeight) : cw;

                // Here the small icon size is a fixed 10% of base rather than the value returned
                // by setTextAndScale, and the same value sets the temp_range end margins.
                float iconSize = base * 0.1f;
                views.setViewLayoutHeight(R.id.weather_icon_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.weather_icon_3, RemoteViews.MARGIN_END, base * 0.2f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.day_night_icon, base * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.day_night_icon, base * 0.32f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.day_night_icon, RemoteViews.MARGIN_END, base * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_night_icon, RemoteViews.MARGIN_TOP, base * 0.125f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_START, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_BOTTOM, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_START, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_BOTTOM, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_TOP, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_START, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_START, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_TOP, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_END, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_BOTTOM, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_END, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_BOTTOM, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_END, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_TOP, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_END, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_TOP, base * -0.03f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, base * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, base * 0.035f, TypedValue.COMPLEX_UNIT_DIP);

                // The city bitmap is scaled by gap and set directly, so the city line is not
                // refitted through setTextAndScale in this path.
                Bitmap defaultCityBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        city,
                        base * 0.07f,
                        64,
                        18,
                        false);

                defaultCityBitmap = ResultUtils.scaleBitmap(defaultCityBitmap, gap);
                views.setImageViewBitmap(R.id.city_name, defaultCityBitmap);

                views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, base * 0.17f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, base * 0.073f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.line3, RemoteViews.MARGIN_BOTTOM, base * 0.02f, TypedValue.COMPLEX_UNIT_DIP);


                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, base * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, base * 0.07f, TypedValue.COMPLEX_UNIT_DIP);


                // Example: "Partly cloudy" with a feels-like value of 18 renders as "Partly
                // Cloudy, Feels like 18°".
                String conditionDisplay = getConditionLabel(context, conditionText) +
                        String.format(Locale.getDefault(), ", Feels like %d°", feelsLikeTemp);

                Bitmap conditionBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        conditionDisplay,
                        base * 0.067f,
                        64,
                        17,
                        false
                );
                conditionBitmap = ResultUtils.scaleBitmap(conditionBitmap, gap);
                views.setImageViewBitmap(R.id.condition_feel, conditionBitmap);

                // The current temperature uses 0.155 of base, matching the "Loading.." placeholder
                // size in updateWidget.
                String tempText = String.format(Locale.getDefault(), "%d°", temperature);
                Bitmap temperatureBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        tempText,
                        base * 0.155f,
                        64,
                        17,
                        false
                );
                temperatureBitmap = ResultUtils.scaleBitmap(temperatureBitmap, gap);
                views.setImageViewBitmap(R.id.temperature, temperatureBitmap);

                // Fourth slot shows today's range shifted by two degrees
                minTemp1 += 2;
                maxTemp1 += 2;
                // Example: today's min 12 and max 20 render here as "14° 22°". This slot and the
                // day_3 label below stay visible only when the response has fewer than four
                // forecast days; otherwise the loop replaces them.
                String tempRangeText = String.format(Locale.getDefault(), "%d° %d°", minTemp1, maxTemp1);
                temperatureBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        tempRangeText,
                        base * 0.085f,
                        64,
                        17,
                        false
                );
                temperatureBitmap = ResultUtils.scaleBitmap(temperatureBitmap, gap);
                views.setImageViewBitmap(R.id.temp_range_3, temperatureBitmap);

                // This label is computed from the device clock three days ahead, not from the
                // forecast's date field.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 3);
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String dayStr = dateFormat.format(calendar.getTime());

                Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        dayStr,
                        base * 0.075f,
                        64,
                        18,
                        false
                );
                dayBitmap = ResultUtils.scaleBitmap(dayBitmap, gap);
                views.setImageViewBitmap(R.id.day_3, dayBitmap);
            }

            // At most four forecast days are drawn, one per slot. Example: a three-entry array
            // fills slots 0 to 2 and leaves slot 3 with whatever was set above.
            int daysToShow = Math.min(forecastDay.length(), 4);

            for (int i = 0; i < daysToShow; i++) {

                JSONObject forecastObj = forecastDay.getJSONObject(i);
                JSONObject daySum = forecastObj.getJSONObject("day");
                JSONObject dayCondition = daySum.getJSONObject("condition");

                double minTempForecast = daySum.getDouble("mintemp_c");
                double maxTempForecast = daySum.getDouble("maxtemp_c");
                int minTemp, maxTemp;

                if (isFahrenheit) {
                    minTemp = (int) Math.round((minTempForecast * 9 / 5) + 32);
                    maxTemp = (int) Math.round((maxTempForecast * 9 / 5) + 32);
                } else {
                    minTemp = (int) Math.round(minTempForecast);
                    maxTemp = (int) Math.round(maxTempForecast);
                }

                // Forecast icons are requested with isDay 1, so forecast slots use the day
                // variants only.
                String forecastConditionText = dayCondition.getString("text");

                // Get weather icon
                int forecastIconResId = getConditionIcon(context, 1, forecastConditionText);

                String tempRangeText = String.format(Locale.getDefault(), "%d° %d°", minTemp, maxTemp);


                // Sizing is recomputed in each pass. Null options fall back to 200 × 200, so the
                // forecast is still drawn: height 200 is above 167, giving cw = min(200, 178) =
                // 178.
                int smallerDimension = options != null ? WidgetSize.width(options) : 200;
                int height = options != null ?
                        WidgetSize.height(options) : 200;
                int cw = 164;
                if (height > 167) {
                    cw = 178; // taller widgets allow a wider base
                }
                cw = Math.min(smallerDimension, cw);
                int maxHeight = ResponsiveHeights.heightDp(context, appWidgetId, WeatherBigL3.class.getName());
                ResultUtils.applyContainerHeight(views, R.id.widget_container, maxHeight);

                float gap = ResultUtils.scaleFactor(cw, maxHeight);
                int dimen = maxHeight > 0 ? Math.min(cw, maxHeight) : cw;

                Bitmap temperatureBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        tempRangeText,
                        dimen * 0.085f,
                        64,
                        17,
                        false
                );
                temperatureBitmap = ResultUtils.scaleBitmap(temperatureBitmap, gap);

                // The label comes from the forecast entry's "date". A missing date gives an empty
                // string to WeatherForecastLabel.dayName.
                Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        WeatherForecastLabel.dayName(forecastObj.optString("date", "")),
                        dimen * 0.075f,
                        64,
                        18,
                        false
                );
                dayBitmap = ResultUtils.scaleBitmap(dayBitmap, gap);

                // The index selects the matching icon, range and day views. Each slot gets a
                // square icon of 10% of dimen with an end margin of 20% of dimen.
                switch (i) {
                    case 0:
                        views.setImageViewResource(R.id.weather_icon_0, forecastIconResId);
                        views.setImageViewBitmap(R.id.temp_range_0, temperatureBitmap);
                        views.setImageViewBitmap(R.id.day_0, dayBitmap);

                        views.setViewLayoutMargin(R.id.weather_icon_0, RemoteViews.MARGIN_END, dimen * 0.2f, TypedValue.COMPLEX_UNIT_DIP);

                        views.setViewLayoutHeight(R.id.weather_icon_0, dimen * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutWidth(R.id.weather_icon_0, dimen * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
                        break;
                    case 1:
                        views.setImageViewResource(R.id.weather_icon_1, forecastIconResId);
                        views.setImageViewBitmap(R.id.temp_range_1, temperatureBitmap);
                        views.setImageViewBitmap(R.id.day_1, dayBitmap);

                        views.setViewLayoutMargin(R.id.weather_icon_1, RemoteViews.MARGIN_END, dimen * 0.2f, TypedValue.COMPLEX_UNIT_DIP);

                        views.setViewLayoutHeight(R.id.weather_icon_1, dimen * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutWidth(R.id.weather_icon_1, dimen * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
                        break;
                    case 2:
                        views.setImageViewResource(R.id.weather_icon_2, forecastIconResId);
                        views.setImageViewBitmap(R.id.temp_range_2, temperatureBitmap);
                        views.setImageViewBitmap(R.id.day_2, dayBitmap);

                        views.setViewLayoutMargin(R.id.weather_icon_2, RemoteViews.MARGIN_END, dimen * 0.2f, TypedValue.COMPLEX_UNIT_DIP);

                        views.setViewLayoutHeight(R.id.weather_icon_2, dimen * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutWidth(R.id.weather_icon_2, dimen * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
                        break;
                    case 3:
                        views.setImageViewResource(R.id.weather_icon_3, forecastIconResId);
                        views.setImageViewBitmap(R.id.temp_range_3, temperatureBitmap);
                        views.setImageViewBitmap(R.id.day_3, dayBitmap);

                        views.setViewLayoutMargin(R.id.weather_icon_3, RemoteViews.MARGIN_END, dimen * 0.2f, TypedValue.COMPLEX_UNIT_DIP);

                        views.setViewLayoutHeight(R.id.weather_icon_3, dimen * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutWidth(R.id.weather_icon_3, dimen * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
                        break;

                }
            }
            // The tap action is bound and the views are pushed once, after every slot is filled.
            // On a parse failure, execution jumps past both.
            bindTapAction(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (JSONException e) {
            // Only JSON errors are caught here. Other exceptions from rendering pass up to the
            // caller.
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }


}
