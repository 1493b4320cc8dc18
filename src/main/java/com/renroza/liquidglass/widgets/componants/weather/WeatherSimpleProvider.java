/*
 * Drives a home-screen weather widget that shows an icon, the current temperature with a condition
 * label, and today's low and high over a blurred wallpaper background. onUpdate, a repeating
 * 30-minute alarm broadcast, option changes and location broadcasts all lead to updateWidget.
 * updateWidget pushes a sized "Loading.." layout, then queues a weather request whose two
 * callbacks carry the widget id. renderWeather and showError are public entry points that rebuild
 * the views from buildViews and size them with the same smaller-dimension rule. updateWidget,
 * showError and renderWeather first read the boolean default preference named
 * WeatherSimpleProvider; when it is false they push only the gate layout that buildViews returns.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WeatherWidgetCallback;

public class WeatherSimpleProvider extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Map a weather {@code condition.text} to a short display label.
     * Unknown/unhandled text falls back to "Sunny".
     */
    public static String conditionLabel(Context ctx, String text) {
        
        // A null context returns the fallback before the text is examined. The text itself must be
        // non-null, because toLowerCase would throw. Matching ignores case through Locale.ROOT, so
        // "Patchy Light Rain" and "patchy light rain" both give "Light Rain".
        if (ctx == null) return "Sunny"; // fallback
        switch (text.toLowerCase(Locale.ROOT)) {

            // Labels are grouped by severity, and several source strings collapse into one label.
            // For example "cloudy" and "overcast" both become "Cloudy".
            case "clear":
                return "Clear";

            case "partly cloudy":
                return "Partly Cloudy";

            case "cloudy":
            case "overcast":
                return "Cloudy";

            case "mist":
                return "Mist";

            case "patchy rain possible":
                return "Rain Possible";

            case "light rain":
            case "light drizzle":
            case "patchy light drizzle":
            case "patchy light rain":
            case "light rain shower":
                return "Light Rain";

            case "moderate rain at times":
            case "moderate rain":
            case "moderate or heavy rain shower":
                return "Moderate Rain";

            case "heavy rain at times":
            case "heavy rain":
            case "torrential rain shower":
                return "Heavy Rain";

            case "patchy snow possible":
            case "blowing snow":
            case "light snow":
            case "patchy light snow":
                return "Light Snow";

            case "moderate snow":
            case "patchy moderate snow":
                return "Snow";

            case "patchy heavy snow":
            case "heavy snow":
            case "moderate or heavy snow showers":
                return "Heavy Snow";

            case "ice pellets":
            case "light showers of ice pellets":
            case "moderate or heavy showers of ice pellets":
                return "Ice Pellets";

            case "freezing fog":
            case "fog":
                return "Fog";

            case "patchy freezing drizzle possible":
            case "freezing drizzle":
            case "heavy freezing drizzle":
                return "Freezing Drizzle";

            case "moderate or heavy freezing rain":
            case "light freezing rain":
                return "Freezing Rain";

            case "thundery outbreaks possible":
                return "Thunder";

            case "moderate or heavy rain with thunder":
            case "patchy light rain with thunder":
                return "Rain Thunder";

            case "moderate or heavy snow with thunder":
            case "patchy light snow with thunder":
                return "Snow Thunder";

            case "light sleet":
                return "light Sleet";

            case "patchy sleet possible":
                return "Sleet possible";

            case "light sleet showers":
            case "moderate or heavy sleet":
            case "moderate or heavy sleet showers":
                return "Sleet";

            case "light snow showers":
                return "Snow Showers";

            case "blizzard":
                return "Blizzard";

            // Any text not listed here, including "sunny" itself, lands on "Sunny".
            default:
                return "Sunny";
        }
    
    }
    /* ---------------- AppWidgetProvider hooks ----------------- */

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // The service start runs before the widgets are drawn, on every system update pass.
        ServiceHelper.startServiceIfNotStarted(context,
                WeatherSimpleProvider.class, ThemeCheckerService.class);

        // Each id is redrawn with its current options so that sizing matches the launcher's
        // reported bounds.
        for (int id : ids)
            updateWidget(context, manager, id, manager.getAppWidgetOptions(id));

        // schedule a half-hour alarm broadcast
        Intent intent = StringFormatter.createActionIntent(context, WeatherSimpleProvider.class,
                "com.renroza.liquidglass.widgets.SIMPLE_WIDGET_UPDATE");
        // Request code 0 with the fixed action gives a single shared alarm for all instances.
        // FLAG_UPDATE_CURRENT makes repeated onUpdate calls replace it rather than stack new ones.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 30L * 60 * 1000 is 1,800,000 ms, used both as the first delay and the interval.
        // ELAPSED_REALTIME does not wake the device, so a firing due during sleep is delivered
        // after wake-up. The broadcast comes back through onReceive as SIMPLE_WIDGET_UPDATE.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 30L * 60 * 1000, 30L * 60 * 1000, pi);
    }

    /**
     * Fires when the widget is resized. Any saved resize is applied before the redraw so the
     * redraw reads the new options.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {

        // Apply saved resize if available
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());

        // newOptions is passed straight to updateWidget rather than re-read from the manager.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Update widget
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);


        // Width and height are read only for the debug log that follows.
        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildMessage(appWidgetId, width, "Widget resized: ", " - Width: ", ", Height: "),
                height, "WeatherSimpleProvider");
    }

    /**
     * Per-widget cleanup runs first. Then the alarm is dropped once no instance of this provider
     * remains.
     */
    @Override
    public final void onDeleted(Context context, int[] ids) {
        // Runs before the base class so the deleted ids' stored state is cleared while the ids are
        // still known.
        WidgetCleanup.onDeleted(context, ids);
        super.onDeleted(context, ids);
        // If last instance removed → cancel alarm
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The ids are re-queried after deletion. Only an empty result cancels the alarm; any
        // surviving instance keeps the 30-minute cycle.
        int[] remaining = WidgetUtils.getWidgetIds(manager, context, WeatherSimpleProvider.class);

        if (remaining.length == 0) {
            // The PendingIntent is built the same way as in onUpdate, with the same action and
            // request code 0, so cancel matches the scheduled alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    StringFormatter.createActionIntent(context, WeatherSimpleProvider.class,
                            "com.renroza.liquidglass.widgets.SIMPLE_WIDGET_UPDATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                Log.d("WeatherSimpleProvider", "Alarm canceled as all widgets are removed.");
            }
        }
    }

    /**
     * The base class dispatches the standard widget actions to onUpdate, onDeleted and the other
     * hooks. The custom actions below pass through it unhandled.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Check if the broadcast is related to widget update
        int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // An update broadcast with ids has already reached onUpdate through super. Returning
        // avoids drawing every widget a second time.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && widgetIds != null && widgetIds.length > 0) {
            return; // Standard update broadcasts are handled by the base class
        }

        // Handle custom actions (scheduled updates and location changes)
        if (intent.getAction() != null) {
            // A null action skips everything. An action not listed here is ignored.
            switch (intent.getAction()) {
                // This is the alarm from onUpdate. Every current instance is redrawn, which queues
                // one weather request per widget.
                case "com.renroza.liquidglass.widgets.SIMPLE_WIDGET_UPDATE":
                    // Handle scheduled weather updates for all widgets
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] allIds = WidgetUtils.getWidgetIds(manager, context, WeatherSimpleProvider.class);

                    for (int id : allIds) {
                        updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                    break;
                // Two action strings are accepted here and handled the same way.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                    // Handle location update logic (if needed)

                    // Get the widget IDs passed in the intent
                    int[] widgetIdsForLocation = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

                    // Only the ids carried in the broadcast are refreshed. A location broadcast
                    // without ids changes nothing.
                    if (widgetIdsForLocation == null || widgetIdsForLocation.length <= 0) {
                        break;
                    }

                    // Get references to the widget manager
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                    // Loop through all widget IDs to apply the update to each widget
                    for (int appWidgetId : widgetIdsForLocation) {
                        // Options are fetched per widget so each one keeps its own size.
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        // Update the widget for the specific widget ID
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    break;
            }
        }
    }


    /* ---------------- Core update logic ----------------- */
    public static void setTapIntent(Context context, RemoteViews widgetLayout,
                                     int appWidgetId) {
        // The weather launch intent is not fired directly. It rides inside the configure activity
        // intent, so a tap always opens WidgetConfigureActivity with the launch intent attached as
        // "single_tap_action".
        Intent launchIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WeatherSimpleProvider.class);
        Intent piIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        piIntent.putExtra("reconfigure", true);
        piIntent.putExtra("single_tap_action", launchIntent);
        piIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is needed because the activity starts from a widget, outside any task.
        // CLEAR_TOP reuses an existing instance of the activity.
        piIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The widget id is passed as the request argument so each widget keeps its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of one built earlier.
        // FLAG_MUTABLE is requested, unlike the immutable alarm intent.
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                piIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // The click goes on the whole container, so every path that calls this makes the full
        // widget tappable.
        widgetLayout.setOnClickPendingIntent(R.id.widget_container, configPendingIntent);
    }

    /**
     * Render the mobile-data hint (no network fetch) for all widgets of this provider.
     * Widgets with saved capture dimensions get their blurred background rendered on a worker thread.
     */
    public static void refreshHintWidgets(Context context) {
        // Unlike updateWidget, this path does not read the WeatherSimpleProvider preference, and
        // it makes no weather request.
        android.appwidget.AppWidgetManager am = android.appwidget.AppWidgetManager.getInstance(context);
        // Null ids return at once, while an empty array simply skips the loop.
        int[] ids = WidgetUtils.getWidgetIds(am, context, WeatherSimpleProvider.class);
        if (ids == null) return;
        for (int appWidgetId : ids) {
            // The saved capture rectangle decides which path a widget takes below.
            int px = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int py = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float rw     = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float rh    = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appCtx = context.getApplicationContext();
            // Widget never configured (no saved dims): show the standard placeholder
            if (px < 0 || py < 0 || rw <= 0 || rh <= 0) {
                // The weather views are hidden and the hint text is shown. The tap intent is still
                // attached, so tapping opens configuration.
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.weather_simple_provider_r);
                views.setViewVisibility(R.id.weather_icon, View.GONE);
                views.setViewVisibility(R.id.condition,    View.GONE);
                views.setViewVisibility(R.id.high_low_temp,     View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text,   View.VISIBLE);
                setTapIntent(appCtx, views, appWidgetId);
                WidgetCaptureUpdates.update(android.appwidget.AppWidgetManager.getInstance(appCtx), appWidgetId, views);
                continue;
            }
            // Each widget gets its own named thread, for example
            // "WeatherSimpleProviderHintBlur-42". This keeps the rendering off the caller's
            // thread.
            HandlerThread ht = new HandlerThread(StringFormatter.concat("WeatherSimpleProviderHintBlur-", appWidgetId));
            ht.start();
            // The float sizes are cut to int, so a saved width of 152.7 reaches the task as 152.
            // The thread itself is handed to the task along with the widget id and the value 14.
            new Handler(ht.getLooper()).post(new WidgetHintTask(
                appCtx, px, py, (int) rw, (int) rh, appWidgetId, ht, 14));
        }
    }

    public static void updateWidget(Context context                                              , AppWidgetManager manager, int appWidgetId, Bundle options) {
        // The views come from buildViews, so they already carry the background and tint. When the
        // gate preference is false they are the gate layout and are pushed unchanged.
        RemoteViews views = buildViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "WeatherSimpleProvider", false)) {
            WidgetCaptureUpdates.update(manager, appWidgetId, views); return;
        }
        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(context);
        // The height threshold (default 145) and width cap (default 200) are stored as default
        // preferences. The same keys are read again in showError and renderWeather.
        int minH = dp.getInt("widget_min_height_threshold", 145);
        int maxW = dp.getInt("widget_max_width_for_scaling", 200);

        // The tap intent is attached before the first push so the Loading state is already
        // tappable.
        setTapIntent(context, views, appWidgetId);
        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The stored location is keyed per widget, for example "location42". A widget with no
        // saved entry uses the helper's default location.
        String defLoc = prefs.getString(StringFormatter.concat("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));


        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, defLoc);

        if (options != null) {
            int w = WidgetSize.width(options);
            int h = WidgetSize.height(options);

            // Handle edge cases for narrow + small height
            int smallerDimension;
            // Worked example with the defaults: for a 180×120 widget, 120 < 145, so the size is
            // min(180, 200) = 180. For a 250×180 widget, 180 ≥ 145, so it is min(250, 180) = 180.
            // A short widget can therefore be sized larger than its height.
            if (h < minH) {
                // Widget is short, so ignore height and use capped width
                smallerDimension = Math.min(w, maxW);
                WidgetHelpers.logDebugIndexed(smallerDimension, "Height too small - using capped width for scaling: ", "WeatherSimpleProvider");
            } else {
                // Use the smaller of width and height
                smallerDimension = Math.min(w, h);
                WidgetHelpers.logDebugIndexed(smallerDimension, "Using standard smaller dimension: ", "WeatherSimpleProvider");
            }

            // The container is forced square at the chosen size. Every child size below scales
            // from this one number.
            float containerH = smallerDimension;
            float containerW = smallerDimension;

            // At 180 dp the icon is 79.2 dp, the text 12.6, the icon bottom margin 46.8 and the
            // condition margin 30.6.
            float iconSize = containerH * 0.44f;
            float tempSize = containerH * 0.07f;

            views.setViewLayoutHeight(R.id.widget_container, containerH, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, containerW, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_BOTTOM, containerH * 0.26f, TypedValue.COMPLEX_UNIT_DIP);

            // Text is drawn into bitmaps instead of set as text, so its size follows the container
            // exactly. "Loading.." stays until one of the render methods replaces it.
            views.setImageViewBitmap(R.id.condition, TextBitmapCreator.createTextBitmap(context, "Loading..", tempSize, 64, 17, false));
            views.setViewLayoutMargin(R.id.condition, RemoteViews.MARGIN_BOTTOM, containerH * 0.17f, TypedValue.COMPLEX_UNIT_DIP);

        }

        // Pushed before the request is queued, so the Loading state appears at once. With null
        // options it is pushed without any sizing.
        WidgetCaptureUpdates.update(manager, appWidgetId, views);

        String cleaned = defLoc;

        Uri.encode(cleaned);

        // The request uses the stored location with the arguments 1 and false. Both callbacks
        // receive the widget, manager, context and location; they differ only in the values 20 and
        // 21.
        String url = WeatherProxy.weatherUrl(defLoc, 1, false);
        WeatherProxy.queue(context).add(
                WeatherProxy.objectRequest(context, 0, url, null,
                        new WeatherWidgetCallback(appWidgetId, 20, manager, context, cleaned),
                        new WeatherWidgetCallback(appWidgetId, 21, manager, context, cleaned)));
    }

    /* ---- Helpers ------------------------------------------------------- */

    /**
     * Build RemoteViews and apply blur + tint; no fetch.
     */
    public static RemoteViews buildViews(int appWidgetId, Context context) {
        // A false or missing preference returns the small gate layout. Its unlicensedLayout view
        // opens LicenseGate.recoveryIntent, and no blur or weather views are prepared.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "WeatherSimpleProvider", false)) {
            RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            v.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return v;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_simple_provider_r);
        try {
            // The blur is loaded per widget id. A null result leaves the layout's own background
            // untouched.
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int overlay   = cfg.getDarkLightColor();
                // A colour of 0 is fully transparent, so the overlay pass is skipped.
                if (overlay != 0) {
                    // A mutable copy is made because Canvas can draw only into a mutable bitmap.
                    // The overlay is then painted onto the copy rather than onto the loaded
                    // bitmap.
                    Bitmap mut = blurred.copy(blurred.getConfig(), true);
                    android.graphics.Canvas ov = new android.graphics.Canvas(mut);
                    android.graphics.Paint pt = new android.graphics.Paint();
                    pt.setColor(overlay);
                    // SRC_ATOP paints the overlay colour only where the bitmap already has pixels
                    // and keeps their alpha, so transparent corners stay transparent.
                    pt.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    ov.drawPaint(pt);
                    blurred = mut;
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                int adj = cfg.getTintColor();
                // The tint goes on the ImageView as a colour filter instead of being baked into
                // the bitmap. A value of 0 leaves no filter.
                if (adj != 0) views.setInt(R.id.background_image, "setColorFilter", adj);
            }
        } catch (Exception e) {
            // Any failure in loading, copying or tinting is logged and swallowed. The widget then
            // keeps its layout background, and the rest of the views are still built.
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "WeatherSimpleProvider", e);
        }
        // The hint text from refreshHintWidgets is hidden and the three weather views are shown.
        // This undoes a previous placeholder state.
        views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.GONE);
        views.setViewVisibility(R.id.weather_icon, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.condition,    android.view.View.VISIBLE);
        // The same tint colour is applied to the icon and both text bitmaps, so they match.
        int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.high_low_temp, android.view.View.VISIBLE);
        views.setInt(R.id.weather_icon,  "setColorFilter", tintColor);
        views.setInt(R.id.condition,     "setColorFilter", tintColor);
        views.setInt(R.id.high_low_temp, "setColorFilter", tintColor);
        return views;
    }

    /**
     * Draws the failure state with the same sizing rule as updateWidget. defLoc is used only for
     * the location-name lookup, and options may be null, in which case the "Error" text is not
     * drawn.
     */
    public static void showError(int appWidgetId,
                                  AppWidgetManager manager,
                                  Context ctx,
                                  Bundle options, String defLoc
    ) {
        RemoteViews views = buildViews(appWidgetId, ctx);
        if (!PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
                "WeatherSimpleProvider", false)) {
            WidgetCaptureUpdates.update(manager, appWidgetId, views); return;
        }
        SharedPreferences errPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        int errMinH = errPrefs.getInt("widget_min_height_threshold", 145);
        int errMaxW = errPrefs.getInt("widget_max_width_for_scaling", 200);

        WeatherIntentHelp.getWeatherLocationName(ctx, appWidgetId, defLoc);
        // The tap intent gives "Tap to retry" its meaning: tapping opens the configure activity,
        // with the weather launch intent attached.
        setTapIntent(ctx, views, appWidgetId);
        if (options != null) {
            int w = WidgetSize.width(options);
            int h = WidgetSize.height(options);

            // Handle edge cases for narrow + small height
            int smallerDimension;
            if (h < errMinH) {
                // Widget is short, so ignore height and use capped width
                smallerDimension = Math.min(w, errMaxW);
                WidgetHelpers.logDebugIndexed(smallerDimension, "Height too small - using capped width for scaling: ", "WeatherSimpleProvider");
            } else {
                // Use the smaller of width and height
                smallerDimension = Math.min(w, h);
                WidgetHelpers.logDebugIndexed(smallerDimension, "Using standard smaller dimension: ", "WeatherSimpleProvider");
            }

            float containerH = smallerDimension;
            float containerW = smallerDimension;

            float iconSize = containerH * 0.44f;
            float tempSize = containerH * 0.07f;

            views.setViewLayoutHeight(R.id.widget_container, containerH, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, containerW, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_BOTTOM, containerH * 0.26f, TypedValue.COMPLEX_UNIT_DIP);

            // "Error" takes the condition slot and "Tap to retry" takes the low/high slot, each at
            // 7% of the container.
            views.setImageViewBitmap(R.id.condition, TextBitmapCreator.createTextBitmap(ctx, "Error", tempSize, 64, 17, false));
            views.setViewLayoutMargin(R.id.condition, RemoteViews.MARGIN_BOTTOM, containerH * 0.17f, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.high_low_temp, TextBitmapCreator.createTextBitmap(ctx, "Tap to retry", tempSize, 64, 18, false));
            views.setViewLayoutMargin(R.id.high_low_temp, RemoteViews.MARGIN_BOTTOM, containerH * 0.06f, TypedValue.COMPLEX_UNIT_DIP);
        }


        // With null options, this push carries the gate check, background, tint and tap intent,
        // but no error text.
        WidgetCaptureUpdates.update(manager, appWidgetId, views);
    }


    public static void renderWeather(Context ctx,
                                      AppWidgetManager manager,
                                      int appWidgetId,
                                      JSONObject json,
                                      Bundle options) {

        // Only JSONException is caught. The exception is logged, and the widget keeps whatever was
        // last pushed, such as "Loading..".
        try {
            RemoteViews views = buildViews(appWidgetId, ctx);

            if (!PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
                    "WeatherSimpleProvider", false)) {
                WidgetCaptureUpdates.update(manager, appWidgetId, views); return;
            }

            SharedPreferences renderPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            int renderMinH = renderPrefs.getInt("widget_min_height_threshold", 145);
            int renderMaxW = renderPrefs.getInt("widget_max_width_for_scaling", 200);

            /* -------------------- 1️⃣ Parse JSON -------------------- */
            JSONObject locationObj = json.getJSONObject("location");
            JSONObject currentObj  = json.getJSONObject("current");
            JSONObject condObj     = currentObj.getJSONObject("condition");

            JSONArray forecastDays = json.getJSONObject("forecast").getJSONArray("forecastday");
            JSONObject todayObj     = forecastDays.getJSONObject(0).getJSONObject("day");

            WeatherIntentHelp.getWeatherLocationName(ctx, appWidgetId, locationObj);
            String condition = condObj.getString("text");      // "Partly cloudy"

            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(ctx)
                    .getBoolean("show_temp_fahrenheit", false);
            double rawCurrentC = currentObj.getDouble("temp_c");
            // Math.round rounds halves up, so 21.5 °C shows as 22 and -0.5 °C shows as 0. The
            // Fahrenheit branch rounds after conversion, never before.
            int currentTemp = useFahrenheit
                    ? (int) Math.round(WidgetHelpers.scaleAndOffset(rawCurrentC, 9.0, 5.0, 32.0)) // C to F
                    : (int) Math.round(rawCurrentC);

            // Only the value 1 counts as day. Any other value, including 2, picks the night icon.
            int isDay      = currentObj.getInt("is_day");      // 1 = day

            /* -------------------- 2️⃣ Decide condition icon -------------------- */
            int iconRes;

            // Icon groups differ from conditionLabel. For example "light sleet" gets the snow icon
            // but the label "light Sleet", and "blizzard" gets the snow-shower icon.
            switch (condition.toLowerCase(Locale.ROOT)) {
                case "sunny":
                case "clear":
                    iconRes = (isDay == 1) ? R.drawable.sunny1 : R.drawable.sunny_night;
                    break;

                case "partly cloudy":
                    iconRes = (isDay == 1) ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
                    break;

                case "freezing fog":
                case "fog":
                case "mist":
                    iconRes = (isDay == 1) ? R.drawable.mist_only_day : R.drawable.mist_only_night;
                    break;

                case "cloudy":
                case "overcast":
                    iconRes = (isDay == 1) ? R.drawable.cloudy_day : R.drawable.cloudy_night;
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
                case "moderate or heavy sleet showers":
                case "light sleet showers":
                case "blizzard":
                case "ice pellets":
                case "light snow showers":
                case "moderate or heavy snow showers":
                case "light showers of ice pellets":
                    iconRes = (isDay == 1) ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
                    break;

                case "patchy heavy snow":
                case "blowing snow":
                case "patchy light snow":
                case "light snow":
                case "heavy snow":
                case "moderate snow":
                case "patchy moderate snow":
                case "moderate or heavy sleet":
                case "light sleet":
                case "patchy snow possible":
                    iconRes = (isDay == 1) ? R.drawable.snow_day : R.drawable.snow_night;
                    break;

                case "moderate or heavy rain shower":
                case "torrential rain shower":
                case "heavy rain":
                case "moderate rain at times":
                case "moderate rain":
                case "heavy rain at times":
                case "patchy rain possible":
                case "patchy light rain":
                case "light drizzle":
                case "patchy light drizzle":
                case "light rain":
                case "light rain shower":
                    iconRes = (isDay == 1) ? R.drawable.rain_day : R.drawable.rain_night;
                    break;

                case "moderate or heavy freezing rain":
                case "patchy freezing drizzle possible":
                case "light freezing rain":
                case "freezing drizzle":
                case "heavy freezing drizzle":
                    iconRes = (isDay == 1) ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
                    break;

                case "patchy sleet possible":
                    // Sleet maps to the snow icon
                    iconRes = (isDay == 1) ? R.drawable.snow_day : R.drawable.snow_night;
                    break;

                default:
                    // An unlisted condition shows a partly cloudy icon by day but the clear-night
                    // icon at night.
                    iconRes = (isDay == 1) ? R.drawable.partly_cloudy_day1 : R.drawable.sunny_night;  // fallback
            }


            // The icon is set even when options are null. The temperature and condition text are
            // drawn only inside the sized block below.
            views.setImageViewResource(R.id.weather_icon, iconRes);

            /* -------------------- 3️⃣ Low / High -------------------- */
            double rawMaxC = todayObj.getDouble("maxtemp_c");
            double rawMinC = todayObj.getDouble("mintemp_c");

            int maxDisplay;
            int minDisplay;

            if (useFahrenheit) {
                // Convert from Celsius to Fahrenheit
                maxDisplay = (int) Math.round(WidgetHelpers.scaleAndOffset(rawMaxC, 9.0, 5.0, 32.0));
                minDisplay = (int) Math.round(WidgetHelpers.scaleAndOffset(rawMinC, 9.0, 5.0, 32.0));
            } else {
                // Stay in Celsius
                maxDisplay = (int) Math.round(rawMaxC);
                minDisplay = (int) Math.round(rawMinC);
            }

            if (options != null) {
                int w = WidgetSize.width(options);
                int h = WidgetSize.height(options);

                // Handle edge cases for narrow + small height
                int smallerDimension;
                // The same rule as updateWidget and showError applies. A 300×100 widget with the
                // defaults gives min(300, 200) = 200.
                if (h < renderMinH) {
                    // Widget is short, so ignore height and use capped width
                    smallerDimension = Math.min(w, renderMaxW);
                    Log.d("WeatherSimpleProvider", "Height too small - using capped width for scaling: " + smallerDimension);
                } else {
                    // Use the smaller of width and height
                    smallerDimension = Math.min(w, h);
                    Log.d("WeatherSimpleProvider", "Using standard smaller dimension: " + smallerDimension);
                }

                float containerH = smallerDimension;
                float containerW = smallerDimension;

                float iconSize = containerH * 0.44f;
                float tempSize = containerH * 0.07f;
                // The low/high line is slightly smaller than the main line: at 200 dp it is 13.0
                // dp against 14.0.
                float textSize = containerH * 0.065f;

                views.setViewLayoutHeight(R.id.widget_container, containerH, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, containerW, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_BOTTOM, containerH * 0.26f, TypedValue.COMPLEX_UNIT_DIP);

                // The raw condition text goes through conditionLabel. For example "Patchy light
                // rain with thunder" becomes "Rain Thunder".
                String label = conditionLabel(ctx, condition);

                // For example 22 with "Partly Cloudy" gives "22° PARTLY CLOUDY". The number uses
                // the device locale, while the label is upper-cased after mapping.
                views.setImageViewBitmap((R.id.condition),
                        TextBitmapCreator.createTextBitmap(ctx, String.format(Locale.getDefault(), "%d°", currentTemp)+" "+label.toUpperCase(), tempSize, 64, 17, false));
                views.setViewLayoutMargin(R.id.condition, RemoteViews.MARGIN_BOTTOM, containerH * 0.17f, TypedValue.COMPLEX_UNIT_DIP);

                // With a low of 12 and a high of 24 this gives "LOW 12°  HIGH 24°", with two
                // spaces between the parts.
                String weatherInfoText = "LOW " + String.format(Locale.getDefault(), "%d°", minDisplay) +
                        "  HIGH " + String.format(Locale.getDefault(), "%d°", maxDisplay);
                views.setImageViewBitmap(R.id.high_low_temp,
                        TextBitmapCreator.createTextBitmap(ctx, weatherInfoText.toUpperCase(), textSize, 67, 18, false));
                views.setViewLayoutMargin(R.id.high_low_temp, RemoteViews.MARGIN_BOTTOM, containerH * 0.06f, TypedValue.COMPLEX_UNIT_DIP);
            }
            // The tap intent is attached only after parsing succeeds. A parse failure leaves the
            // previous views and their intent in place.
            setTapIntent(ctx, views, appWidgetId);
            WidgetCaptureUpdates.update(manager, appWidgetId, views);

        } catch (JSONException e) {
            Log.e("WeatherSimpleProvider", "Error parsing weather data", e);
        }
    }

}
