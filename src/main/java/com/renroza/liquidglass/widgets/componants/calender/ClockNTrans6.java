/*
 * Draws a square clock widget: hours and minutes in large type, a weekday line and a short
 * month-and-day line. Each is rendered as a bitmap inside a container that is sized to the
 * widget's square side. onUpdate, onAppWidgetOptionsChanged and onReceive all lead to
 * updateWidget. updateWidget chooses a licensed or unlicensed layout, paints the blurred wallpaper
 * background, colors the text and, when size options exist, scales the container, text and
 * margins. A static time receiver is registered at most once per process and released in
 * onDisabled. refreshWidgets instead shows a hint, either built by a background task or as a plain
 * layout.
 */
package com.renroza.liquidglass.widgets.componants.calender;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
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
import java.util.Locale;

import unnamed.WidgetHelpers;
import unnamed.WidgetHelper;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask6;
import unnamed.WidgetUpdateReceiver5;

public class ClockNTrans6 extends AppWidgetProvider {

    private static final int CALENDER9_COLOR = Color.parseColor("#f5ca00");

    /**
     * One receiver per process, shared by all instances. Null means none is registered from here;
     * the field is emptied again after a process restart, which is why onUpdate checks it.
     */
    public static WidgetUpdateReceiver5 timeReceiver;

    /**
     * Ensures the theme checker service and the time receiver are running, then redraws each
     * listed instance using its current options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, ClockNTrans6.class, ThemeCheckerService.class);

        if (timeReceiver == null) registerTimeReceiver(context);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds and pushes the RemoteViews for one instance. Sizing preferences default to a 145 dp
     * height threshold and a 200 dp width cap. With null options, only the layout, background and
     * text color are sent, with no time or date bitmaps and no configure-activity tap.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        android.widget.RemoteViews views;

        // Without the widget's enabled flag the unlicensed layout is shown
        if (!sharedPreferences.getBoolean("ClockNTrans6", false)) {
            // The flag is keyed by the class's simple name and defaults to false. The unlicensed
            // layout's tap goes to LicenseGate's recovery intent.
            views = new android.widget.RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new android.widget.RemoteViews(context.getPackageName(), R.layout.clock_n_trans6);
            
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.digi_oval);

            // A null result skips the background and tint, leaving the layout's own background in
            // place. Text coloring below still runs.
            android.graphics.Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLightOverride = cfg.getDarkLightColor();
                
                // Zero means no override. Drawing needs a mutable copy, and SRC_ATOP limits the
                // color to pixels the blur already covers, so transparent regions stay clear.
                if (darkLightOverride != 0) {
                    // Apply custom dark/light mode
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurredBitmap);
                    android.graphics.Paint colorPaint = WidgetHelpers.createColorPaint(darkLightOverride);
                    colorPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(colorPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                
                // Apply tint
                int tintColor = cfg.getTintColor();
                // A zero tint leaves the background without a color filter.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // Reverses refreshWidgets' hint state: the hint text is hidden and the time image and
            // date background are shown again.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.current_time, View.VISIBLE);
            views.setViewVisibility(R.id.date_bg, View.VISIBLE);
            // The helper gets the date view id and 0, which equals View.VISIBLE, and returns the
            // color applied to the time, date and weekday images. This runs whether or not a blur
            // bitmap was loaded.
            int calendarColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.date, 0);
            views.setInt(R.id.current_time, "setColorFilter", calendarColor);
            views.setInt(R.id.date, "setColorFilter", calendarColor);
            views.setInt(R.id.day, "setColorFilter", calendarColor);
        }

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // Side of the square in dp. With defaults, 200 by 120 gives 120 < 145, so min(200,
            // 200) = 200. A 220 by 170 widget gives min(220, 170) = 170.
            int squareSizeDp = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // Setup calendar intent AFTER determining size
            Intent calendarIntent = CalendarIntentHelper.getCalendarIntent(context);

            // Create config activity intent for tap action
            Intent configIntent = unnamed.WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", calendarIntent);
            configIntent.putExtra("action_label", "Open Calendar");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tap opens the configure activity in reconfigure mode, carrying the calendar
            // intent as the single-tap action. FLAG_UPDATE_CURRENT refreshes the extras of a
            // matching pending intent.
            android.app.PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
            // This replaces the calendar handler set earlier on digi_oval. That earlier handler
            // survives only when options are null.
            views.setOnClickPendingIntent(R.id.digi_oval, configPendingIntent);

            boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);

            // With the 24-hour preference on, 14:05 becomes 1405; otherwise hh gives 0205. Minutes
            // follow hours with no separator, and hours stay zero-padded.
            SimpleDateFormat timeFormat = new SimpleDateFormat(is24HourFormat ? "HHmm" : "hhmm", Locale.getDefault());
            String time = unnamed.WidgetUtils.formatDate(timeFormat);

            // Abbreviated month and two-digit day in the default locale, for example Mar 07 in
            // English. The weekday below is not upper-cased.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
            String date = unnamed.WidgetUtils.formatDate(dateFormat);

            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            String day = unnamed.WidgetUtils.formatDate(dayFormat);

            // At 200 dp the time is drawn at 90 (0.45 × 200), the date at 16 and the weekday at
            // 44. The other numeric arguments pass through to the helper unchanged.
            android.graphics.Bitmap clockBitmap = TextBitmapCreator.createTextBitmap(context, time, squareSizeDp * 0.45f, 68, 36, false);
            android.graphics.Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, date, squareSizeDp * 0.08f, 64, 17, false);
            android.graphics.Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, day, squareSizeDp * 0.22f, 76, 17, false);

            
            // The container is forced square at the computed side, so the drawing keeps its shape
            // even when the cell is wider or taller.
            views.setViewLayoutHeight(R.id.digi_oval, squareSizeDp, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.digi_oval, squareSizeDp, android.util.TypedValue.COMPLEX_UNIT_DIP);
            
            // Start and bottom margins scale with the side. At 200 dp the date sits 10 dp in and
            // 7.6 dp up, and the weekday sits 11.4 dp in and 16 dp up.
            views.setViewLayoutMargin(R.id.date, android.widget.RemoteViews.MARGIN_START, squareSizeDp * 0.05f, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, android.widget.RemoteViews.MARGIN_BOTTOM, squareSizeDp * 0.038f, android.util.TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.day, android.widget.RemoteViews.MARGIN_START, squareSizeDp * 0.057f, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day, android.widget.RemoteViews.MARGIN_BOTTOM, squareSizeDp * 0.08f, android.util.TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.current_time, clockBitmap);
            views.setImageViewBitmap(R.id.date, dateBitmap);
            views.setImageViewBitmap(R.id.day, dayBitmap);
        }

        // Every path through this method ends here, so each call produces exactly one update for
        // this instance.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Rebuilds the views at the new size straight away, then has the configure activity schedule
     * its resize handling for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Hands the removed ids to the shared cleanup helper once the base class has handled the
     * event.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Uses the application context, because a manifest receiver's context cannot register
     * receivers and ACTION_TIME_TICK reaches only runtime-registered receivers. The null check
     * turns repeat calls into no-ops. From Android 13 on, RECEIVER_NOT_EXPORTED blocks other apps
     * while system time broadcasts still come through.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver5(17);
            android.content.IntentFilter intentFilter = unnamed.WidgetUtils.createFilter(
                    android.content.Intent.ACTION_TIME_TICK,
                    android.content.Intent.ACTION_TIME_CHANGED,
                    android.content.Intent.ACTION_DATE_CHANGED,
                    android.content.Intent.ACTION_TIMEZONE_CHANGED);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter, android.content.Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter);
            }
        }
    }

    /**
     * Puts every instance into hint mode, and returns at once if no id list comes back. The square
     * side is computed as in updateWidget, and the configure activity's saved rectangle picks the
     * path: a background blur task when it is usable, a plain hint otherwise.
     */
    public static void refreshWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, ClockNTrans6.class);
        if (widgetIds == null) {
            return;
        }
        for (int appWidgetId : widgetIds) {
            android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // Use widget's actual size from AppWidgetOptions
            android.os.Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            int widgetSize = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // Saved position and size of the widget
            int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            // Accepts only coordinates of zero or more and dimensions not at or below zero. For
            // example, x 12, y 0 at 250 by 250 goes to the blur task, while a saved height of 0
            // falls back.
            if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0) && !(savedHeight <= 0)) {
                // Build the blurred hint on a background thread
                android.os.HandlerThread thread = new android.os.HandlerThread(unnamed.StringFormatter.formatTag("CalenderHintBlur-", appWidgetId));
                thread.start();
                android.os.Handler handler = new android.os.Handler(thread.getLooper());

                // The float size is truncated to whole units, so 250.9 becomes 250, and the
                // computed square side is passed along with it.
                handler.post(new WidgetHintTask6(appContext, savedX, savedY, (int) savedWidth, (int) savedHeight, widgetSize, appWidgetId, thread, 17));
            } else {
                // Plain hint: the time image, date background and date are hidden and the hint
                // text is shown. date_bg is sized to the square side, and the tap on digi_oval
                // goes through createCalendarTapIntent.
                android.widget.RemoteViews views = new android.widget.RemoteViews(appContext.getPackageName(), R.layout.clock_n_trans6);

                views.setViewVisibility(R.id.current_time, View.GONE);
                views.setViewVisibility(R.id.date_bg, View.GONE);
                views.setViewVisibility(R.id.date, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                views.setViewLayoutWidth(R.id.date_bg, widgetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.date_bg, widgetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setOnClickPendingIntent(R.id.digi_oval, createCalendarTapIntent(appWidgetId, appContext, widgetSize));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    /**
     * Wraps a calendar view intent on the provider's time URI as the single-tap action of a
     * configure-activity intent. That intent is flagged for square mode and carries the side in
     * dp, which updateWidget's tap does not send.
     */
    public static android.app.PendingIntent createCalendarTapIntent(int appWidgetId, Context context, int widgetSizeDp) {
        Intent calendarIntent = new Intent(Intent.ACTION_VIEW);
        calendarIntent.setData(android.net.Uri.parse("content://com.android.calendar/time"));

        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("square_mode", true);
        configIntent.putExtra("square_size_dp", widgetSizeDp);
        configIntent.putExtra("single_tap_action", calendarIntent);
        configIntent.putExtra("action_label", "Open Calendar");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * Called after the last instance goes away. Unregisters from the application context used for
     * registration. A not-registered exception is ignored, and the field then keeps its value.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }


    /**
     * The base class handles the standard widget broadcasts first. When one of the four time
     * actions arrives here, every instance of this provider is redrawn with its current options.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = unnamed.WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans6.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }

        }
    }
}
