/*
 * Draws a square calendar widget: a large day-of-month number with the upper-cased weekday above
 * it and the month below. Each of the three is rendered as a bitmap and placed into RemoteViews.
 * onUpdate, onAppWidgetOptionsChanged and onReceive all lead to updateWidget. updateWidget picks a
 * licensed or unlicensed layout, paints the blurred wallpaper background and, when size options
 * exist, scales text and margins to the widget's square side. A process-wide time receiver is held
 * in a static field, registered on demand and released in onDisabled. refreshWidgets is a separate
 * hint path that either hands a blurred hint to a background task or shows a plain hint layout.
 */
package com.renroza.liquidglass.widgets.componants.calender;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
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
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.WidgetHelpers;
import unnamed.WidgetHelper;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask6;
import unnamed.WidgetUpdateReceiver5;

public class ClockNTrans4R extends AppWidgetProvider {

    /**
     * Shared by every instance in this process and registered at most once. Null means no receiver
     * is held here, so onUpdate, onEnabled and registerTimeReceiver all check it before
     * registering. After a process restart it is null again.
     */
    public static WidgetUpdateReceiver5 timeReceiver;

    /**
     * Starts the theme checker service and makes sure the time receiver exists. It then redraws
     * each requested instance using that instance's current size options from the manager.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        ServiceHelper.startServiceIfNotStarted(context, ClockNTrans4R.class, ThemeCheckerService.class);

        if (timeReceiver == null) registerTimeReceiver(context);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds the full RemoteViews for one instance and always ends with one push through
     * WidgetCaptureUpdates. The sizing rule comes from two default preferences:
     * widget_min_height_threshold (145 dp if unset) and widget_max_width_for_scaling (200 dp if
     * unset). With null options, only the layout, background and colors are sent; the date
     * bitmaps, margins and configure-activity tap are left out.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        android.widget.RemoteViews views;

        // Without the widget's enabled flag the unlicensed layout is shown
        if (!sharedPreferences.getBoolean("ClockNTrans4R", false)) {
            // The key is the class's simple name, and a missing key reads as false. Tapping
            // anywhere on this layout fires LicenseGate's recovery intent.
            views = new android.widget.RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new android.widget.RemoteViews(context.getPackageName(), R.layout.clock_n_trans4_r);

            // This calendar click handler on digi_oval stays only when options are null. Otherwise
            // it is replaced further down by the configure-activity tap.
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.digi_oval);

            // Null when no blurred background exists for this instance id. In that case the
            // background, tint and text-color steps below are all skipped and the layout's own
            // defaults stay.
            android.graphics.Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLightOverride = cfg.getDarkLightColor();
                
                // Zero means no override. Otherwise the bitmap is copied as mutable, because a
                // Canvas can only draw into a mutable bitmap. SRC_ATOP paints the color only over
                // pixels that already exist, so transparent parts of the blur stay transparent.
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
                // A tint of 0 skips the filter. The ImageView applies the filter over the bitmap
                // set just above, on top of any dark/light overlay already drawn into it.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
                
                // The helper tints the large day-number image and returns the color it chose. That
                // color is reused so all three text images match. This runs only when a blur
                // bitmap was loaded.
                int currentTime = WidgetHelper.setTintColorOnView(context, views, R.id.current_time, "setColorFilter");
                // Apply the same text color to the day and month images
                views.setInt(R.id.current_day, "setColorFilter", currentTime);
                views.setInt(R.id.date_of_y, "setColorFilter", currentTime);
            }
            // Undoes the hint state that refreshWidgets sets up: the calendar hint text is hidden
            // and the three text containers are shown again.
            views.setViewVisibility(R.id.calendar_hint_text, View.GONE);
            views.setViewVisibility(R.id.total_text, View.VISIBLE);
            views.setViewVisibility(R.id.day_ts, View.VISIBLE);
            views.setViewVisibility(R.id.dateof, View.VISIBLE);
        }

        if (options != null) {
            int minWidth = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Side of the square in dp. A short widget uses its width capped at the max: with
            // defaults, 180 by 110 gives 110 < 145, so min(180, 200) = 180. A taller widget uses
            // its smaller side: 180 by 160 gives min(180, 160) = 160.
            int squareSizeDp = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // Setup calendar intent AFTER determining size
            Intent calendarIntent = CalendarIntentHelper.getCalendarIntent(context);

            // Create config activity intent for tap action
            Intent configIntent = unnamed.WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", calendarIntent);
            configIntent.putExtra("action_label", "Open Calendar");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tap opens the configure activity in reconfigure mode and carries the calendar
            // intent as its single-tap action. FLAG_UPDATE_CURRENT replaces the extras of a
            // matching existing pending intent. FLAG_MUTABLE leaves the wrapped intent open to
            // fill-in when it is sent.
            android.app.PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.digi_oval, configPendingIntent);

            boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
            // Every format uses the default locale, so month and weekday names follow the device
            // language. The dd pattern gives a zero-padded day, such as 07.
            String dd = unnamed.WidgetUtils.formatDate(dateFormat);

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
            String mm = unnamed.WidgetUtils.formatDate(monthFormat);

            SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
            String formattedMinute = minuteFormat.format(new Date());

            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            // toUpperCase without an argument also uses the default locale, so Tuesday becomes
            // TUESDAY in English.
            String day = dayFormat.format(new Date()).toUpperCase();

            // Text sizes scale with the square side. At 180 dp, the weekday and month are 17.1
            // (0.095 × 180) and the day number is 75.6 (0.42 × 180). The other numeric arguments
            // go to the bitmap helper unchanged.
            float dayTextSize = squareSizeDp * 0.095f;
            android.graphics.Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, day, dayTextSize, 64, 18, false);
            android.graphics.Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, dd, squareSizeDp * 0.42f, 64, 17, false);
            float monthTextSize = squareSizeDp * 0.095f;
            android.graphics.Bitmap monthBitmap = TextBitmapCreator.createTextBitmap(context, mm.toUpperCase(), monthTextSize, 64, 18, false);

            // Margins scale too. At 180 dp the month image gets 10.8 dp below it and the weekday
            // image 9 dp above it, so spacing keeps its proportion as the widget is resized.
            float partMargin = squareSizeDp * 0.06f;
            views.setViewLayoutMargin(R.id.date_of_y, android.widget.RemoteViews.MARGIN_BOTTOM, partMargin, android.util.TypedValue.COMPLEX_UNIT_DIP);

            float dayMargin = squareSizeDp * 0.05f;
            views.setViewLayoutMargin(R.id.current_day, android.widget.RemoteViews.MARGIN_TOP, dayMargin, android.util.TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.current_time, timeBitmap);
            views.setImageViewBitmap(R.id.current_day, dayBitmap);
            views.setImageViewBitmap(R.id.date_of_y, monthBitmap);
        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * After a resize, updateWidget runs again with the new options so the text is rescaled at
     * once. The configure activity is then asked to schedule its resize handling for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Passes the removed ids to the shared cleanup helper after the base class has handled the
     * event.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Registers on the application context, because the context a manifest receiver gets cannot
     * register receivers, and ACTION_TIME_TICK is only delivered to receivers registered at
     * runtime. While a receiver is held, repeated calls do nothing. On Android 13 and later,
     * RECEIVER_NOT_EXPORTED keeps other apps from sending to it, while system time broadcasts
     * still arrive.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver5(16);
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
     * Redraws every instance in hint mode, and returns at once if the id list is null. For each
     * id, the square side is computed as in updateWidget. The configure activity's saved position
     * and size then decide the path: a usable saved rectangle sends the work to a background task;
     * anything else shows the plain hint.
     */
    public static void refreshWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, ClockNTrans4R.class);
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
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int widgetSize = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // Saved position and size of the widget
            int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            // Both coordinates must be zero or more, and neither saved dimension may be at or
            // below zero. For example, x 0, y 40 at 300 by 300 takes the blur path, while x -1
            // falls back to the plain hint.
            if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0) && !(savedHeight <= 0)) {
                // Build the blurred hint on a background thread
                android.os.HandlerThread thread = new android.os.HandlerThread(unnamed.StringFormatter.formatTag("ClockHintBlur-", appWidgetId));
                thread.start();
                android.os.Handler handler = new android.os.Handler(thread.getLooper());

                // The thread itself is handed to the task along with the saved rectangle. The
                // casts truncate, so a saved width of 299.7 arrives as 299.
                handler.post(new WidgetHintTask6(appContext, savedX, savedY, (int) savedWidth, (int) savedHeight, widgetSize, appWidgetId, thread, 16));
            } else {
                // Plain hint: the three text containers are hidden and the hint text is shown.
                // digi_oval is sized to the square side, and its tap is routed through
                // createCalendarTapIntent.
                android.widget.RemoteViews views = new android.widget.RemoteViews(appContext.getPackageName(), R.layout.clock_n_trans4_r);

                views.setViewVisibility(R.id.total_text, View.GONE);
                views.setViewVisibility(R.id.day_ts, View.GONE);
                views.setViewVisibility(R.id.dateof, View.GONE);
                views.setViewVisibility(R.id.calendar_hint_text, View.VISIBLE);
                views.setViewLayoutWidth(R.id.digi_oval, widgetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.digi_oval, widgetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setOnClickPendingIntent(R.id.digi_oval, createCalendarTapIntent(appWidgetId, appContext, widgetSize));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    /**
     * Builds the hint-state tap. A view intent on the calendar provider's time URI becomes the
     * single-tap action of a configure-activity intent. Unlike the intent in updateWidget, this
     * one also sets square mode and passes the current side in dp.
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
     * Runs when the last instance is removed. The receiver is unregistered from the same
     * application context it was registered on. If the system reports it was never registered, the
     * exception is swallowed and the field keeps its value.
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
     * super.onReceive runs first, so standard widget broadcasts still reach onUpdate and the other
     * callbacks. When one of the four time actions reaches this provider, every instance is
     * redrawn with its current options.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = unnamed.WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans4R.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }

        }
    }
}
