/*
 * Renders a home-screen widget that shows today's sunrise and sunset for a saved location, a
 * day-period label and a stepped sun-progress image. updateWidget draws a loading state and queues
 * a weather request. applySunTimes reads a forecast JSON object, caches sunrise, sunset and
 * timezone per widget id in the "WeatherWidgetPrefs" file, and falls back to showErrorState on a
 * JSON error. All three paths start from createWidgetViews, scale text and margins from one size
 * taken from the widget options, bind the same tap intent, and work out the day period and
 * progress from those cached values. onUpdate renders each widget and arms an hourly alarm; that
 * broadcast and location-update broadcasts reach onReceive and re-run updateWidget, and onDeleted
 * cancels the alarm once no widget of this provider remains.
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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogUtils;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater;
import unnamed.WidgetUpdateCallback;
import unnamed.WidgetUtils;

public class SunTimesProvider2 extends AppWidgetProvider {

    private static final String TAG = "SunTimesProvider2";
    /**
     * Action of the alarm broadcast that onUpdate arms and onDeleted cancels; onReceive matches it
     * to refresh every widget of this provider.
     */
    private static final String ACTION_SUNTIMES_WIDGET_UPDATE = "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE";

    // Sun progress bar frames (step 1..17), from sunrise to sunset.
    public static final int[] SUN_PROGRESS_FRAMES = {
            R.drawable.sun_time_pro_1,  R.drawable.sun_time_pro_2,  R.drawable.sun_time_pro_3,
            R.drawable.sun_time_pro_4,  R.drawable.sun_time_pro_5,  R.drawable.sun_time_pro_6,
            R.drawable.sun_time_pro_7,  R.drawable.sun_time_pro_8,  R.drawable.sun_time_pro_9,
            R.drawable.sun_time_pro_10, R.drawable.sun_time_pro_11, R.drawable.sun_time_pro_12,
            R.drawable.sun_time_pro_13, R.drawable.sun_time_pro_14, R.drawable.sun_time_pro_15,
            R.drawable.sun_time_pro_16, R.drawable.sun_time_pro_17
    };

    /** Sets the day-period label (Morning / Afternoon / Evening / Night) from the location's local
     * time, using sunrise/sunset when known and fixed clock hours otherwise. */
    public static void applyDayPeriod(Context context, RemoteViews views, int smallerDimension,
                                      int minutes, int sunriseMinutes, int sunsetMinutes) {
        // Every minute value here counts from local midnight (0..1439). A negative sunrise or
        // sunset means the time is unknown, since parseMinutes returns -1 when it fails.
        String dayPeriod;
        String LABEL_MORNING = "Morning";
        String LABEL_AFTER_NOON = "Afternoon";
        String LABEL_EVENING = "Evening";
        String LABEL_NIGHT = "Night";
        // The sun-based rules apply only when both times are known and sunset comes after sunrise;
        // otherwise the clock-hour table below is used. Example: sunrise 360 (6:00) and sunset
        // 1080 (18:00) give dayLength 720, afternoonThreshold 360 + 360 = 720 (12:00) and
        // eveningThreshold 1080 - round(108) = 972 (16:12).
        if (sunriseMinutes >= 0 && sunsetMinutes >= 0 && sunsetMinutes > sunriseMinutes) {
            int dayLength = sunsetMinutes - sunriseMinutes;
            int afternoonThreshold = sunriseMinutes + dayLength / 2;
            // Evening begins 15% of day length before sunset.
            int eveningThreshold = sunsetMinutes - Math.round(dayLength * 0.15f);
            // Night starts 45 minutes after sunset and lasts until 45 minutes before sunrise.
            if (minutes < sunriseMinutes - 45 || minutes >= sunsetMinutes + 45) {
                // Night is tested first, so the 45-minute margins take precedence over the
                // thresholds. With the example above, Night covers minutes below 315 (5:15) and
                // from 1125 (18:45) on. So 330 (5:30) still reads Morning although the sun is not
                // up yet, and 1100 (18:20) reads Evening.
                dayPeriod = LABEL_NIGHT;
            } else if (minutes < afternoonThreshold) {
                dayPeriod = LABEL_MORNING;
            } else if (minutes < eveningThreshold) {
                dayPeriod = LABEL_AFTER_NOON;
            } else {
                dayPeriod = LABEL_EVENING;
            }
        } else {
            // Fallback by whole hour: 0–4 Night, 5–11 Morning, 12–16 Afternoon, 17–20 Evening,
            // 21–23 Night. For example, 1020 minutes gives hour 17 and therefore Evening.
            int hour = minutes / 60;
            if (hour < 5) {
                dayPeriod = LABEL_NIGHT;
            } else if (hour < 12) {
                dayPeriod = LABEL_MORNING;
            } else if (hour < 17) {
                dayPeriod = LABEL_AFTER_NOON;
            } else if (hour < 21) {
                dayPeriod = LABEL_EVENING;
            } else {
                dayPeriod = LABEL_NIGHT;
            }
        }
        // This debug log of the inputs and the chosen period has no effect on the views.
        StringBuilder builder = new StringBuilder("Day period at location time ");
        builder.append(minutes / 60);
        builder.append(":");
        LogUtils.appendAll(builder, minutes % 60, " (sunrise ", sunriseMinutes, ", sunset ");
        Log.d(TAG, builder.append(sunsetMinutes).append(") -> ").append(dayPeriod).toString());
        // The label is drawn as a bitmap, upper-cased with an English locale so the text does not
        // depend on the device locale. Its text size is 6.3% of smallerDimension, for example 12.6
        // for a dimension of 200.
        Bitmap label = TextBitmapCreator.createTextBitmap(context,
                dayPeriod.toUpperCase(Locale.ENGLISH), smallerDimension * 0.063f,
                64, 17, false);
        views.setImageViewBitmap(R.id.day_period_text, label);
        // The label sits 8% of the dimension from the top.
        views.setViewLayoutMargin(R.id.day_period_text, RemoteViews.MARGIN_TOP, smallerDimension * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
    }

    /** Shows the sun progress frame for where "now" is between sunrise and sunset in the
     * location's local time. Hidden before sunrise and after sunset. */
    public static void updateSunProgress(RemoteViews views, int minutes,
                                         int sunriseMinutes, int sunsetMinutes) {
        // Unknown or inverted times return before any visibility change, so the view keeps the
        // visibility the layout gives it.
        if (sunriseMinutes < 0 || sunsetMinutes < 0 || sunsetMinutes <= sunriseMinutes) return;
        // Both ends are inclusive: at minute 1080 with sunset 1080 the progress is 1.0 and the
        // last frame is shown.
        if (minutes < sunriseMinutes || minutes > sunsetMinutes) {
            views.setViewVisibility(R.id.sun_progress, View.GONE);
            return;
        }
        views.setViewVisibility(R.id.sun_progress, View.VISIBLE);
        // Progress through the day: 0.0 (sunrise) to 1.0 (sunset).
        float progress = (float) (minutes - sunriseMinutes) / (sunsetMinutes - sunriseMinutes);
        // The clamp keeps the frame index within 0..16, matching the 17 entries of
        // SUN_PROGRESS_FRAMES.
        progress = Math.max(0f, Math.min(1f, progress));
        // Progress is mapped onto the frames by rounding. Sunrise 360, sunset 1080 and now 720
        // give progress 0.5, then 0.5 × 16 = 8, which is index 8 (sun_time_pro_9) and is logged as
        // step 9.
        int frame = Math.round(progress * (SUN_PROGRESS_FRAMES.length - 1));
        views.setImageViewResource(R.id.sun_progress, SUN_PROGRESS_FRAMES[frame]);
        Log.d(TAG, "Sun progress: " + progress + " -> step " + (frame + 1));
    }

    /**
     * Converts an API time such as "06:45 PM" to "18:45" in 24-hour mode, or to "6:45 PM"
     * otherwise. A null input gives an empty string.
     */
    public static String formatTime(String timeStr, boolean use24Hour) {
        if (timeStr == null) {
            return "";
        }

        try {
            // The input must carry an AM/PM marker. A string such as "18:45" makes parse throw,
            // and the catch block below handles it.
            SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date date = inputFormat.parse(timeStr);

            if (use24Hour) {
                SimpleDateFormat outputFormat = new SimpleDateFormat("H:mm", Locale.ENGLISH);
                return outputFormat.format(date);
            }

            // The 12-hour output drops the leading zero of the hour and keeps the marker.
            SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            return outputFormat.format(date);
        } catch (Exception e) {
            Log.e(TAG, "Error formatting time: " + timeStr, e);
            // The fallback returns the raw text with any AM/PM marker and the whitespace before it
            // removed, then trims it. For example, "18:45" comes back unchanged.
            return timeStr.replaceAll("(?i)\\s*(AM|PM)", "").trim();
        }
    }

    /** Minutes since midnight in the location's local time, read from the time part of the
     * location's localtime ("date time"); falls back to the given timezone, or to device time
     * when the timezone is missing or unknown. */
    public static int getLocalMinutes(String localtime, String timeZoneId) {
        // The preferred source is the text after the first space of localtime, which is already
        // the location's wall-clock time. A time part of "14:07" gives 847. If that part does not
        // parse (-1), the timezone path below is used.
        if (localtime != null && localtime.contains(" ")) {
            int minutes = parseMinutes(localtime.substring(localtime.indexOf(' ') + 1));
            if (minutes >= 0) return minutes;
        }
        Calendar cal;
        // TimeZone.getTimeZone returns GMT for an ID it does not know. An ID that comes back
        // different, ignoring case, is therefore treated as unknown, and device time is used
        // instead.
        if (timeZoneId != null && !timeZoneId.trim().isEmpty()) {
            TimeZone tz = TimeZone.getTimeZone(timeZoneId.trim());
            if (!tz.getID().equalsIgnoreCase(timeZoneId.trim())) {
                Log.w(TAG, "Unknown timezone: " + timeZoneId + " - using device time");
                cal = Calendar.getInstance();
            } else {
                cal = Calendar.getInstance(tz);
            }
        } else {
            cal = Calendar.getInstance();
        }
        // The result is always 0..1439. For example, 14:07 gives 14 × 60 + 7 = 847.
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    /**
     * Builds the base view set for one widget: the blurred wallpaper background with an optional
     * overlay and tint, plus one colour filter shared by all text and icon images.
     */
    public static RemoteViews createWidgetViews(int appWidgetId, Context context) {
        // When the "SunTimesProvider2" flag in the default preferences is false or absent, a
        // different layout is returned, whose unlicensedLayout opens the intent from
        // LicenseGate.recoveryIntent. Every caller in this class checks the same flag again and
        // pushes this view set without adding the sun content.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("SunTimesProvider2", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        // The later steps only record property changes on this object. They take effect when a
        // caller pushes the views to the widget.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sun_times_provider2);

        // Apply the blurred wallpaper background and its tint, when a blurred bitmap is available.
        try {
            // A null bitmap skips the background step entirely, leaving background_image as the
            // layout defines it.
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int max = cfg.getDarkLightColor();
                // A colour of 0 is fully transparent black, so it is treated as "no overlay".
                if (max != 0) {
                    // Drawing through a Canvas needs a mutable bitmap, so the overlay is painted
                    // on a mutable copy instead of the loaded bitmap.
                    Bitmap copy = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas = new Canvas(copy);
                    Paint paint = new Paint();
                    paint.setColor(max);
                    // SRC_ATOP paints the colour only where the bitmap already has pixels and
                    // keeps the bitmap's own alpha. Transparent areas stay transparent, while a
                    // translucent colour blends over the blur.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurred = copy;
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                int tint = cfg.getTintColor();
                // As with the overlay colour, a tint of 0 skips the colour filter.
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
        } catch (Exception e) {
            // A failure while loading or tinting is only logged, and the views are still returned.
            // The background may then be missing or only partly applied.
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), TAG, e);
        }

        // One tint for all text/icons, taken from the one applied to the day period view.
        int textColor = WidgetHelper.setTintColorOnView(context, views, R.id.day_period_text, "setColorFilter");
        // The six views below all get the colour returned for day_period_text. A new themed image
        // view in this layout needs its own line here to match.
        views.setInt(R.id.sunrise_text, "setColorFilter", textColor);
        views.setInt(R.id.sunset_text, "setColorFilter", textColor);
        views.setInt(R.id.sunrise_time1, "setColorFilter", textColor);
        views.setInt(R.id.sunset_time1, "setColorFilter", textColor);
        views.setInt(R.id.center_line, "setColorFilter", textColor);
        views.setInt(R.id.sun_progress, "setColorFilter", textColor);
        return views;
    }

    /**
     * Returns minutes since midnight (0..1439), or -1 when the text is null, blank or unparseable.
     * Every caller in this class treats a negative result as unknown.
     */
    public static int parseMinutes(String timeStr) {
        if (timeStr == null || timeStr.trim().isEmpty()) {
            return -1;
        }
        try {
            String trimmed = timeStr.trim();
            // The pattern depends on whether AM or PM appears anywhere in the upper-cased text.
            // "06:45 PM" uses hh:mm a and gives 18 × 60 + 45 = 1125; "18:45" uses HH:mm and gives
            // the same 1125.
            SimpleDateFormat format = new SimpleDateFormat(
                    trimmed.toUpperCase(Locale.ENGLISH).matches(".*[AP]M.*")
                            ? "hh:mm a" : "HH:mm", Locale.ENGLISH);
            Date date = format.parse(trimmed);
            // Parsing and reading both use the default timezone, so the hour and minute come back
            // as written whatever the device zone is.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing time: " + timeStr, e);
            return -1;
        }
    }

    /** Sets the widget's tap behaviour, shared by all sun states (sun-path/loading/error/hint), so
     * tapping the widget opens the weather app in every case. */
    public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
        // The tap does not start the weather intent directly. It opens WidgetConfigureActivity for
        // this widget with "reconfigure" set, and passes the weather intent and a label as extras
        // for that activity.
        Intent singleTapIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, SunTimesProvider2.class);
        Intent intent = WidgetUtils.intentWithId(appWidgetId, context, WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", singleTapIntent);
        intent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP reuses
        // an instance already on the stack instead of adding another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a
        // changed weather intent takes effect on the next bind.
        views.setOnClickPendingIntent(R.id.widget_container,
                WidgetTapIntents.getActivity(context, appWidgetId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    /** Renders the mobile-data hint state for every widget of this provider. With a saved position
     * and size, the background is rendered on a dedicated HandlerThread per widget; otherwise the
     * sun views are hidden and only the hint text is shown. */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProvider2.class);
        // A null id array ends the method with nothing rendered.
        if (widgetIds == null) return;
        for (int appWidgetId : widgetIds) {
            int posX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int posY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float widthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float heightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            // Both branches use the application context, because the background branch keeps
            // working on another thread after this method returns.
            Context appContext = context.getApplicationContext();
            // A negative saved position or a non-positive saved size counts as never saved. Such
            // widgets get the plain hint layout instead of a rendered background.
            if (posX < 0 || posY < 0 || widthDp <= 0 || heightDp <= 0) {
                // No saved position/size: hide the sun views and show only the hint text.
                RemoteViews emptyRemoteViews = new RemoteViews(appContext.getPackageName(), R.layout.sun_times_provider2);
                emptyRemoteViews.setViewVisibility(R.id.sun_progress, View.GONE);
                emptyRemoteViews.setViewVisibility(R.id.center_line, View.GONE);
                emptyRemoteViews.setViewVisibility(R.id.day_period_text, View.GONE);
                emptyRemoteViews.setViewVisibility(R.id.sunrise_text, View.GONE);
                emptyRemoteViews.setViewVisibility(R.id.sunset_text, View.GONE);
                emptyRemoteViews.setViewVisibility(R.id.sunrise_time1, View.GONE);
                emptyRemoteViews.setViewVisibility(R.id.sunset_time1, View.GONE);
                emptyRemoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                // The hint state binds the same tap intent as every other state, so a tap behaves
                // the same.
                bindTapIntent(appContext, emptyRemoteViews, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, emptyRemoteViews);
                continue;
            }

            // Each widget gets its own HandlerThread, named from its id. The posted runnable
            // receives that thread along with the application context, the saved position, the
            // size truncated to whole dp (180.6 becomes 180) and the widget id.
            HandlerThread thread = new HandlerThread(StringFormatter.join("SunTimesProvider2HintBlur-", appWidgetId));
            thread.start();
            new Handler(thread.getLooper()).post(
                    new WidgetHintUpdater(appContext, posX, posY,
                            (int) widthDp, (int) heightDp, appWidgetId, thread, 8));
        }
    }

    // Render the widget in its loading state and request weather data for the sun times.
    // A null bundle skips the dimension-dependent layout work.
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        // Create base widget views
        RemoteViews views = createWidgetViews(appWidgetId, context);
        // The flag is read again so that, when it is off, the view set from createWidgetViews is
        // pushed as is: no tap binding, no sizing and no weather request.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("SunTimesProvider2", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The sizing thresholds come from the default preferences, with defaults 145 and 200.
        // showErrorState and applySunTimes read them the same way and apply the same rule, so all
        // three must change together.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        bindTapIntent(context, views, appWidgetId);

        // Apply layout size if bundle is provided
        if (bundle != null) {
            int minWidth = WidgetSize.width(bundle);
            int minHeight = WidgetSize.height(bundle);
            int smallerDimension;
            // A short widget is scaled from its width, capped at maxWidthForScaling; other widgets
            // use their smaller side. With the defaults, a 250 × 110 widget gives min(250, 200) =
            // 200, and a 160 × 170 widget gives min(160, 170) = 160.
            if (minHeight < minHeightThreshold) {
                // Use width with a maximum cap instead of smaller dimension
                smallerDimension = Math.min(minWidth, maxWidthForScaling);
                LogUtils.logWithValue(smallerDimension, "Height too small - using capped width for scaling: ", TAG);
            } else {
                // Use the smaller dimension as usual
                smallerDimension = Math.min(minWidth, minHeight);
                LogUtils.logWithValue(smallerDimension, "Using standard smaller dimension: ", TAG);
            }

            // The container and center_line are both set to a square of smallerDimension dp, so
            // the content stays square in a wider or taller cell.
            views.setViewLayoutHeight(R.id.widget_container, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.center_line, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.center_line, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap sunriseTextBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Sunrise", smallerDimension * 0.058f, 64, 18, false);
            views.setImageViewBitmap(R.id.sunrise_text, sunriseTextBitmap);
            Bitmap sunsetTextBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Sunset", smallerDimension * 0.058f, 64, 18, false);
            views.setImageViewBitmap(R.id.sunset_text, sunsetTextBitmap);
            // The "--:-- --" placeholder fills both time slots until a response arrives. Its size
            // is 7% of the dimension, for example 14 at 200.
            Bitmap sunriseTimeBitmap = TextBitmapCreator.createTextBitmap(
                    context, "--:-- --", smallerDimension * 0.07f, 15, 17, false);
            views.setImageViewBitmap(R.id.sunrise_time1, sunriseTimeBitmap);
            Bitmap sunsetTimeBitmap = TextBitmapCreator.createTextBitmap(
                    context, "--:-- --", smallerDimension * 0.07f, 15, 17, false);
            views.setImageViewBitmap(R.id.sunset_time1, sunsetTimeBitmap);
            // All margins scale with smallerDimension. At 200 dp, the time views sit 29 dp from
            // the bottom and 15 dp from their outer side, and the labels sit 14 dp from the bottom
            // and 15 dp from their side.
            float marginTop = smallerDimension * 0.145f;
            // marginTop is used here as a bottom margin.
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_BOTTOM, marginTop, TypedValue.COMPLEX_UNIT_DIP);
            float marginEnd = smallerDimension * 0.075f;
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
            float sideMargin = smallerDimension * 0.075f;
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_START, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_END, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_BOTTOM, marginTop, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_END, marginEnd, TypedValue.COMPLEX_UNIT_DIP);

            // The day period and progress are derived from the last saved timezone and
            // sunrise/sunset, so they don't need to wait for the API response.
            SharedPreferences tzPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
            // localtime is passed as null, so the time comes from the cached timezone, or from
            // device time when none is cached. Sunrise and sunset parse to -1 until applySunTimes
            // has cached them. Until then the clock-hour table picks the day period and the
            // progress view keeps its layout visibility.
            int minutes = getLocalMinutes(null,
                    tzPrefs.getString("location_timezone" + appWidgetId, null));
            int sunriseMinutes = parseMinutes(tzPrefs.getString("sunrise_raw" + appWidgetId, null));
            int sunsetMinutes = parseMinutes(tzPrefs.getString("sunset_raw" + appWidgetId, null));
            applyDayPeriod(context, views, smallerDimension, minutes, sunriseMinutes, sunsetMinutes);
            updateSunProgress(views, minutes, sunriseMinutes, sunsetMinutes);
        }

        // Update widget with initial layout
        MiscUtils.logWithSuffix(WidgetUtils.updateAndDescribe(appWidgetManager, appWidgetId, views,
                "Loading widget ", appWidgetId), " with initial state", TAG);

        // Fetch weather data for sun times
        SharedPreferences weatherPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The per-widget saved location is used when present; otherwise the default from
        // WeatherIntentHelp applies.
        String location = weatherPrefs.getString(StringFormatter.join("location", appWidgetId),
                WeatherIntentHelp.getDefaultWeatherLocation(context));
        Log.d(TAG, "Fetching weather data for location: " + location);

        Uri.encode(location);
        // The request is queued only after the loading state has been pushed, so placeholders show
        // until a callback handles the result. Both callbacks carry this widget's id, manager,
        // context and location, and differ only in their second argument.
        String weatherUrl = WeatherProxy.weatherUrl(location, 1, false);
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, weatherUrl, null,
                new WidgetUpdateCallback(appWidgetId, 28, appWidgetManager, context, location),
                new WidgetUpdateCallback(appWidgetId, 29, appWidgetManager, context, location)));
    }

    /**
     * Renders the failure state with the same flag check, sizing and labels as updateWidget, but
     * both times read "Error" and no request is made. The day period and progress still come from
     * cached values, so they keep moving on each redraw.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        // Create base widget views
        RemoteViews views = createWidgetViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("SunTimesProvider2", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        bindTapIntent(context, views, appWidgetId);

        if (bundle != null) {
            // Get widget dimensions
            int minWidth = WidgetSize.width(bundle);
            int minHeight = WidgetSize.height(bundle);

            // Determine smaller dimension for layout scaling
            int smallerDimension;
            if (minHeight < minHeightThreshold) {
                // Use width with a maximum cap instead of smaller dimension
                smallerDimension = Math.min(minWidth, maxWidthForScaling);
                LogUtils.logWithValue(smallerDimension, "Height too small - using capped width for scaling: ", TAG);
            } else {
                // Use the smaller dimension as usual
                smallerDimension = Math.min(minWidth, minHeight);
                LogUtils.logWithValue(smallerDimension, "Using standard smaller dimension: ", TAG);
            }

            views.setViewLayoutHeight(R.id.widget_container, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.center_line, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.center_line, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap sunriseTextBitmap2 = TextBitmapCreator.createTextBitmap(
                    context, "Sunrise", smallerDimension * 0.058f, 64, 18, false);
            views.setImageViewBitmap(R.id.sunrise_text, sunriseTextBitmap2);
            Bitmap sunsetTextBitmap2 = TextBitmapCreator.createTextBitmap(
                    context, "Sunset", smallerDimension * 0.058f, 64, 18, false);
            views.setImageViewBitmap(R.id.sunset_text, sunsetTextBitmap2);
            Bitmap sunriseTimeBitmap2 = TextBitmapCreator.createTextBitmap(
                    context, "Error", smallerDimension * 0.07f, 15, 17, false);
            views.setImageViewBitmap(R.id.sunrise_time1, sunriseTimeBitmap2);
            Bitmap sunsetTimeBitmap2 = TextBitmapCreator.createTextBitmap(
                    context, "Error", smallerDimension * 0.07f, 15, 17, false);
            views.setImageViewBitmap(R.id.sunset_time1, sunsetTimeBitmap2);

            // Even when the sun times couldn't be fetched, the day period and progress still
            // follow the last saved timezone and sunrise/sunset.
            SharedPreferences tzPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
            // The cache is written only by applySunTimes. A widget that never had a parsed
            // response therefore has both times unknown here.
            int minutes = getLocalMinutes(null,
                    tzPrefs.getString("location_timezone" + appWidgetId, null));
            int sunriseMinutes = parseMinutes(tzPrefs.getString("sunrise_raw" + appWidgetId, null));
            int sunsetMinutes = parseMinutes(tzPrefs.getString("sunset_raw" + appWidgetId, null));
            applyDayPeriod(context, views, smallerDimension, minutes, sunriseMinutes, sunsetMinutes);
            updateSunProgress(views, minutes, sunriseMinutes, sunsetMinutes);

            // These are the same margin values as in updateWidget. They are applied after the day
            // period here, which changes nothing, because each call sets a property of a different
            // view.
            float marginTop2 = smallerDimension * 0.145f;
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_BOTTOM, marginTop2, TypedValue.COMPLEX_UNIT_DIP);
            float marginEnd2 = smallerDimension * 0.075f;
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, marginEnd2, TypedValue.COMPLEX_UNIT_DIP);
            float sideMargin2 = smallerDimension * 0.075f;
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_START, sideMargin2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_END, sideMargin2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_BOTTOM, marginTop2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_END, marginEnd2, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Update widget with error layout
        WidgetUtils.logWithSuffix(
                WidgetUtils.updateAndDescribe(appWidgetManager, appWidgetId, views,
                        "Widget ", appWidgetId), " updated with error state", TAG);
    }

    // Parse sunrise/sunset times and update UI
    public static void applySunTimes(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject weatherData, Bundle bundle) {
        // Only JSONException is caught. A missing forecast, forecastday entry, location object, or
        // sunrise or sunset field leads to showErrorState with the same bundle.
        try {
            // Create base widget views
            RemoteViews views = createWidgetViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("SunTimesProvider2", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            // Get shared preferences for threshold values
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            // Extract sunrise and sunset times from
            // { "forecast": { "forecastday": [{ "astro": { "sunrise": ..., "sunset": ... } }] }, "location": { ... } }
            org.json.JSONArray forecastDays = weatherData.getJSONObject("forecast").getJSONArray("forecastday");
            // Only the first forecast day is read. A missing astro object becomes an empty one, so
            // the getString calls below throw JSONException and lead to the error state.
            JSONObject astro = forecastDays.getJSONObject(0).optJSONObject("astro");
            if (astro == null) astro = new JSONObject();

            String sunriseTime = astro.getString("sunrise");
            String sunsetTime = astro.getString("sunset");
            JSONObject locationJson = weatherData.getJSONObject("location");
            // optString returns the null fallback when tz_id is absent. putString with null below
            // then removes the cached timezone, so later cached renders use device time.
            String timeZoneId = locationJson.optString("tz_id", null);
            int minutes = getLocalMinutes(
                    locationJson.optString("localtime", null),
                    timeZoneId);
            // Cache the location's sunrise/sunset/timezone so updates without a fresh forecast
            // (see updateWidget and showErrorState) can still show the day period and progress.
            context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE).edit()
                    .putString("sunrise_raw" + appWidgetId, sunriseTime)
                    .putString("sunset_raw" + appWidgetId, sunsetTime)
                    .putString("location_timezone" + appWidgetId, timeZoneId)
                    .apply();
            // These values drive the progress image, which is set even without a bundle. They also
            // drive the day period, which needs smallerDimension and is therefore set only inside
            // the bundle branch.
            int sunriseMinutes = parseMinutes(sunriseTime);
            int sunsetMinutes = parseMinutes(sunsetTime);
            updateSunProgress(views, minutes, sunriseMinutes, sunsetMinutes);

            // Check if 24-hour format is enabled - read directly from preferences
            boolean use24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);

            // Format times according to user preference
            String formattedSunrise = formatTime(sunriseTime, use24HourFormat);
            // With "enable_24_hour_clock" off (the default), "06:45 PM" shows as "6:45 PM"; with
            // it on, it shows as "18:45".
            String formattedSunset = formatTime(sunsetTime, use24HourFormat);

            // Update text views if bundle provided
            if (bundle != null) {
                // Get widget size for scaling
                int minWidth = WidgetSize.width(bundle);
                int minHeight = WidgetSize.height(bundle);

                // Determine smaller dimension for layout scaling
                int smallerDimension;
                if (minHeight < minHeightThreshold) {
                    // Use width with a maximum cap instead of smaller dimension
                    smallerDimension = Math.min(minWidth, maxWidthForScaling);
                    Log.d(TAG, "Height too small - using capped width for scaling: " + smallerDimension);
                } else {
                    // Use the smaller dimension as usual
                    smallerDimension = Math.min(minWidth, minHeight);
                    Log.d(TAG, "Using standard smaller dimension: " + smallerDimension);
                }

                views.setViewLayoutHeight(R.id.widget_container, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.center_line, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.center_line, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

                // Create and set bitmap labels
                Bitmap sunriseTextBitmap = TextBitmapCreator.createTextBitmap(
                        context, "Sunrise", smallerDimension * 0.058f, 64, 18, false);
                views.setImageViewBitmap(R.id.sunrise_text, sunriseTextBitmap);

                Bitmap sunsetTextBitmap = TextBitmapCreator.createTextBitmap(
                        context, "Sunset", smallerDimension * 0.058f, 64, 18, false);
                views.setImageViewBitmap(R.id.sunset_text, sunsetTextBitmap);

                // Create and set bitmap for times
                Bitmap sunriseTimeBitmap = TextBitmapCreator.createTextBitmap(
                        context, formattedSunrise, smallerDimension * 0.071f, 64, 17, false);
                // The real times are drawn at 7.1% of the dimension with trailing arguments 64 and
                // 17, whereas the placeholder and error text use 7% with 15 and 17.
                views.setImageViewBitmap(R.id.sunrise_time1, sunriseTimeBitmap);

                Bitmap sunsetTimeBitmap = TextBitmapCreator.createTextBitmap(
                        context, formattedSunset, smallerDimension * 0.071f, 64, 17, false);
                views.setImageViewBitmap(R.id.sunset_time1, sunsetTimeBitmap);

                // Day period from the location's current local time and today's sunrise/sunset.
                applyDayPeriod(context, views, smallerDimension, minutes, sunriseMinutes, sunsetMinutes);

                // Set margins
                float marginTop3 = smallerDimension * 0.145f;
                // At 200 dp these margins are again 29, 15 and 14 dp. Here the 0.07 value sets the
                // labels' bottom margin and the 0.075 value sets every side margin.
                views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_BOTTOM, marginTop3, TypedValue.COMPLEX_UNIT_DIP);
                float marginEnd3 = smallerDimension * 0.075f;
                views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, marginEnd3, TypedValue.COMPLEX_UNIT_DIP);
                float sideMargin3 = smallerDimension * 0.07f;
                views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_BOTTOM, sideMargin3, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_START, marginEnd3, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_BOTTOM, sideMargin3, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_END, marginEnd3, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_BOTTOM, marginTop3, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_END, marginEnd3, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Set up click handler
            bindTapIntent(context, views, appWidgetId);

            // Update widget
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            // The tap intent is bound after the content here, unlike in the other states.
            // Everything is set on the same views object before the push, so the order has no
            // visible effect.
            Log.d(TAG, "Widget " + appWidgetId + " updated with sunrise: " + formattedSunrise + ", sunset: " + formattedSunset);

        } catch (JSONException e) {
            Log.e(TAG, "Error parsing sun data", e);
            // The error state is built from a fresh view set, so nothing set on views before the
            // exception carries over.
            showErrorState(context, appWidgetManager, appWidgetId, bundle);
        }
    }

    /**
     * Runs when the widget's options change, such as a resize. It schedules
     * WidgetConfigureActivity's resize handling, then redraws the loading state with the new
     * options, which also issues a new weather request.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Widget size changed, update it with new dimensions.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // The size is read again only to build the log line.
        int minWidth = WidgetSize.width(newOptions);
        int minHeight = WidgetSize.height(newOptions);
        WidgetHelper.appendAndLog(MiscUtils.buildStringBuilder(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "),
                minHeight, TAG);
    }

    /**
     * Per-widget data is removed first. The alarm is cancelled only when no widget of this
     * provider is left.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Clean up all data associated with deleted widgets
        WidgetCleanup.onDeleted(context, appWidgetIds);

        super.onDeleted(context, appWidgetIds);

        // Check if this was the last widget instance
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProvider2.class);
        // The PendingIntent below uses request code 0, the same helper-built intent and the same
        // flags as onUpdate, so it matches the armed alarm and cancel removes it.
        if (remainingWidgetIds.length == 0) {
            // Last widget deleted, cancel the periodic update alarm
            Intent alarmIntent = StringFormatter.actionIntent(context, SunTimesProvider2.class, ACTION_SUNTIMES_WIDGET_UPDATE);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    // Handle broadcast intents
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts (update, options change, delete and
        // so on) to this class's callbacks. The code after it only adds handling for the custom
        // actions.
        super.onReceive(context, intent);

        // Skip if this will be handled by onUpdate
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // An update broadcast that carries ids was already passed to onUpdate by super.onReceive.
        // Returning here avoids drawing those widgets and fetching their data twice.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) return;

        String action = intent.getAction();
        MiscUtils.logConcat("Received action: ", action, TAG);

        if (action == null) return;
        switch (action) {
            // Both location action strings are handled the same way, and only the widget ids
            // listed in the broadcast are refreshed. A broadcast without ids is logged and
            // ignored.
            case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
            case "com.example.weatherwidget.LOCATION_UPDATED":
                // Handle the location update broadcast
            {
                int[] locationUpdatedWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (locationUpdatedWidgetIds == null || locationUpdatedWidgetIds.length <= 0) {
                    Log.e(TAG, "No widget IDs found in LOCATION_UPDATED broadcast");
                    break;
                }

                Log.d(TAG, "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(locationUpdatedWidgetIds));
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (int id : locationUpdatedWidgetIds) {
                    // getAppWidgetOptions supplies the current options bundle, so the redraw
                    // receives a bundle and takes the sizing branch of updateWidget.
                    Bundle options = appWidgetManager.getAppWidgetOptions(id);
                    updateWidget(context, appWidgetManager, id, options);
                }
            }
            break;
            // On the hourly alarm, every widget of this provider is redrawn in the loading state
            // and fetched again, which also moves the day period and progress forward.
            case ACTION_SUNTIMES_WIDGET_UPDATE: {
                // Handle periodic refresh from AlarmManager
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] alarmWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProvider2.class);
                MiscUtils.buildIntArrayString(alarmWidgetIds,
                        new StringBuilder("Updating all widgets from periodic update: "), TAG);

                for (int id : alarmWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(id);
                    updateWidget(context, appWidgetManager, id, options);
                }
            }
            break;
            default:
                break;
        }
    }

    // Handle widget updates from system
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure theme checker service is running
        ServiceHelper.startServiceIfNotStarted(context, SunTimesProvider2.class, ThemeCheckerService.class);

        // Each listed widget is drawn with its current options, in the same way as the broadcast
        // paths.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // Request code 0, the same intent and FLAG_UPDATE_CURRENT give a matching PendingIntent on
        // every call. setRepeating therefore replaces the existing alarm instead of adding
        // another, and each onUpdate restarts the hour.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = StringFormatter.actionIntent(context, SunTimesProvider2.class, ACTION_SUNTIMES_WIDGET_UPDATE);
        PendingIntent alarmPending = PendingIntent.getBroadcast(context, 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Hourly updates
        long intervalMillis = 60 * 60 * 1000; // 1 hour
        // ELAPSED_REALTIME counts from boot and does not wake the device, so an update due during
        // sleep is delivered at the next wake. The first update fires one hour from now.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, alarmPending);
    }
}
