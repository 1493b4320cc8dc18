/*
 * Draws a home-screen widget that shows the current time in four configurable cities over a
 * blurred wallpaper background. The widget callbacks (onUpdate, onReceive,
 * onAppWidgetOptionsChanged) all lead into updateWidget. It reads per-widget city and time-zone
 * preferences, renders every label as a bitmap scaled to the widget's current size, and pushes the
 * RemoteViews through WidgetCaptureUpdates. One static TimeTickReceiver is shared by all
 * instances; it is registered on the application context from onEnabled or onUpdate and
 * unregistered in onDisabled. updateAllWidgets takes a separate path: it shows a tap-to-configure
 * hint when no capture region is saved, and otherwise hands the work to a background
 * HandlerThread.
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
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.TimeTickReceiver;

public class WorldClockWidget4 extends AppWidgetProvider {

    /**
     * Null means no receiver is registered in this process; registerTimeReceiver checks it so only
     * one registration is made. onDisabled sets it back to null only after unregistering succeeds.
     */
    public static TimeTickReceiver timeReceiver;

    /**
     * The image view ids for the four city-name rows. The loops in updateWidget index this and the
     * three arrays below with the same i from 0 to 3, so all of them must keep exactly four
     * entries in matching order.
     */
    public static final int[] locationIds = {
        R.id.location1, R.id.location2, R.id.location3, R.id.location4
    };

    public static final int[] locationTimeIds = {
        R.id.location_time1, R.id.location_time2, R.id.location_time3, R.id.location_time4
    };

    /**
     * The default city label for each slot, used when no name has been saved for that slot and
     * widget.
     */
    public static final String[] cityNames = {
        "New York", "London", "Tokyo", "Sydney"
    };

    /**
     * The default time-zone id for each slot, paired by index with cityNames.
     */
    public static final String[] timeZoneIds = {
        "America/New_York", "Europe/London", "Asia/Tokyo", "Australia/Sydney"
    };

    public static final String[] cityDescriptions = {
        "New York, New York, United States", "London, City of London, United Kingdom",
        "Tokyo, Tokyo, Japan", "Sydney, New South Wales, Australia"
    };

    /**
     * The widget is redrawn at once with the new size options, and a resize is then scheduled for
     * the same id.
     */
    @Override public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the last instance is removed. If unregisterReceiver throws
     * IllegalArgumentException, the exception is swallowed and the field is left as it was.
     */
    @Override public final void onDisabled(Context context) {
    super.onDisabled(context);
    if (timeReceiver != null) {
        try {
            context.getApplicationContext().unregisterReceiver(timeReceiver);
            timeReceiver = null;
        } catch (IllegalArgumentException ignored) {}
    }
}

    @Override public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * super.onReceive runs first, so the standard widget actions still reach onUpdate and the
     * other callbacks. Only the four time-related actions cause every instance to be redrawn here,
     * each with its own stored options.
     */
    @Override public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget4.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    /**
     * The null check re-registers the receiver when the static field has been lost, for example
     * after a process restart; onEnabled does not run again in that case.
     */
    @Override public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Start global theme checker service if not already running
    ServiceHelper.startServiceIfNotStarted(
        context, 
        WorldClockWidget4.class, 
        ThemeCheckerService.class
    );

        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * The receiver is registered on the application context because the context that Android hands
     * to a broadcast receiver is not allowed to register receivers itself.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new TimeTickReceiver(25);
            IntentFilter filter = WidgetUtils.buildIntentFilter(
                Intent.ACTION_TIME_TICK,
                Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_DATE_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED
            );

            // From API 33 on, the overload that takes a flag is used with RECEIVER_NOT_EXPORTED,
            // so broadcasts from other apps cannot reach the receiver. Older versions have no such
            // flag and use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * Refreshes every instance's background area using the capture region saved for it.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget4.class);
        
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int x = WidgetConfigureActivity.getSavedX(widgetId,context);
                int y = WidgetConfigureActivity.getSavedY(widgetId,context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId,context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId,context);
                Context appContext = context.getApplicationContext();
                
                // Without a saved capture region, show the hint instead of the blurred background
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.world_clock_widget4);
                    views.setViewVisibility(R.id.widget_container, View.GONE);
                    views.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.clock_hint_text, buildTapIntent(widgetId, appContext));
                    WidgetCaptureUpdates.update(manager, widgetId, views);
                } else {
                    // Each widget with a saved region gets its own HandlerThread, named with the
                    // widget id. The task receives the thread itself along with the saved region.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("WorldClockWidget4HintBlur-", widgetId));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintTask(appContext, x, y, (int) width, (int) height, widgetId, thread, 29));
                }
            }
        }
    }

    /**
     * Builds the tap action used by the hint. The per-city settings intent travels as the
     * "single_tap_action" extra inside the intent for the widget manager. The same construction is
     * repeated in updateWidget, so the two must be kept in step.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        // Intent for configuring specific settings
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WorldClockConfigActivity4.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // Extras are not part of Intent.filterEquals, but the data URI is. Adding the widget id to
        // the URI keeps the PendingIntents of different widgets apart, so FLAG_UPDATE_CURRENT does
        // not overwrite another widget's extras.
        configIntent.setData(Uri.parse("appwidget://worldclock4/" + appWidgetId));
        configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Intent for the widget manager
        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", configIntent);
        configureIntent.putExtra("action_label", "Clock Settings");
        configureIntent.setData(Uri.parse("worldclock4glass://widget/" + appWidgetId));
        configureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(
            context,
            appWidgetId,
            configureIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    /**
     * The preference named after this class decides the layout. When it is false or missing, the
     * unlicensed layout with a recovery tap target is used; otherwise the full clock layout is
     * built.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAppLifetimeUnlocked = prefs.getBoolean("WorldClockWidget4", false);
          
        RemoteViews views;
    
    if (!isAppLifetimeUnlocked) {
        views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));

        // Skip the rest of widget setup since we're showing unlicensed state
    } else {
        views = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget4);
    // Widget is licensed - proceed with normal setup
        // Load blur background
        Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (background != null) {
            BlurConfig config = BlurConfig.load(context);
            
            int saturationValue = config.getDarkLightColor();
            if (saturationValue != 0) {
                // The bitmap is copied as a mutable bitmap first, because Canvas can only draw
                // into mutable bitmaps.
                background = background.copy(background.getConfig(), true);
                Canvas canvas = new Canvas(background);

                Paint colorPaint = WidgetHelpers.createColorPaint(saturationValue);
                // SRC_ATOP paints the color only where the existing pixels are opaque, so
                // transparent areas of the blur stay transparent.
                colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(colorPaint);
            }
            views.setImageViewBitmap(R.id.background_image, background);

            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // This reverses the hint state that updateAllWidgets sets when no capture region is saved.
        views.setViewVisibility(R.id.clock_hint_text, View.GONE);
        views.setViewVisibility(R.id.widget_container, View.VISIBLE);
        
        // Intent for configuring specific settings
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WorldClockConfigActivity4.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.setData(Uri.parse("appwidget://worldclock4/" + appWidgetId));
        configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Intent for the widget manager
        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", configIntent);
        configureIntent.putExtra("action_label", "Clock Settings");
        configureIntent.setData(Uri.parse("worldclock4glass://widget/" + appWidgetId));
        configureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Tapping the oval opens the widget manager with the settings intent nested inside it,
        // while the add button below opens the settings directly. Both use appWidgetId as the
        // request code.
        views.setOnClickPendingIntent(R.id.digi_oval, WidgetTapIntents.getActivity(
        context,
        appWidgetId,
        configureIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
    ));

        views.setOnClickPendingIntent(R.id.add_button, PendingIntent.getActivity(
            context,
            appWidgetId,
            configIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        ));

        BlurConfig config = BlurConfig.load(context);
        int iconTint = config.getIconTintColor();
        // The same icon tint is applied to the title and to all eight city and time images in the
        // loop below.
        views.setInt(R.id.widget_title, "setColorFilter", iconTint);
        views.setInt(R.id.add_button, "setColorFilter", iconTint);

        for (int i = 0; i < 4; i++) {
            views.setInt(locationIds[i], "setColorFilter", iconTint);
            views.setInt(locationTimeIds[i], "setColorFilter", iconTint);
        }

        // Update divider colors to match icon tint
        int defaultDividerColor = context.getColor(R.color.white20);
        // A non-zero icon tint switches the dividers to a blend of the default divider color and
        // the tint. A tint of 0 leaves the default color unchanged.
        boolean isTintModeActive = iconTint != 0;
        int dividerColor = isTintModeActive 
            ? blendColors(defaultDividerColor, iconTint) 
            : defaultDividerColor;
        views.setInt(R.id.divider1, "setBackgroundColor", dividerColor);
        views.setInt(R.id.divider2, "setBackgroundColor", dividerColor);
        views.setInt(R.id.divider3, "setBackgroundColor", dividerColor);
    }
               
        // When options is null, no sizing or text is applied, so the views are pushed with only
        // the background and tint settings.
        if (options != null) {
            int displayWidth = WidgetSize.width(options);
            int displayHeight = WidgetSize.height(options);
            
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
            
            int boundaryWidth;
            // Short widgets are scaled from their width, capped by maxWidthForScaling; other
            // widgets use their smaller side. For 300x120, 120 < 145, so the boundary is min(300,
            // 200) = 200. For 250x180, the boundary is min(250, 180) = 180.
            if (displayHeight < minHeightThreshold) {
                boundaryWidth = Math.min(displayWidth, maxWidthForScaling);
            } else {
                boundaryWidth = Math.min(displayWidth, displayHeight);
            }

            boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);

            // Ten percent of the boundary is used as the inset for names and times. A boundary of
            // 200 gives 20 dip at the start of each name and at the end of each time.
            float padding = boundaryWidth * 0.1f;
            views.setViewLayoutMargin(R.id.location1, RemoteViews.MARGIN_START, padding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location2, RemoteViews.MARGIN_START, padding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location3, RemoteViews.MARGIN_START, padding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location4, RemoteViews.MARGIN_START, padding, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.location_time1, RemoteViews.MARGIN_END, padding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location_time2, RemoteViews.MARGIN_END, padding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location_time3, RemoteViews.MARGIN_END, padding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location_time4, RemoteViews.MARGIN_END, padding, TypedValue.COMPLEX_UNIT_DIP);

            // At a boundary of 200, the title gets a start margin of 10.6 dip and a top margin of
            // 5 dip.
            views.setViewLayoutMargin(R.id.widget_title, RemoteViews.MARGIN_START, boundaryWidth * 0.053f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_title, RemoteViews.MARGIN_TOP, boundaryWidth * 0.025f, TypedValue.COMPLEX_UNIT_DIP);
            
            // This is the text size for the city rows, not the title; the title uses 8.5%. At a
            // boundary of 200, the rows are drawn at 14 and the title at 17.
            float titleTextWidth = boundaryWidth * 0.07f;
            Bitmap titleTextBitmap = TextBitmapCreatorL.createTextBitmap(context, "World Clock", boundaryWidth * 0.085f, 64, 17, false, 0.01f);
            views.setImageViewBitmap(R.id.widget_title, titleTextBitmap);

            for (int i = 0; i < 4; i++) {
                // Keys are built per slot and per widget, so each instance keeps its own four
                // cities. A missing key falls back to the slot's default.
                String cityName = prefs.getString(buildNameKey(i, appWidgetId), cityNames[i]);
                String timeZoneId = prefs.getString(buildTimeZoneKey(i, appWidgetId), timeZoneIds[i]);

                // The placeholder is kept only when formatting throws. TimeZone.getTimeZone does
                // not throw for an unknown id; it returns GMT, so an invalid saved id shows GMT
                // time.
                String timeText = "--:--";
                try {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                    // In 24-hour mode the output looks like "14:05". Otherwise it looks like
                    // "02:05 pm" in some locales, which toUpperCase below turns into "02:05 PM".
                    DateFormat timeFormat = is24HourFormat ? 
                        new SimpleDateFormat("HH:mm", Locale.getDefault()) : 
                        new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    // Calendar.getTime returns a bare instant, so the formatter's own time zone
                    // decides which local time is printed. Without this line, the device's zone
                    // would be shown.
                    timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                    timeText = timeFormat.format(calendar.getTime());
                } catch (Exception e) {
                    // Keep the placeholder text
                }

                // Create text bitmaps
                Bitmap cityNameBitmap = TextBitmapWithOutPadding.createTextBitmap(
                        context,
                        cityName,
                        titleTextWidth,
                        67,
                        17,
                        false
                );

                Bitmap timeBitmap = TextBitmapWithOutPadding.createTextBitmap(
                        context,
                        timeText.toUpperCase(),
                        titleTextWidth,
                        64,
                        17,
                        false
                );

                views.setImageViewBitmap(locationIds[i], cityNameBitmap);
                views.setImageViewBitmap(locationTimeIds[i], timeBitmap);
            }

            // The add button is a square at 16% of the boundary, which is 32 dip at a boundary of
            // 200. The oval fills the whole boundary square.
            float buttonWidth = boundaryWidth * 0.16f;
            views.setViewLayoutHeight(R.id.add_button, buttonWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.add_button, buttonWidth, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.digi_oval, boundaryWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.digi_oval, boundaryWidth, TypedValue.COMPLEX_UNIT_DIP);
        }

       // Both the licensed and the unlicensed views go out through the same update call.
       WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


    /**
     * The slot index is stored one-based. Slot 0 of widget 12 gives
     * "world_clock_location1_name4_12".
     */
    public static String buildNameKey(int locationIndex, int appWidgetId) {
        return "world_clock_location" + (locationIndex + 1) + "_name4_" + appWidgetId;
    }

    /**
     * Slot 0 of widget 12 gives "world_clock_location1_timezone4_12".
     */
    public static String buildTimeZoneKey(int locationIndex, int appWidgetId) {
        return "world_clock_location" + (locationIndex + 1) + "_timezone4_" + appWidgetId;
    }

    /**
     * color2's alpha sets the blend ratio. Each channel passes color1's value with weight 1 -
     * ratio, together with color2's value already multiplied by ratio. For color2 alpha 128, the
     * ratio is about 0.502, so a red of 200 is passed as about 100.4. The alpha is taken from
     * color1 only, so the result keeps the default divider's transparency.
     */
    public static int blendColors(int color1, int color2) {
        final float ratio = (float) Color.alpha(color2) / 255;
        int r = WidgetUtils.blendChannel(Color.red(color1), 1f - ratio, ratio * Color.red(color2));
        int g = WidgetUtils.blendChannel(Color.green(color1), 1f - ratio, ratio * Color.green(color2));
        int b = WidgetUtils.blendChannel(Color.blue(color1), 1f - ratio, ratio * Color.blue(color2));
        int a = Color.alpha(color1);
        return Color.argb(a, r, g, b);
    }
}
