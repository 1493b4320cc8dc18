/*
 * Draws a home-screen clock widget: the local time plus two configurable city times, rendered as
 * text bitmaps over a blurred, tinted wallpaper background. Time, date and time-zone broadcasts
 * that reach onReceive redraw every instance through updateWidget, as do onUpdate and size
 * changes. The static clockReceiver holds one runtime registration for these broadcasts;
 * registerClockReceiver creates it and onDisabled drops it. updateWidget rebuilds the whole
 * RemoteViews each call and pushes it through WidgetCaptureUpdates. refreshAllWidgets shows a tap
 * hint for widgets with no saved position and hands the rest to a WidgetHintTask on a per-widget
 * thread.
 */
package com.renroza.liquidglass.widgets.componants.digital_clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.TimeTickReceiver;

public class WorldClockWidget extends AppWidgetProvider {
    /**
     * Shared by every provider instance in the process; null means no registration is held, which
     * registerClockReceiver and onUpdate test before registering again.
     */
    public static TimeTickReceiver clockReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        ServiceHelper.startServiceIfNotStarted(context, WorldClockWidget.class, ThemeCheckerService.class);

        // Registers only when nothing is held, so repeated update broadcasts do not add duplicate
        // receivers.
        if (clockReceiver == null) {
            registerClockReceiver(context);
        }

        // Each widget is redrawn with its own options, because the oval size and text size come
        // from that widget's dimensions.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Redraws with the new options first so the oval and text follow the resize, then hands
        // the widget id to WidgetConfigureActivity.scheduleResize.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (clockReceiver != null) {
            try {
                // Unregisters from the application context, the same context registerClockReceiver
                // used; Android throws IllegalArgumentException when the receiver is not
                // registered there, which the catch absorbs.
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance of this widget is added, so ticks start arriving before any
        // update.
        registerClockReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class still dispatches standard widget broadcasts to onUpdate, onDeleted and
        // the other callbacks before the time actions are checked.
        super.onReceive(context, intent);

        // "android.intent.action.TIME_SET" is the value of Intent.ACTION_TIME_CHANGED, so these
        // four strings match the filter built in registerClockReceiver.
        if ("android.intent.action.TIME_SET".equals(intent.getAction()) ||
            "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction()) ||
            "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
            "android.intent.action.TIME_TICK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Time broadcasts carry no widget id, so every instance of this provider is looked up
            // and redrawn.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    public static void registerClockReceiver(Context context) {
        if (clockReceiver == null) {
            clockReceiver = new TimeTickReceiver(22);
            // Listens for the same four actions that onReceive reacts to.
            IntentFilter filter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // From Android 13 an export flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps
            // from sending to it, while protected system time broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context is used because a context handed to a manifest receiver
                // refuses registerReceiver, and this registration must outlive the broadcast.
                context.getApplicationContext().registerReceiver(clockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, filter);
            }
        }
    }

    /**
     * Null options skip the sizing and text block, so only the layout, background, tint and tap
     * wiring are set before the push.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // These two defaults (145 and 200) decide the oval size further down when no stored value
        // exists.
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        // The license flag is stored under the key "WorldClockWidget"; a missing value counts as
        // unlicensed.
        boolean isLicensed = sharedPreferences.getBoolean("WorldClockWidget", false);

        RemoteViews views;
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The unlicensed layout only offers a tap that opens the license recovery intent.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget);
            // When no blurred bitmap is stored, the background image keeps whatever the layout
            // defines.
            Bitmap backgroundBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (backgroundBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                // A dark/light color of 0 means no overlay is drawn.
                if (darkLightColor != 0) {
                    // Copies to a mutable bitmap before drawing, since Canvas needs a mutable
                    // bitmap and the loaded one need not be.
                    backgroundBitmap = backgroundBitmap.copy(backgroundBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(backgroundBitmap);
                    Paint paint = WidgetHelpers.createFillPaint(darkLightColor);
                    // SRC_ATOP paints only where the bitmap already has pixels, so transparent
                    // corners stay transparent while the rest is shaded.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, backgroundBitmap);
                int tintColor = blurConfig.getTintColor();
                // A tint of 0 leaves the image unfiltered.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // Undoes the hint state that refreshAllWidgets may have shown for this widget.
            views.setViewVisibility(R.id.clock_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);

            // Loaded here unconditionally, because the earlier load only happens when a background
            // bitmap exists.
            BlurConfig blurConfig = BlurConfig.load(context);
            final int iconTintColour = blurConfig.getIconTintColor();
            // The same icon tint colors every text image and its background shape, except the two
            // city times set below.
            views.setInt(R.id.time, "setColorFilter", iconTintColour);
            views.setInt(R.id.location1, "setColorFilter", iconTintColour);
            views.setInt(R.id.location2, "setColorFilter", iconTintColour);
            views.setInt(R.id.location1_bg, "setColorFilter", iconTintColour);
            views.setInt(R.id.location_time1_bg, "setColorFilter", iconTintColour);
            views.setInt(R.id.time_bg, "setColorFilter", iconTintColour);
            views.setInt(R.id.location_time2_bg, "setColorFilter", iconTintColour);
            views.setInt(R.id.location2_bg, "setColorFilter", iconTintColour);

            // The two city times get a darker tint when the tint alpha is above 60, so they read
            // as secondary to the main time.
            int dimmedColor = dimColor(iconTintColour, blurConfig.iconTintAlpha);
            views.setInt(R.id.location_time1, "setColorFilter", dimmedColor);
            views.setInt(R.id.location_time2, "setColorFilter", dimmedColor);

            // A data URI unique per widget keeps intents for different widgets from comparing
            // equal, so their PendingIntents are not merged.
            Intent worldClockConfigIntent = WidgetUtils.createWidgetIntent(
                    appWidgetId, context, WorldClockConfigActivity.class, "appWidgetId");
            worldClockConfigIntent.setData(Uri.parse("worldclock://widget/" + appWidgetId));
            worldClockConfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent morePoppins = WidgetUtils.createWidgetIntent(
                    appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            // The clock settings intent travels as the "single_tap_action" extra inside a
            // reconfigure request to WidgetConfigureActivity.
            morePoppins.putExtra("reconfigure", true);
            morePoppins.putExtra("single_tap_action", worldClockConfigIntent);
            morePoppins.putExtra("action_label", "Clock Settings");
            morePoppins.setData(Uri.parse("worldclockglass://widget/" + appWidgetId));
            morePoppins.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT replaces extras on an existing matching PendingIntent; the
            // widget id is passed along to WidgetTapIntents.
            PendingIntent pendingClock = WidgetTapIntents.getActivity(
                    context, appWidgetId, morePoppins,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.digi_oval, pendingClock);
        }

        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            // Example: width 180, height 120, threshold 145 gives min(180, 200) = 180 because the
            // widget is short; width 180, height 160 gives min(180, 160) = 160.
            float imageSize = height < minHeightThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);
            views.setViewLayoutHeight(R.id.digi_oval, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.digi_oval, imageSize, TypedValue.COMPLEX_UNIT_DIP);

            boolean use24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);
            // "hh" gives a zero-padded 12-hour value with no AM/PM marker, and the spaced colon is
            // only used for the main time.
            SimpleDateFormat timeFormat = use24HourFormat
                    ? new SimpleDateFormat("HH : mm", Locale.getDefault())
                    : new SimpleDateFormat("hh : mm", Locale.getDefault());

            String currentTime = WidgetUtils.formatNow(timeFormat);
            String timeText = WidgetHelpers.concat("IT'S ", currentTime, " NOW");

            // Text scales with the oval: an oval of 160 dp gives 160 * 0.085 = 13.6.
            float textSize = imageSize * 0.085f;
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(
                    context, timeText, textSize, 64, Gravity.CENTER, false);
            views.setImageViewBitmap(R.id.time, timeBitmap);

            // Defaults are London/Europe/London and New York/America/New_York when nothing is
            // stored for this widget id.
            String locationName1 = sharedPreferences.getString("world_clock_location1_name_" + appWidgetId, "London");
            String timezone1 = WidgetUtils.getStringForWidget(
                    "world_clock_location1_timezone_", appWidgetId, sharedPreferences, "Europe/London");
            String locationName2 = WidgetUtils.getStringForWidget(
                    "world_clock_location2_name_", appWidgetId, sharedPreferences, "New York");
            String timezone2 = WidgetUtils.getStringForWidget(
                    "world_clock_location2_timezone_", appWidgetId, sharedPreferences, "America/New_York");

            // Each city time is formatted separately in its own zone; a null zone id shows as
            // "--:--".
            String firstLocationTime = formatClockTime(timezone1, use24HourFormat);
            String secondLocationTime = formatClockTime(timezone2, use24HourFormat);

            // City names are cut to three uppercase letters: "New York" becomes "NEW", "LA" stays
            // "LA", and null or empty gives an empty label.
            String shortLocation1 = locationName1 != null && !locationName1.isEmpty()
                    ? (locationName1.length() > 3 ? locationName1.substring(0, 3).toUpperCase() : locationName1.toUpperCase())
                    : "";

            Bitmap location1Bitmap = TextBitmapCreator.createTextBitmap(context, shortLocation1, textSize, 64, Gravity.CENTER, false);
            // City times use vertical centering, while the city labels use full centering.
            Bitmap location1TimeBitmap = TextBitmapCreator.createTextBitmap(context, firstLocationTime.toUpperCase(), textSize, 64, Gravity.CENTER_VERTICAL, false);

            String shortLocation2 = locationName2 != null && !locationName2.isEmpty()
                    ? (locationName2.length() > 3 ? locationName2.substring(0, 3).toUpperCase() : locationName2.toUpperCase())
                    : "";

            Bitmap location2Bitmap = TextBitmapCreator.createTextBitmap(context, shortLocation2, textSize, 64, Gravity.CENTER, false);
            Bitmap location2TimeBitmap = TextBitmapCreator.createTextBitmap(context, secondLocationTime.toUpperCase(), textSize, 64, Gravity.CENTER_VERTICAL, false);

            views.setImageViewBitmap(R.id.location1, location1Bitmap);
            views.setImageViewBitmap(R.id.location_time1, location1TimeBitmap);

            views.setImageViewBitmap(R.id.location2, location2Bitmap);
            views.setImageViewBitmap(R.id.location_time2, location2TimeBitmap);
        }

        // The whole RemoteViews built above is pushed in one call, replacing the widget's previous
        // content.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * A new formatter is built per call, since SimpleDateFormat is not thread-safe; an id TimeZone
     * does not know falls back to GMT instead of failing.
     */
    public static String formatClockTime(String timezoneId, boolean use24HourFormat) {
        try {
            // The calendar only supplies the current instant; the zone set on the formatter is
            // what shifts the displayed hour.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
            SimpleDateFormat dateFormat = use24HourFormat
                    ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                    : new SimpleDateFormat("hh:mm", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone(timezoneId));
            return dateFormat.format(cal.getTime());
        } catch (Exception e) {
            return "--:--";
        }
    }

    // Darkens red and green to 40% once the tint alpha exceeds 60; blue is scaled by the helper
    public static int dimColor(int color, int threshold) {
        // Color 0 or a threshold of 60 or below returns the input unchanged. Example: 0xFF808080
        // with threshold 80 gives red and green round(128 * 0.4) = 51, alpha kept at 255.
        if (color == 0 || threshold <= 60) return color;
        int a = Color.alpha(color);
        float multiplier = 0.4f;
        int r = Math.round(Color.red(color) * multiplier);
        int g = Math.round(Color.green(color) * multiplier);
        return WidgetUtils.argbWithScaledBlue(Color.blue(color), multiplier, a, r, g);
    }

    /**
     * Builds the same two-level tap chain as updateWidget, for use on the hint text.
     */
    public static PendingIntent buildTapPendingIntent(int appWidgetId, Context context) {
        Intent worldClockConfigIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WorldClockConfigActivity.class, "appWidgetId");
        worldClockConfigIntent.setData(Uri.parse("worldclock://widget/" + appWidgetId));
        worldClockConfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent morePoppins = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        morePoppins.putExtra("reconfigure", true);
        morePoppins.putExtra("single_tap_action", worldClockConfigIntent);
        morePoppins.putExtra("action_label", "Clock Settings");
        morePoppins.setData(Uri.parse("worldclockglass://widget/" + appWidgetId));
        morePoppins.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, morePoppins,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

/**
 * Works from saved positions and sizes rather than widget options, one widget at a time.
 */
public static void refreshAllWidgets(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget.class);
    // Stops early when the id lookup gives null; an empty array simply skips the loop.
    if (appWidgetIds == null) return;

    for (int widgetId : appWidgetIds) {
        AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
        final int savedX = WidgetConfigureActivity.getSavedX(widgetId, context);
        final int savedY = WidgetConfigureActivity.getSavedY(widgetId, context);
        final float savedWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
        final float savedHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);

        final Context appContext = context.getApplicationContext();

        // No saved widget position yet: show the hint text instead of the clock
        if (savedX < 0 || savedY < 0 || savedWidth <= 0 || savedHeight <= 0) {
            // Uses the full clock layout but swaps which part is visible, so a later updateWidget
            // can switch back.
            RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.world_clock_widget);
            views.setViewVisibility(R.id.widget_container, View.GONE);
            views.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.clock_hint_text,
                    buildTapPendingIntent(widgetId, appContext));
            WidgetCaptureUpdates.update(appWidgetManager1, widgetId, views);
            // The hint widget gets no background task.
            continue;
        }

        final int wid = widgetId;
        final int wx = savedX, wy = savedY;
        // Casting truncates the saved floats, so a saved width of 120.7 becomes 120.
        final int ww = (int) savedWidth, wh = (int) savedHeight;

        // Each widget gets its own thread, named with the widget id, and the thread itself is
        // handed to the task.
        HandlerThread ht = new HandlerThread(StringFormatter.concat("WorldClockWidgetHintBlur-", wid));
        ht.start();
        // Posting to the thread's looper runs the task off the caller's thread.
        new Handler(ht.getLooper()).post(new WidgetHintTask(
                appContext, wx, wy, ww, wh, wid, ht, 26
        ));
    }
}
}
