/*
 * Renders a home-screen widget that shows the moonrise time inside an oval over a blurred, tinted
 * copy of the wallpaper. A default-preferences flag stored under the class name gates everything:
 * when it is false, every render path shows only the unlicensed layout with a recovery tap target.
 * When it is true, updateWidget builds the base views through buildWidgetViews, sizes them from
 * the widget's height, shows a "loading" label and queues an astronomy request. bindAstronomyData
 * and showErrorState redraw the same layout with the moonrise time or an "error" label. onUpdate
 * schedules a repeating 30-minute alarm that broadcasts MOON_WIDGET_UPDATE back to onReceive, and
 * onDeleted cancels it once no instances remain.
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
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetUpdateCallback;

public class MoonriseOvalR extends AppWidgetProvider {

    /**
     * Passed as the last argument to WidgetHelper.applyTextColor when the moon views are coloured.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Converts a 12-hour English time such as "7:05 PM" to "19:05" when use24HourFormat is set, or
     * to "7:05" otherwise. In the 12-hour case the AM/PM marker is dropped, so morning and evening
     * times look alike. Null or "--" returns "--" without parsing.
     */
    public static String formatTime(String time, boolean use24HourFormat) {
        if (time == null || "--".equals(time)) {
            return "--";
        }

        try {
            // Formatters are built per call because SimpleDateFormat keeps mutable state, so
            // concurrent calls never share one. Parsing and formatting both use the default time
            // zone, so the hour is not shifted.
            SimpleDateFormat input = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            Date date = input.parse(time);
            SimpleDateFormat output = use24HourFormat
                    ? new SimpleDateFormat("H:mm", Locale.ENGLISH)
                    : new SimpleDateFormat("h:mm", Locale.ENGLISH);
            return output.format(date);
        } catch (Exception e) {
            Log.e("MoonriseOvalR", "Error formatting time: " + time, e);
            // If parsing fails, the raw string is returned with any AM/PM marker and the
            // whitespace before it removed, case-insensitively. For example, "7.05 pm" becomes
            // "7.05".
            return time.replaceAll("(?i)\\s*(AM|PM)", "").trim();
        }
    }

    /**
     * Redraws every instance of this widget from its saved capture geometry. It is static so that
     * code outside the provider can call it without a widget broadcast.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(widgetManager, context, MoonriseOvalR.class);
        // A null id array means there is nothing to refresh.
        if (widgetIds == null) {
            return;
        }
        for (int widgetId : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            // The application context is handed to the background work because it outlives the
            // caller's context.
            Context appCtx = context.getApplicationContext();
            // Background work starts only when x and y are non-negative and width and height are
            // positive. Any other combination replaces the moon views with the hint text.
            if (x >= 0 && y >= 0 && width > 0 && height > 0) {
                // Each widget gets its own HandlerThread whose name includes the widget id. The
                // thread is passed to WidgetHintUpdater4 together with the geometry, the id and
                // 26, after the float sizes are truncated to int.
                HandlerThread ht = new HandlerThread(
                        StringFormatter.concat("MoonriseOvalRHintBlur-", widgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater4(
                        appCtx, x, y, (int) width, (int) height, widgetId, ht,
                        26));
            } else {
                // Placeholder path: the moon icon, time and label are hidden and only the hint
                // text is shown.
                RemoteViews rv = new RemoteViews(
                        appCtx.getPackageName(),
                        R.layout.moonrise_oval_r);
                rv.setViewVisibility(R.id.moonrise_icon, View.GONE);
                rv.setViewVisibility(R.id.moon_time1, View.GONE);
                rv.setViewVisibility(R.id.moon_text, View.GONE);
                rv.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                // The tap target is still attached, so the placeholder can open the configuration
                // screen.
                setTapIntent(appCtx, rv, widgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx),
                        widgetId, rv);
            }
        }
    }

    /**
     * Returns the base views that every render path starts from. If the gate flag is false, it
     * returns the unlicensed layout with its recovery intent. Otherwise it returns the moonrise
     * layout with the blurred background, the text colour applied and the hint hidden.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("MoonriseOvalR", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.moonrise_oval_r);
        // Apply blur background
        try {
            // A null bitmap leaves the layout's own background untouched, and the rest of the
            // method still runs.
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int overlay = cfg.getDarkLightColor();
                // A transparent overlay skips the paint step. Otherwise the bitmap is copied as
                // mutable because Canvas needs a mutable bitmap. SRC_ATOP then tints only the
                // pixels that are already opaque, which keeps any transparent edges of the blur.
                if (overlay != Color.TRANSPARENT) {
                    blurred = blurred.copy(blurred.getConfig(), true);
                    Canvas c = new Canvas(blurred);
                    Paint p = new Paint();
                    p.setColor(overlay);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                // The tint is a second colour layer, applied as a colour filter on the ImageView
                // rather than painted into the bitmap.
                int tint = cfg.getTintColor();
                if (tint != Color.TRANSPARENT)
                    views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        } catch (Exception e) {
            WidgetHelper.appendMessageAndLog(e, new StringBuilder("applyBlur failed: "), "MoonriseOvalR", e);
        }
        // Undoes the placeholder state that refreshAllWidgets may have pushed, hiding the hint and
        // showing the moon views.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.moonrise_icon, View.VISIBLE);
        views.setViewVisibility(R.id.moon_time1, View.VISIBLE);
        // Apply text color to moon widget elements
        int textColor = WidgetHelper.applyTextColor(context, views, R.id.moon_text, DEFAULT_VALUE);
        views.setInt(R.id.moonrise_icon, "setColorFilter", textColor);
        views.setInt(R.id.moon_time1, "setColorFilter", textColor);
        views.setInt(R.id.moon_text, "setColorFilter", textColor);
        return views;
    }

    /**
     * A tap on the container opens WidgetConfigureActivity in reconfigure mode. The weather-app
     * intent and its label travel as extras, so the activity receives the single-tap action rather
     * than the launcher opening it directly.
     */
    public static void setTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, MoonriseOvalR.class);
        Intent configIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", weatherIntent);
        configIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is required because the activity is started from outside any activity task.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.widget_container,
                WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    /**
     * Full refresh for one widget. It pushes a sized "loading" state first, then queues the
     * astronomy request for the widget's saved location.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MoonriseOvalR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // This reads the same key the early return just checked, so showFrame is true here unless
        // the preference changes in between.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showFrame = prefs.getBoolean("MoonriseOvalR", false);
        context.getSharedPreferences("MoonWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget under "location" plus the widget id, for example
        // "location42". A widget with no saved location falls back to the helper's default
        // location.
        String location = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE).getString("location" + appWidgetId, WeatherIntentHelp.getDefaultWeatherLocation(context));

        if (showFrame) {
            int widthDp = options != null ? WidgetSize.width(options) : 0;
            int heightDp = options != null ? WidgetSize.height(options) : 0;
            // The height comes from WidgetSize.height with 200 as the second argument. It is
            // capped by pref_oval_max_height, which defaults to 72. For example, 110 becomes 72
            // and 60 stays 60, and the result is used as dip.
            int heightPx = WidgetSize.height(options, 200);
            int maxPx = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxPx));
            float actualHeight = heightPx > maxPx ? maxPx : heightPx;
            views.setViewLayoutHeight(R.id.widget_container, actualHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Every dimension scales with actualHeight. At 72: loading text 18.72, time bottom
            // margin 15.84, label top margin 23.76, both start margins 51.84, label text 12.456,
            // and icon 158.4 wide by 72 high. These RemoteViews layout setters need API 31.
            Bitmap loadingBitmap = TextBitmapCreator.createTextBitmap(context, "loading", 0.26f * actualHeight, 64, 17, false);
            views.setImageViewBitmap(R.id.moon_time1, loadingBitmap);
            views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_BOTTOM, 0.22f  * actualHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_TOP, 0.33f * actualHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_START, 0.72f * actualHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_START, 0.72f * actualHeight, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap moonBitmap = TextBitmapCreator.createTextBitmap(context, "Moonrise", 0.173f * actualHeight, 64, 18, false);
            views.setImageViewBitmap(R.id.moon_text, moonBitmap);
            views.setViewLayoutWidth(R.id.moonrise_icon, 2.2f * actualHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.moonrise_icon, actualHeight, TypedValue.COMPLEX_UNIT_DIP);
        }

        setTapIntent(context, views, appWidgetId);
        // The loading state is pushed before the request is queued, so it stays visible while the
        // request is pending.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        if (showFrame) {
            String encodedLocation = Uri.encode(location);
            // The URL is built from the raw location string.
            String url = WeatherProxy.astronomyUrl(location);

            // Two WidgetUpdateCallback instances share the widget id, manager, context and
            // location and differ only by 18 and 19. They are passed as the request's listeners,
            // and this method returns once the request is added to the queue.
            WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, url, null, new WidgetUpdateCallback(appWidgetId, 18, appWidgetManager, context, location),
                    new WidgetUpdateCallback(appWidgetId, 19, appWidgetManager, context, location)));
        }
    }

    /**
     * Redraws the same sized layout with "error" in place of the time and makes the moon-phase
     * icon visible. It sends no network request, so it cannot loop back into another fetch.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MoonriseOvalR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showFrame2 = sharedPref.getBoolean("MoonriseOvalR", false);

        if (showFrame2) {
            int widthDp = options != null ? WidgetSize.width(options) : 0;
            int heightDp = options != null ? WidgetSize.height(options) : 0;
            int heightPx = WidgetSize.height(options, 200);
            int maxPx = sharedPref.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxPx));
            float actualHeight = heightPx > maxPx ? maxPx : heightPx;
            views.setViewLayoutHeight(R.id.widget_container, actualHeight, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap loadingBitmap = TextBitmapCreator.createTextBitmap(context, "error", 0.26f * actualHeight, 64, 17, false);
            views.setImageViewBitmap(R.id.moon_time1, loadingBitmap);
            views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_BOTTOM, 0.22f  * actualHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_TOP, 0.33f * actualHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_START, 0.72f * actualHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_START, 0.72f * actualHeight, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap moonBitmap = TextBitmapCreator.createTextBitmap(context, "Moonrise", 0.173f * actualHeight, 64, 18, false);
            views.setImageViewBitmap(R.id.moon_text, moonBitmap);
            views.setViewLayoutWidth(R.id.moonrise_icon, 2.2f * actualHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.moonrise_icon, actualHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);
        }

        setTapIntent(context, views, appWidgetId);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Reads astronomy.astro from the response. getJSONObject and getString throw if astronomy,
     * astro or moon_phase is missing, and that sends the widget to showErrorState.
     */
    public static void bindAstronomyData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {
        try {
            RemoteViews views = buildWidgetViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MoonriseOvalR", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean showFrame = prefs.getBoolean("MoonriseOvalR", false);

            JSONObject astronomy = response.getJSONObject("astronomy");
            JSONObject moon = astronomy.getJSONObject("astro");

            String moonPhase = moon.getString("moon_phase");
            // opt returns null for a missing key. The value passes through
            // WeatherAstronomyPolicy.eventTime and then formatTime, which shows null as "--".
            String moonrise = WeatherAstronomyPolicy.eventTime(moon.opt("moonrise"));
            String moonset = WeatherAstronomyPolicy.eventTime(moon.opt("moonset"));

            // enable_24_hour_clock decides whether the moonrise time is shown as "19:05" or
            // "7:05".
            boolean is24Hour = prefs.getBoolean("enable_24_hour_clock", false);
            moonrise = formatTime(moonrise, is24Hour);
            moonset = formatTime(moonset, is24Hour);

            if (showFrame) {
                int widthDp = options != null ? WidgetSize.width(options) : 0;
                int heightDp = options != null ? WidgetSize.height(options) : 0;
                int heightPx = WidgetSize.height(options, 200);
                int maxPx = prefs.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(maxPx));
                float actualHeight = heightPx > maxPx ? maxPx : heightPx;
                views.setViewLayoutHeight(R.id.widget_container, actualHeight, TypedValue.COMPLEX_UNIT_DIP);

                // The moonrise time uses 0.28 of the height, slightly larger than the 0.26 used by
                // the loading and error labels. At 72 that is 20.16.
                Bitmap loadingBitmap = TextBitmapCreator.createTextBitmap(context, moonrise, 0.28f * actualHeight, 64, 17, false);
                views.setImageViewBitmap(R.id.moon_time1, loadingBitmap);
                views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_BOTTOM, 0.22f  * actualHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_TOP, 0.33f * actualHeight, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_START, 0.72f * actualHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_START, 0.72f * actualHeight, TypedValue.COMPLEX_UNIT_DIP);

                Bitmap moonBitmap = TextBitmapCreator.createTextBitmap(context, "Moonrise", 0.173f * actualHeight, 64, 18, false);
                views.setImageViewBitmap(R.id.moon_text, moonBitmap);
                views.setViewLayoutWidth(R.id.moonrise_icon, 2.2f * actualHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.moonrise_icon, actualHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);
            }

            setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (JSONException e) {
            Log.e("MoonriseOvalR", "Error parsing moon data", e);
            showErrorState(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * A resize schedules WidgetConfigureActivity's resize work and then re-renders with the new
     * options, so the capped height and every proportional margin are recomputed. The new size is
     * logged last.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);
        WidgetHelper.appendAndLog(MiscUtils.startSizeMessage(appWidgetId, width, "Widget resized: ID=", ", Width=", ", Height="), height, "MoonriseOvalR");
    }

    /**
     * Per-widget cleanup runs first. The shared alarm is cancelled only when no instance of this
     * provider remains.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MoonriseOvalR.class);
        if (remainingWidgetIds.length == 0) {
            // This intent and PendingIntent are built the same way as in onUpdate (same action,
            // request code 0 and flags), so cancel matches the scheduled alarm.
            Intent intent = StringFormatter.createActionIntent(context, MoonriseOvalR.class, "com.renroza.liquidglass.widgets.MOON_WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * The service is started before any widget is rendered. Then every requested id is refreshed
     * with its current options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MoonriseOvalR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        AlarmManager alarmManagerLocal = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.createActionIntent(context, MoonriseOvalR.class, "com.renroza.liquidglass.widgets.MOON_WIDGET_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // ELAPSED_REALTIME fires 30 minutes (1,800,000 ms) after now and repeats at that interval
        // without waking the device. Rescheduling with a matching PendingIntent replaces the
        // earlier alarm instead of adding a second one.
        alarmManagerLocal.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 30 * 60 * 1000,
                30 * 60 * 1000,
                pendingIntent);

    }

    /**
     * super.onReceive first dispatches the standard widget actions to onUpdate, onDeleted and
     * onAppWidgetOptionsChanged. The code below handles only this widget's own actions.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // An update broadcast that carries ids needs no extra work and reaches the switch without
        // matching a case. A null action returns early because switching on a null string would
        // throw.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) {
            // Already handled in onUpdate
        } else if (intent.getAction() == null) return;
        switch (intent.getAction()) {
            // Refreshes only the ids carried in the broadcast. Nothing happens if the extra is
            // missing or empty.
            case "com.example.moonwidget.LOCATION_UPDATED": {
                appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                }
                break;
            }
            // Sent by the repeating alarm; refreshes every current instance, each with its own
            // options.
            case "com.renroza.liquidglass.widgets.MOON_WIDGET_UPDATE": {
                AppWidgetManager appWidgetManagerLocal = AppWidgetManager.getInstance(context);
                int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManagerLocal, context, MoonriseOvalR.class);
                for (int widgetId : widgetIds) {
                    Bundle options = appWidgetManagerLocal.getAppWidgetOptions(widgetId);
                    updateWidget(context, appWidgetManagerLocal, widgetId, options);
                }
                break;
            }
        }
    }

}
