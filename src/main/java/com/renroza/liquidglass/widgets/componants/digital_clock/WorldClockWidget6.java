/*
 * Renders a world-clock home screen widget: an analog clock view with a short city label and that
 * city's offset from local time, drawn over a blurred, tinted wallpaper bitmap. onUpdate,
 * onAppWidgetOptionsChanged and onReceive all route through updateWidget, which builds one
 * RemoteViews per instance from default SharedPreferences and the widget's size options. A time
 * receiver is held in a static field shared by every instance in the process: onEnabled and
 * onUpdate register it on the application context, and onDisabled unregisters it. refreshWidgets
 * is a separate path that either posts a background render task for widgets with a saved position
 * and size, or shows a tappable hint.
 */
package com.renroza.liquidglass.widgets.componants.digital_clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity6;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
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

import unnamed.WidgetUpdateTask3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.TimeTickReceiver;

public class WorldClockWidget6 extends AppWidgetProvider {
    /**
     * Null means no receiver is registered in this process; registerTimeReceiver sets it and
     * onDisabled clears it after a successful unregister.
     */
    public static TimeTickReceiver timeReceiver;

    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        Intent clockConfig = WidgetUtils.intentForWidget(appWidgetId, context, WorldClockConfigActivity6.class, "appWidgetId");
        clockConfig.setData(Uri.parse("worldclock4://widget/" + appWidgetId));
        clockConfig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent tapActionIntent = WidgetUtils.intentForWidget(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        tapActionIntent.putExtra("reconfigure", true);
        tapActionIntent.putExtra("single_tap_action", clockConfig);
        tapActionIntent.putExtra("action_label", "Clock Settings");
        tapActionIntent.setData(Uri.parse("worldclock4glass://widget/" + appWidgetId));
        tapActionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, tapActionIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    // Method to register the receiver dynamically
    public static void registerTimeReceiver(Context context) {
        // The null check limits registration to one per process, so repeated onUpdate calls do not
        // stack duplicate receivers.
        if (timeReceiver == null) {
            timeReceiver = new TimeTickReceiver(28);
            IntentFilter filter = WidgetUtils.intentFilterOf(Intent.ACTION_TIME_TICK, // Updates every minute
                    Intent.ACTION_TIME_CHANGED,  // Manual time change
                    Intent.ACTION_DATE_CHANGED, // Date change (e.g., midnight)
                    Intent.ACTION_TIMEZONE_CHANGED); // Timezone change

            // Android 13 (API level 33) and above require an export flag for dynamic receivers
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context is used because a manifest receiver's context cannot
                // register receivers; ACTION_TIME_TICK is only delivered to receivers registered
                // at runtime.
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /** Refresh all widget instances: widgets with a saved position and size are rendered
     *  on a background thread, the others show the hint text.
     */
    public static void refreshWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context),
                context, WorldClockWidget6.class);
        // A null id array skips the loop entirely, leaving every widget unchanged.
        if (widgetIds != null) {
            for (int appWidgetId : widgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int left = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int top = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // Background rendering needs a saved position of at least 0 on both axes and a
                // positive width and height; any other value falls through to the hint layout.
                if (left >= 0 && top >= 0 && !(width <= 0f) && !(height <= 0f)) {
                    // Each widget gets its own HandlerThread, which is passed to the task together
                    // with its geometry, truncated to whole pixels.
                    HandlerThread blurThread = new HandlerThread(
                            StringFormatter.concat("WorldClockWidget4HintBlur-", appWidgetId));
                    blurThread.start();
                    new Handler(blurThread.getLooper())
                            .post(new WidgetUpdateTask3(appContext, left, top, (int) width, (int) height,
                                    appWidgetId, blurThread, 2));
                } else {
                    // Hint layout: the clock parts are hidden and the hint text becomes the tap
                    // target, opening the same two-level settings intent.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.world_clock_widget6);
                    views.setViewVisibility(R.id.location1, View.GONE);
                    views.setViewVisibility(R.id.location_time1, View.GONE);
                    views.setViewVisibility(R.id.a_second, View.GONE);
                    views.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.clock_hint_text, buildTapIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // The height threshold and the width cap are read in dp, with defaults of 145 and 200 when
        // unset.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int mWidgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int mWidgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        // The licence flag is a boolean stored under the class's simple name; if it is missing or
        // false, the recovery layout is shown and no clock parts are drawn.
        if (!prefs.getBoolean(WorldClockWidget6.class.getSimpleName(), false)) {
            // Not licensed: show a tappable recovery view.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget6);
            android.graphics.Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a blur bitmap, the background and its tint keep the layout's defaults.
            if (blurBitmap != null) {
                BlurConfig blurCfg = BlurConfig.load(context);
                // Apply live dark/light visibility overlay
                int bgAlpha = blurCfg.getDarkLightColor();
                if (bgAlpha != 0) {
                    // A Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                    // rather than on the loaded bitmap.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas overlayCanvas = new android.graphics.Canvas(blurBitmap);
                    android.graphics.Paint overlayPaint = WidgetHelpers.createColorPaint(bgAlpha);
                    // SRC_ATOP paints the overlay colour only where the bitmap already has pixels,
                    // so transparent areas such as rounded corners stay transparent.
                    overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    overlayCanvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // Apply widget color tint as a stretchable ImageView color filter
                int tintAlpha = blurCfg.getTintColor();
                // A tint of 0 is skipped, so no colour filter is set on the background.
                if (tintAlpha != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintAlpha);
                }
            }
            views.setViewVisibility(R.id.clock_hint_text, View.GONE);
            views.setViewVisibility(R.id.location1, View.VISIBLE);
            views.setViewVisibility(R.id.location_time1, View.VISIBLE);
            views.setViewVisibility(R.id.a_second, View.VISIBLE);

            // Tap opens the widget configuration, which offers the clock settings
            Intent mainActivityIntent = WidgetUtils.intentForWidget(appWidgetId, context, WorldClockConfigActivity6.class, "appWidgetId");
            mainActivityIntent.setData(Uri.parse("worldclock4://widget/" + appWidgetId));
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent wrapperIntent = WidgetUtils.intentForWidget(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            wrapperIntent.putExtra("reconfigure", true);
            wrapperIntent.putExtra("single_tap_action", mainActivityIntent);
            wrapperIntent.putExtra("action_label", "Clock Settings");
            wrapperIntent.setData(Uri.parse("worldclock4glass://widget/" + appWidgetId));
            wrapperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent longClickPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, wrapperIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // Tapping the clock runs the same wrapper flow that buildTapIntent creates:
            // reconfigure first, then clock settings as the single-tap action.
            views.setOnClickPendingIntent(R.id.clock, longClickPendingIntent);
            // Apply icon tint: blend the tint color over white for the dial and hands
            int iconsAlpha = BlurConfig.load(context).getIconTintColor();
            int sColorToIcons;
            if (iconsAlpha != 0) {
                // Worked example: for tint 0x80FF0000, ia is 128/255, about 0.502. Each channel
                // passes white's 255 with weight 0.498 and the tint's channel already scaled, so
                // red gets 255*0.502, about 128. Alpha is taken from white (-1), which makes the
                // result fully opaque.
                float ia = Color.alpha(iconsAlpha)  / 255f;
                int _r = WidgetUtils.blendChannel(Color.red(-1), 1f - ia, Color.red(iconsAlpha) * ia);
                int _g = WidgetUtils.blendChannel(Color.green(-1), 1f - ia, Color.green(iconsAlpha) * ia);
                int _b = WidgetUtils.blendChannel(Color.blue(-1), 1f - ia, Color.blue(iconsAlpha) * ia);
                sColorToIcons = Color.argb(Color.alpha(-1), _r, _g, _b);
            } else {
                // With no icon tint, the dial and hands use plain opaque white (-1).
                sColorToIcons = -1;
            }
            // applyTintList is called with the dial and minute-hand setter names, and each list it
            // returns is passed to another hand setter (hour, then second), so all parts of
            // R.id.a_second are given sColorToIcons.
            android.content.res.ColorStateList iconCsl = WidgetUtils.applyTintList(
                    sColorToIcons, views, R.id.a_second, "setDialTintList", sColorToIcons);
            views.setColorStateList(R.id.a_second, "setHourHandTintList", iconCsl);
            views.setColorStateList(R.id.a_second, "setSecondHandTintList", WidgetUtils.applyTintList(
                    sColorToIcons, views, R.id.a_second, "setMinuteHandTintList", sColorToIcons));

            // The corner labels get the raw tint rather than the blended colour.
            // ImageView.setColorFilter(int) uses SRC_ATOP, so a value of 0 (transparent) leaves
            // the labels unchanged.
            views.setInt(R.id.location1, "setColorFilter", iconsAlpha);
            views.setInt(R.id.location_time1, "setColorFilter", iconsAlpha);
        }
        // With null options, no sizing or label bitmaps are applied, and only the visibility, tint
        // and click settings are pushed.
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // Short widgets are sized by width, capped at the threshold. For example, a height of
            // 120 (below 145) and a width of 250 give min(250, 200) = 200 dp. A height of 180 and
            // a width of 250 give min(250, 180) = 180 dp.
            float size = (minHeight < mWidgetMinHeightThreshold) ? Math.min(minWidth, mWidgetMaxWidthForScaling) : Math.min(minWidth, minHeight);
            views.setViewLayoutHeight(R.id.clock, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.clock, size, TypedValue.COMPLEX_UNIT_DIP);
            // Set hour/minute hand size to 94% of clock size
            float handSize = size * 0.94f;
            views.setViewLayoutHeight(R.id.a_second, handSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.a_second, handSize, TypedValue.COMPLEX_UNIT_DIP);
            if (prefs.getBoolean("enable_24_hour_clock", false)) {
                WidgetUtils.formatNow(new SimpleDateFormat("HH : mm", Locale.getDefault()));
            } else {
                WidgetUtils.formatNow(new SimpleDateFormat("hh : mm", Locale.getDefault()));
            }
            // period: AM or PM (not shown in this widget)
            new SimpleDateFormat("a", Locale.getDefault()).format(new Date());

            // day_of_week
            new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date());

            // date_day_month
            new SimpleDateFormat("MMM dd", Locale.getDefault()).format(new Date());

            // year
            new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());

            // Update world clock location name (3-letter code above clock)
            String cityName = prefs.getString("world_clock_location_name_4_" + appWidgetId, "London");
            String timezoneId = WidgetUtils.getWidgetString("world_clock_location_timezone_4_", appWidgetId, prefs, "Europe/London");

            // Calculate time offset from local time in hh:mm format
            String timeOffset = "";
            try {
                long currentTime = System.currentTimeMillis();
                // TimeZone.getTimeZone returns GMT for an unknown id, so a bad id gives an offset
                // relative to GMT instead of throwing.
                TimeZone targetTZ = TimeZone.getTimeZone(timezoneId);
                TimeZone localTZ = TimeZone.getDefault();

                // Get offset difference in minutes
                int offsetMinutes = (targetTZ.getOffset(currentTime) - localTZ.getOffset(currentTime)) / (60 * 1000);

                if (offsetMinutes == 0) {
                    // Equal offsets are shown as "0", without a sign.
                    timeOffset = "0";
                } else {
                    // Calculate hours and minutes
                    String sign = offsetMinutes > 0 ? "+" : "-";
                    // Splitting the absolute value keeps both parts positive. For example, -90
                    // becomes "-1:30" rather than mixing signs.
                    int absMinutes = Math.abs(offsetMinutes);
                    int hours = absMinutes / 60;
                    int minutes = absMinutes % 60;

                    // 330 minutes gives 5 hours and 30 minutes, so the label is "+5:30"; 120
                    // minutes gives just "+2".
                    if (minutes == 0) {
                        // Whole hours only
                        timeOffset = sign + hours;
                    } else {
                        // Include minutes in hh:mm format
                        timeOffset = sign + hours + ":" + String.format(Locale.US, "%02d", minutes);
                    }
                }
            } catch (Exception e) {
                // Any failure leaves the offset label empty rather than aborting the update.
                timeOffset = "";
            }

            // Shorten to 3 letters and uppercase
            String threeLetter = "";
            // "New York" becomes "NEW", "Rio" stays "RIO", and a null or empty name gives an empty
            // label.
            if (cityName != null && !cityName.isEmpty()) {
                int length = cityName.length();
                threeLetter = (length <= 3) ? cityName.toUpperCase() : cityName.substring(0, 3).toUpperCase();
            }
            threeLetter = threeLetter.toUpperCase();
            timeOffset = timeOffset.toUpperCase();

            // Create bitmaps with a font size scaled to the widget size
            float cornerTextSize = size * 0.09f;
            android.graphics.Bitmap abbrevBitmap = TextBitmapCreator.createTextBitmap(context, threeLetter, cornerTextSize,
                    64, 18, false);
            android.graphics.Bitmap offsetBitmap = TextBitmapCreator.createTextBitmap(context, timeOffset, cornerTextSize,
                    64, 18, false);

            // The labels are images rather than text views, so text size and font are fixed when
            // the bitmap is built.
            views.setImageViewBitmap(R.id.location1, abbrevBitmap);
            views.setImageViewBitmap(R.id.location_time1, offsetBitmap);

            // The abbreviation gets a bottom margin and the offset a top margin of the same size,
            // 65 dp for a 200 dp clock, so both move together as the widget is resized.
            float marginDp = size * 0.325f;
            views.setViewLayoutMargin(R.id.location1, RemoteViews.MARGIN_BOTTOM, marginDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location_time1, RemoteViews.MARGIN_TOP, marginDp, TypedValue.COMPLEX_UNIT_DIP);
        }
        // A single push covers both the licensed and the recovery layouts.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The widget is re-rendered with the new options first, and the resize is scheduled
        // afterwards.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-render with the new size before the resize is scheduled.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Stored per-widget data is cleaned up for each deleted id.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs when the last instance of this provider is removed, so the shared
        // receiver is unregistered only then.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was already unregistered, ignore
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs when the first instance is added, which starts the time updates.
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts; after that, the four time
        // actions re-render every instance with its current options.
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget6.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Load the WidgetPrefs SharedPreferences file
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // Start the service if it's not already running
        ServiceHelper.startServiceIfNotStarted(context, WorldClockWidget6.class, ThemeCheckerService.class);

        // Register receiver dynamically if not already registered
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        // Each requested id is rendered with the options the host currently reports, so sizing
        // matches the live widget.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

}
