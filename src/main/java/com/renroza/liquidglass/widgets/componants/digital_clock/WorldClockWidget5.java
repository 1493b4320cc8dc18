/*
 * Renders a home-screen world clock showing a three-letter place abbreviation and that place's
 * offset from local time. The clock sits over a blurred wallpaper crop when a capture area is
 * saved, and a license flag gates the whole view. One static TimeTickReceiver, registered on the
 * application context by onEnabled or onUpdate, drives refreshes from minute and clock-change
 * broadcasts. onReceive, onUpdate and onAppWidgetOptionsChanged all funnel into updateWidget,
 * which rebuilds the RemoteViews from preferences and the widget's size options. refreshWidgets is
 * the separate path that re-renders backgrounds on a background thread or shows a hint when no
 * capture area exists.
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
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity5;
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
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.StringFormatter;
import unnamed.TimeTickReceiver;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateTask3;
import unnamed.WidgetUtils;

/**
 * A world clock widget showing a location's abbreviation and its offset from local time
 * over a blurred wallpaper background.
 */
public class WorldClockWidget5 extends AppWidgetProvider {

    /**
     * Process-wide receiver handle, where null means not registered. registerTimeReceiver sets it,
     * and onDisabled clears it only after a successful unregister, so a failed unregister leaves
     * it set and blocks re-registration.
     */
    public static TimeTickReceiver clockReceiver;

    /**
     * Called when the first widget instance is created.
     * Registers the time tick receiver.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // ACTION_TIME_TICK is delivered only to receivers registered at runtime, not through the
        // manifest, so the first instance registers one here.
        registerTimeReceiver(context);
    }

    public static void registerTimeReceiver(Context context) {
        // The null check keeps repeated calls from onEnabled and onUpdate from registering a
        // second receiver for the same broadcasts.
        if (clockReceiver != null) return;
        clockReceiver = new TimeTickReceiver(27);
        IntentFilter filter = WidgetUtils.filterForActions(
                Intent.ACTION_TIME_TICK,
                Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_DATE_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED
        );
        // The overload that takes a flag is used from API 33, where RECEIVER_NOT_EXPORTED exists,
        // so the receiver accepts only broadcasts it is not exposed to other apps for. Both
        // branches use the application context so the registration outlives the short-lived
        // provider context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(clockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(clockReceiver, filter);
        }
    }

    /**
     * Refreshes all instances of this widget type: renders the blurred background
     * on a background thread when a capture area is stored, otherwise shows the hint text.
     *
     * @param context The application context
     */
    public static void refreshWidgets(Context context) {
        // Each widget is handled on its own: a saved capture rectangle sends it to background
        // rendering, and any missing or invalid value sends it to the hint view.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget5.class);

        // A null id list ends the method with nothing drawn.
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);

            int locationX = WidgetConfigureActivity.getSavedX(widgetId, context);
            int locationY = WidgetConfigureActivity.getSavedY(widgetId, context);
            float widthDp = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float heightDp = WidgetConfigureActivity.getSavedHeight(widgetId, context);

            Context finalContext = context.getApplicationContext();

            // A capture area counts only if both coordinates are zero or more and both sizes are
            // above zero. For example, x=0, y=40, 150×150 dp renders, while a width of 0 or x=-1
            // falls to the hint branch.
            if (!(locationX < 0) && !(locationY < 0) && !(widthDp <= 0) && !(heightDp <= 0)) {
                // Each widget gets its own looper thread, named with its id, so several instances
                // render in parallel without blocking the caller.
                HandlerThread ht = new HandlerThread(
                        StringFormatter.formatWithId("WorldClockWidget5HintBlur-", widgetId));
                ht.start(); // Start the background thread
                Handler backgroundHandler = new Handler(ht.getLooper());

                // The thread itself is passed to the task along with the rectangle. The float
                // sizes are cast to int, which truncates, so 120.7 dp becomes 120.
                backgroundHandler.post(new WidgetUpdateTask3(finalContext, locationX, locationY,
                        (int) widthDp, (int) heightDp, widgetId, ht,1));
            } else {
                // Without a capture area the clock parts are hidden and only the hint is shown,
                // tapped through the same settings intent as the clock.
                RemoteViews views = new RemoteViews(finalContext.getPackageName(), R.layout.world_clock_widget5);
                views.setViewVisibility(R.id.location1, View.GONE);
                views.setViewVisibility(R.id.location_time1, View.GONE);
                views.setViewVisibility(R.id.a_second, View.GONE);
                views.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);

                views.setOnClickPendingIntent(R.id.clock_hint_text, buildTapIntent(widgetId, finalContext));
                WidgetCaptureUpdates.update(appWidgetManager1, widgetId, views);
            }
        }
    }

    /**
     * Tap intent: opens the widget settings panel, with the clock config as its single-tap action.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        // The inner intent opens the clock configuration and travels as the "single_tap_action"
        // extra of the outer settings-panel intent.
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WorldClockConfigActivity5.class, "appWidgetId");
        // Putting the widget id into the data URI makes each widget's intent distinct under
        // Intent.filterEquals, so PendingIntents for different widgets don't replace one another.
        // The second scheme likewise keeps the outer intent apart from the inner one.
        configIntent.setData(Uri.parse("worldclock4://widget/" + appWidgetId));
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent foregroundConfigIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, "appWidgetId");
        foregroundConfigIntent.putExtra("reconfigure", true);
        foregroundConfigIntent.putExtra("single_tap_action", configIntent);
        foregroundConfigIntent.putExtra("action_label", "Clock Settings");
        foregroundConfigIntent.setData(Uri.parse("worldclock4glass://widget/" + appWidgetId));
        foregroundConfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent for this widget
        // instead of keeping stale ones.
        return WidgetTapIntents.getActivity(context, appWidgetId, foregroundConfigIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Called to update the widget view with current content.
     * Handles layout changes, styling, and time updates.
     *
     * @param context          The application context
     * @param appWidgetManager The widget manager
     * @param appWidgetId      The ID of the widget to update
     * @param newOptions       The new widget options containing size info
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle newOptions) {
        // Size thresholds come from default preferences with fallbacks of 145 dp height and 200 dp
        // width. They are read up front because the sizing block below needs them for both
        // layouts.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Widget size thresholds for clock scaling
        final int widgetHeightThreshold = sp.getInt("widget_min_height_threshold", 145);
        final int widgetWidthThreshold = sp.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        // When the "WorldClockWidget5" preference flag is false or absent, the unlicensed layout
        // is used and its tap leads to the license recovery intent. Background, colors and intents
        // for the clock are then skipped.
        if (!sp.getBoolean("WorldClockWidget5", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget5);

            // Apply blur background with dark/light mode color overlay
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // No bitmap means no saved blur, and the background image is left as the layout
            // defines it.
            if (blurred != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                // A color of 0 means no dark/light overlay, and the loaded bitmap is set as is.
                if (darkLightColor != 0) {
                    // Canvas needs a mutable bitmap, so a mutable copy is drawn on and the loaded
                    // bitmap stays unchanged.
                    Bitmap mutable = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the color only where the blurred pixels already have alpha,
                    // so transparent corners stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    views.setImageViewBitmap(R.id.background_image, mutable);
                } else {
                    views.setImageViewBitmap(R.id.background_image, blurred);
                }

                // Apply color tint overlay
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    // The tint goes on as an ImageView color filter on top of whatever bitmap was
                    // set, after the overlay step.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Show all clock elements
            views.setViewVisibility(R.id.clock_hint_text, View.GONE);
            views.setViewVisibility(R.id.location1, View.VISIBLE);
            views.setViewVisibility(R.id.location_time1, View.VISIBLE);
            views.setViewVisibility(R.id.a_second, View.VISIBLE);

            // Setup click intent to open world clock config
            Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                    WorldClockConfigActivity5.class, "appWidgetId");
            configIntent.setData(Uri.parse("worldclock4://widget/" + appWidgetId));
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent foregroundConfigIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                    WidgetConfigureActivity.class, "appWidgetId");
            foregroundConfigIntent.putExtra("reconfigure", true);
            foregroundConfigIntent.putExtra("single_tap_action", configIntent);
            foregroundConfigIntent.putExtra("action_label", "Clock Settings");
            foregroundConfigIntent.setData(Uri.parse("worldclock4glass://widget/" + appWidgetId));
            foregroundConfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.clock,
                    WidgetTapIntents.getActivity(context, appWidgetId, foregroundConfigIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            // Icon color from config (0 = untinted, clock hands stay white)
            int iconTint = BlurConfig.load(context).getIconTintColor();
            // Hands default to opaque white, and a tint of 0 keeps them white.
            int handColor = 0xFFFFFFFF;

            // The tint is blended over white by the tint's own alpha. Each channel takes white's
            // value weighted by inverseAlpha and the tint's value already scaled by alpha. For
            // example, a tint with alpha 0x80 gives alpha ≈ 0.502 and inverseAlpha ≈ 0.498,
            // roughly halfway between white and the tint. The result is fully opaque.
            if (iconTint != 0) {
                // Blend the tint over white by its alpha
                float alpha = Color.alpha(iconTint) / 255f;
                float inverseAlpha = 1.0f - alpha;
                int red = WidgetUtils.blendChannel(Color.red(0xFFFFFFFF), inverseAlpha, Color.red(iconTint) * alpha);
                int green = WidgetUtils.blendChannel(Color.green(0xFFFFFFFF), inverseAlpha, Color.green(iconTint) * alpha);
                int blue = WidgetUtils.blendChannel(Color.blue(0xFFFFFFFF), inverseAlpha, Color.blue(iconTint) * alpha);
                handColor = Color.argb(Color.alpha(0xFFFFFFFF), red, green, blue);
            }
            // The blended color goes to the analog clock's hour and second hand tint setters
            // through WidgetUtils.buildTintList, which also receives the dial and minute-hand
            // setter names. Setting a ColorStateList by method name needs API 31.
            views.setColorStateList(R.id.a_second, "setHourHandTintList",
                    WidgetUtils.buildTintList(handColor, views, R.id.a_second, "setDialTintList", handColor));
            views.setColorStateList(R.id.a_second, "setSecondHandTintList",
                    WidgetUtils.buildTintList(handColor, views, R.id.a_second, "setMinuteHandTintList", handColor));
            // Both text images get the raw config tint as a color filter, not the white-blended
            // hand color.
            views.setInt(R.id.location1, "setColorFilter", iconTint);
            views.setInt(R.id.location_time1, "setColorFilter", iconTint);
        }

        // Configure bitmap updates based on widget size
        if (newOptions != null) {
            // Sizing runs only when options are supplied. It runs for either layout, since both
            // calls pass the manager's stored options.
            int width = WidgetSize.width(newOptions);
            int height = WidgetSize.height(newOptions);

            // Short widgets take their width capped at the width threshold, and others take their
            // smaller side. For example, 250×120 dp is under 145 high and gives min(250, 200) =
            // 200, while 180×300 dp gives min(180, 300) = 180. The clock is then made a square of
            // that size.
            int baseValue = height < widgetHeightThreshold
                    ? Math.min(width, widgetWidthThreshold)
                    : Math.min(width, height);

            float textSize = 0.08f;
            views.setViewLayoutHeight(R.id.clock, baseValue, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.clock, baseValue, TypedValue.COMPLEX_UNIT_DIP);

            // "HH" gives a 24-hour pattern and "hh" a 12-hour one, and the chosen pattern is
            // handed to WidgetUtils.setTimeFormat.
            String preferredFormat = sp.getBoolean("enable_24_hour_clock", false) ? "HH : mm" : "hh : mm";
            WidgetUtils.setTimeFormat(new SimpleDateFormat(preferredFormat, Locale.getDefault()));

            String formattedAmPm = new SimpleDateFormat("a", Locale.getDefault()).format(new Date());
            String formattedDay = new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date());
            String formattedDate = new SimpleDateFormat("MMM dd", Locale.getDefault()).format(new Date());
            String formattedYear = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());

            // Get location name
            String locationName = sp.getString("world_clock_location_name_5_" + appWidgetId, "London");

            // Get timezone and calculate time difference
            String timezoneId = WidgetUtils.getIndexedString("world_clock_location_timezone_5_", appWidgetId, sp, "Europe/London");
            String timeDiffText = "";

            try {
                long currentTime = System.currentTimeMillis();
                TimeZone targetZone = TimeZone.getTimeZone(timezoneId);
                TimeZone defaultZone = TimeZone.getDefault();
                
                // Get offset in milliseconds
                int targetOffset = targetZone.getOffset(currentTime);
                int defaultOffset = defaultZone.getOffset(currentTime);
                
                // Calculate difference in minutes
                int diffMinutes = (targetOffset - defaultOffset) / (1000 * 60);
                
                if (diffMinutes == 0) {
                    timeDiffText = "0";
                } else {
                    // The sign is split off and the magnitude divided into hours and minutes. 270
                    // becomes "+4:30", -300 becomes "-5", and equal offsets show "0". Minutes are
                    // zero-padded in Locale.US so the digits stay ASCII.
                    String sign = diffMinutes > 0 ? "+" : "-";
                    diffMinutes = Math.abs(diffMinutes);
                    
                    int hours = diffMinutes / 60;
                    int minutes = diffMinutes % 60;
                    
                    if (minutes == 0) {
                        timeDiffText = sign + hours;
                    } else {
                        timeDiffText = sign + hours + ":" + String.format(Locale.US, "%02d", minutes);
                    }
                }
            } catch (Exception e) {
            }

            float CLOCK_TEXT_SCALE = 0.087f;

            // Create bitmap with location abbreviation (3 letters)
            String locationAbbreviation = "";
            // The label is the name upper-cased and cut to three characters, so "London" becomes
            // "LON" and "NY" stays "NY". A null or empty name gives an empty label.
            if (locationName != null && !locationName.isEmpty()) {
                // Take first 3 uppercase letters or entire name if shorter
                locationAbbreviation = locationName.length() <= 3 
                    ? locationName.toUpperCase() 
                    : locationName.substring(0, 3).toUpperCase();
            }
            
            // Text heights scale with the clock square. At baseValue 200, the abbreviation is 0.08
            // × 200 = 16 and the offset is 0.087 × 200 = 17.4.
            Bitmap hlavnaLoka1 = TextBitmapCreator.createTextBitmap(context,
                    locationAbbreviation.toUpperCase(), textSize * baseValue, 64, 18, false);

            // Create bitmap with time difference
            Bitmap sekundaryLoka1 = TextBitmapCreator.createTextBitmap(context, timeDiffText.toUpperCase(), CLOCK_TEXT_SCALE * baseValue,
                    64, 18, false);

            // Set text bitmap images to views
            views.setImageViewBitmap(R.id.location1, hlavnaLoka1);
            // Margins also scale with the square. At baseValue 200, the abbreviation sits 74 dp
            // from the bottom and the offset 80 dp from the top.
            views.setImageViewBitmap(R.id.location_time1, sekundaryLoka1);

            // Position text elements
            // Margin from bottom for location
            views.setViewLayoutMargin(R.id.location1, RemoteViews.MARGIN_BOTTOM, 0.37f * baseValue, TypedValue.COMPLEX_UNIT_DIP);
            // Margin from top for time difference
            views.setViewLayoutMargin(R.id.location_time1, RemoteViews.MARGIN_TOP, 0.4f * baseValue, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Apply all updates to the widget
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is redrawn for the new size before the resize is scheduled.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // Resizing changes the capture rectangle, so WidgetConfigureActivity is told to schedule a
        // resize for this widget after the immediate redraw.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for removed instances is left to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The receiver is unregistered only when the last instance goes, and the handle is nulled
        // so a later onEnabled can register again.
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException ignored) {
                // Receiver was not registered; safe to ignore.
            }
        }
    }

    /**
     * Called when the widget receives broadcasts.
     * Handles time tick, time, date and timezone change events.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // The four actions match the receiver's filter. Each instance is rebuilt from its stored
        // options so size-based layout and the zone offset are recomputed every minute and on
        // clock changes.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget5.class);
            for (int widgetId : widgetIds) {
                updateWidget(context, appWidgetManager, widgetId, 
                            appWidgetManager.getAppWidgetOptions(widgetId));
            }
        }
    }

    /**
     * Called when one or more instances of this widget are updated.
     * Starts the theme checker service, registers the time receiver and refreshes the views.
     *
     * @param context          The application context
     * @param appWidgetManager The widget manager used to update widget views
     * @param appWidgetIds     Array containing IDs of the instances to update
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The "WidgetPrefs" file is opened, and its result is not kept.
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // Make sure the theme checker service is running
        ServiceHelper.startServiceIfNotStarted(context, WorldClockWidget5.class, ThemeCheckerService.class);
        // After a process restart the static handle is null even though instances exist and
        // onEnabled won't run again, so registration is redone here.
        if (clockReceiver == null) registerTimeReceiver(context);

        // Each listed instance is rebuilt with its current size options, so it gets the full sized
        // layout.
        for (int appWidgetId : appWidgetIds) {
            // Update each widget instance with its specific options
            updateWidget(context, appWidgetManager, appWidgetId,
                    appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
