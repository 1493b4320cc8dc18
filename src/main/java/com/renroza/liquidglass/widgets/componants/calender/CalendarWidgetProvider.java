/*
 * Builds and refreshes a square calendar home-screen widget whose month grid is filled by
 * CalendarWidgetService through a remote adapter. Every render goes through updateWidget, which
 * receives the widget's options Bundle; onUpdate, size changes, date and time broadcasts and the
 * month arrows all call it. Per-widget state lives in default SharedPreferences, chiefly a month
 * offset under "current_month_offset_" plus the widget id, which the arrow broadcasts change and
 * updateWidget reads back. A static receiver for date, time and timezone changes is registered on
 * the application context and released in onDisabled. refreshBlurHints redraws widgets either as a
 * hint or through background blur work.
 */
package com.renroza.liquidglass.widgets.componants.calender;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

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
import com.renroza.liquidglass.widgets.services.CalendarWidgetService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask6;
import unnamed.WidgetUpdateReceiver5;

public class CalendarWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "CalendarWidgetProvider";
    /**
     * Shared by every instance of this provider. registerDateReceiver assigns it just before
     * registering, and onDisabled sets it back to null only after a successful unregister.
     */
    public static WidgetUpdateReceiver5 dateChangeReceiver;

    // Default icon and background colors
    public static final int defaultIconColor = Color.parseColor("#000000");
    /**
     * Fallbacks used when "widget_icon_color" or "widget_bg_color" were never saved; updateWidget
     * passes the resulting values to CalendarWidgetService.
     */
    public static final int defaultBackgroundColor = Color.parseColor("#f5ca00");

    /**
     * Puts a calendar-layout RemoteViews into its hint state. Each calendar part, including the
     * visibility background, is set to GONE so it takes no space, and only the hint text stays
     * visible. updateWidget sets the same views back to VISIBLE.
     */
    public static void hideCalendarViews(RemoteViews views) {
        views.setViewVisibility(R.id.month_title, View.GONE);
        views.setViewVisibility(R.id.week_header, View.GONE);
        views.setViewVisibility(R.id.calendar_grid, View.GONE);
        views.setViewVisibility(R.id.prev_month_button, View.GONE);
        views.setViewVisibility(R.id.next_month_button, View.GONE);
        views.setViewVisibility(R.id.background_image_improve, View.GONE);
        views.setViewVisibility(R.id.calendar_hint_text, View.VISIBLE);
    }

    /**
     * Wraps a view intent for the calendar content URI inside an intent for
     * WidgetConfigureActivity, marked as a square-mode reconfiguration at the given dp size. A tap
     * therefore opens the configuration screen, which carries the calendar launch as its
     * single-tap action. The PendingIntent is mutable and keyed by widget id through
     * WidgetTapIntents.
     */
    public static android.app.PendingIntent createOpenCalendarIntent(
            int appWidgetId, Context context, int squareSizeDp) {
        Intent launch = new Intent(Intent.ACTION_VIEW);
        launch.setData(android.net.Uri.parse("content://com.android.calendar/time"));

        Intent config = new Intent(context, WidgetConfigureActivity.class);
        config.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        config.putExtra("reconfigure", true);
        config.putExtra("square_mode", true);
        config.putExtra("square_size_dp", squareSizeDp);
        // The nested Intent travels as a Parcelable extra under "single_tap_action", together with
        // its "Open Calendar" label.
        config.putExtra("single_tap_action", launch);
        config.putExtra("action_label", "Open Calendar");
        config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, config,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT |
                        android.app.PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Re-renders every placed instance with its current options, so the month title and today
     * highlight follow a new date, time or timezone.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CalendarWidgetProvider.class);

        for (int appWidgetId : allWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        WidgetHelper.logDebugWithIndex(new StringBuilder("Widget refresh completed for "), allWidgetIds.length, " widgets", TAG);
    }

    // Method to register date change receiver
    public static void registerDateReceiver(Context context) {
        // Only the first call made while the field is null creates and registers a receiver.
        // onEnabled and every onUpdate call this method, so without the guard each call would
        // register another receiver.
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new WidgetUpdateReceiver5(1);

            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED,
                    Intent.ACTION_TIME_CHANGED);

            try {
                // From Android 13 a runtime receiver must declare whether it is exported, so
                // RECEIVER_NOT_EXPORTED is passed there; older releases use the two-argument form.
                // The application context is used because the context a broadcast hands to a
                // receiver cannot register receivers itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(dateChangeReceiver, filter,
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(dateChangeReceiver, filter);
                }
                Log.d(TAG, "Date receiver registered successfully");
            } catch (Exception e) {
                Log.e(TAG, "Failed to register receiver", e);
            }
        }
    }

    /**
     * For each placed widget, chooses between a plain hint and a blurred hint. Without a saved
     * capture rectangle the hint is pushed at once; otherwise WidgetHintTask6 does the work on a
     * new background thread.
     */
    public static void refreshBlurHints(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] calendarWidgetIds = WidgetUtils.getWidgetIds(awm, context, com.renroza.liquidglass.widgets.componants.calender.CalendarWidgetProvider.class);
        // Returns early if the id lookup gives null; an empty array just skips the loop.
        if (calendarWidgetIds == null) return;

        for (int widgetId : calendarWidgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightToUseDashboard = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // A widget shorter than the threshold is sized by its width, capped at the scaling
            // limit; otherwise by its smaller side. With the defaults of 145 and 200, a 250 by 120
            // widget gives min(250, 200) = 200, and a 250 by 180 widget gives 180.
            int squareSize = (minHeight < minHeightToUseDashboard) ?
                    Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            int savedX = WidgetConfigureActivity.getSavedX(widgetId, context);
            int savedY = WidgetConfigureActivity.getSavedY(widgetId, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();

            // Any negative coordinate or non-positive size counts as no saved area, so a widget
            // that was never configured takes this branch.
            if (savedX < 0 || savedY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                // No saved capture area: show the hint text instead of the calendar
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.calendar_widget_provider_you);
                hideCalendarViews(views);

                // Set the square size
                views.setViewLayoutWidth(R.id.cal_main, (float)squareSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.cal_main, (float)squareSize, TypedValue.COMPLEX_UNIT_DIP);

                // Add click handling
                views.setOnClickPendingIntent(R.id.cal_main,
                        createOpenCalendarIntent(widgetId, appContext, squareSize));

                WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
            } else {
                // Execute in background thread and pass all necessary data
                HandlerThread thread = new HandlerThread(StringFormatter.concat("CalendarHintBlur-", widgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintTask6(
                        appContext, savedX, savedY, (int)savedWidth, (int)savedHeight,
                        squareSize, widgetId, thread, 10));
            }
        }
    }

    // Blends the overlay color over the base color by the overlay's alpha, keeping the base alpha
    public static int blendColor(int bg, int overlay) {
        // The overlay's alpha, scaled to the range 0 to 1, is the blend weight. For each channel,
        // WidgetUtils.blendChannel gets the base value with weight 1 - alpha and the overlay value
        // already multiplied by alpha. The result keeps the base alpha. A fully transparent
        // overlay gives alpha 0, so its term is 0 and the base weight is 1.
        float alpha = Color.alpha(overlay) / 255f;
        return Color.argb(
                Color.alpha(bg),
                WidgetUtils.blendChannel(Color.red(bg), 1 - alpha, Color.red(overlay) * alpha),
                WidgetUtils.blendChannel(Color.green(bg), 1 - alpha, Color.green(overlay) * alpha),
                WidgetUtils.blendChannel(Color.blue(bg), 1 - alpha, Color.blue(overlay) * alpha)
        );
    }

    /**
     * Renders one widget. It picks the gated or calendar layout and applies the blurred
     * background. When options exist, it also sizes everything from one square size, lays out the
     * month, and binds the adapter and tap targets. Finally it pushes the views.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightToUseDashboard = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
        // This icon tint colors the month title, the arrow icons and the weekday headers, and is
        // blended into the header text colors.
        int themeColor = BlurConfig.load(context).getIconTintColor();
        RemoteViews views;

        // A preference named after this class gates the calendar. When it is unset or false, the
        // alternate layout is shown, a tap on it goes to LicenseGate's recovery intent, and none
        // of the calendar setup in this branch runs.
        if (!preferences.getBoolean("CalendarWidgetProvider", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_provider_you);
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.cal_main);

            // 1. Load pre-blurred bitmap directly
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A missing blur bitmap leaves the layout's own background, and no tint is applied
            // either.
            if (blurredBitmap != null) {
                BlurConfig c = BlurConfig.load(context);
                // Apply dark/light blend color if set (0 = none)
                int ccb = c.getDarkLightColor();
                if (ccb != 0) {
                    // A Canvas needs a mutable bitmap, so drawing goes onto a mutable copy; the
                    // loaded bitmap is not drawn on.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurredBitmap);
                    android.graphics.Paint blendPaint = WidgetHelpers.createColorPaint(ccb);
                    // SRC_ATOP paints the blend color only where the bitmap already has pixels,
                    // keeping its transparency. drawPaint covers the whole canvas.
                    blendPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(blendPaint);
                }

                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int overlayColor = c.getTintColor();
                // A tint of 0 means none. Any other value is applied through the image view's
                // setColorFilter.
                if (overlayColor != 0)
                    views.setInt(R.id.background_image, "setColorFilter", overlayColor);
            }

            // 2. Update visibility for proper view states
            views.setViewVisibility(R.id.calendar_hint_text, View.GONE);
            // These calls reverse hideCalendarViews, so a widget that was showing the hint returns
            // to the calendar when it is rendered here.
            views.setViewVisibility(R.id.month_title, View.VISIBLE);
            views.setViewVisibility(R.id.week_header, View.VISIBLE);
            views.setViewVisibility(R.id.calendar_grid, View.VISIBLE);
            views.setViewVisibility(R.id.prev_month_button, View.VISIBLE);
            views.setViewVisibility(R.id.next_month_button, View.VISIBLE);

            // The layer's visibility is set in both cases, so turning the preference off hides the
            // layer on the next render.
            if (preferences.getBoolean("improve_visibility", false)) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
            {
                // The month arrows send broadcasts back to this provider, and onReceive handles
                // them. The request codes appWidgetId * 1000 and appWidgetId * 1000 + 1 give each
                // widget its own pair; widget 7 uses 7000 and 7001.
                Intent prevIntent = WidgetHelper.createActionIntent(context, CalendarWidgetProvider.class, "com.renroza.materialyou.PREV_MONTH", "appWidgetId", appWidgetId);
                // prev_month_button2 is the arrow's touch target. It is sized to a quarter of the
                // square below, larger than the visible icon.
                prevIntent = WidgetHelper.setClickIntent(views, R.id.prev_month_button2,
                        PendingIntent.getBroadcast(context, appWidgetId * 1000, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                        context, CalendarWidgetProvider.class);
                // The intent returned by setClickIntent is reused for the next arrow, with its
                // action switched to NEXT_MONTH. EXTRA_APPWIDGET_ID is the string "appWidgetId",
                // the same key the previous intent was built with, and onReceive reads it.
                prevIntent.setAction("com.renroza.materialyou.NEXT_MONTH");
                prevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                views.setOnClickPendingIntent(R.id.next_month_button2,
                        PendingIntent.getBroadcast(context, appWidgetId * 1000 + 1, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                views.setInt(R.id.prev_month_button, "setColorFilter", themeColor);
                views.setInt(R.id.next_month_button, "setColorFilter", themeColor);
            }
        }

        // Without options there is nothing to size from, so only the views configured above are
        // pushed.
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            int squareSize = minHeight < minHeightToUseDashboard ?
                    Math.min(minWidth, maxWidthForScaling) :
                    Math.min(minWidth, minHeight);

            // Every length below is a fraction of the square size in dp. At 200 the title is 18,
            // the weekday text 13 and the spacing 2.
            float titleSize = squareSize * 0.09f;
            float dayHeaderTextSize = squareSize * 0.065f;
            float spacing = squareSize * 0.01f;
            // Signed month offset stored per widget by onReceive: 0 is the current month and -1
            // the previous one.
            int monthOffset = WidgetHelpers.getIndexedInt("current_month_offset_", appWidgetId, preferences, 0);
            Calendar calendar = Calendar.getInstance();
            // Adding months rolls the year when needed, so offset -1 in January shows December of
            // the prior year. Calendar clamps the day when the target month is shorter.
            calendar.add(Calendar.MONTH, monthOffset);
            boolean startWithMonday = preferences.getBoolean("calendar_week_start_monday", false);
            int todayDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // Converts Calendar's 1-based weekdays (Sunday 1, Monday 2) into a 0-based column for
            // the chosen week start. With a Monday start, Sunday gives (1 - 2 + 7) % 7 = 6, and
            // the +7 keeps the result non-negative.
            int adjustedTodayIndex = startWithMonday ?
                    ((todayDayOfWeek - Calendar.MONDAY + 7) % 7) :
                    ((todayDayOfWeek - Calendar.SUNDAY + 7) % 7);
            // The clone is moved to day 1 to count leading blank cells, leaving the displayed date
            // unchanged.
            Calendar firstDayOfMonth = (Calendar) calendar.clone();
            firstDayOfMonth.set(Calendar.DAY_OF_MONTH, 1);
            int firstDayOfWeek = firstDayOfMonth.get(Calendar.DAY_OF_WEEK);
            int firstDayIndex = startWithMonday ?
                    ((firstDayOfWeek - Calendar.MONDAY + 7) % 7) :
                    ((firstDayOfWeek - Calendar.SUNDAY + 7) % 7);
            int daysInMonth = firstDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            int cellsNeeded = firstDayIndex + daysInMonth;
            // Five rows hold 35 cells; anything more needs six. A 31-day month starting in column
            // 5 needs 36 cells, so 6 rows and 42 items. One starting in column 4 needs exactly 35,
            // so 5 rows.
            int requiredRows = (cellsNeeded > 35) ? 6 : 5;
            int totalCells = requiredRows * 7;
            StringBuilder calculationLog = new StringBuilder("PROVIDER CALCULATION: Month=");
            calculationLog.append(calendar.get(Calendar.MONTH) + 1);
            calculationLog.append(", FirstDay=");
            WidgetHelpers.appendValues(calculationLog, firstDayIndex, ", DaysInMonth=", daysInMonth, ", CellsNeeded=");
            WidgetHelpers.appendValues(calculationLog, cellsNeeded, ", RequiredRows=", requiredRows, ", TotalItems=");
            WidgetHelper.logDebugWithValue(calculationLog, totalCells, TAG);

            // Labels go by position, not by view name. Slot 0 is the view with id sunday, so with
            // a Monday start that view shows "M" and the saturday view shows the second "S".
            String[] dayLabels = startWithMonday ?
                    new String[]{"M", "T", "W", "T", "F", "S", "S"} :
                    new String[]{"S", "M", "T", "W", "T", "F", "S"};
            int[] dayIds = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday,
                    R.id.thursday, R.id.friday, R.id.saturday};

            for (int k = 0; k < dayIds.length; k++) {
                views.setTextViewText(dayIds[k], dayLabels[k]);
            }

            // The headers use the white65 resource blended with the theme color. Today's column
            // uses plain white blended the same way.
            int headerColor = blendColor(context.getResources().getColor(R.color.white65), themeColor);
            views.setTextColor(R.id.sunday, headerColor);
            views.setTextColor(R.id.monday, headerColor);
            views.setTextColor(R.id.tuesday, headerColor);
            views.setTextColor(R.id.wednesday, headerColor);
            views.setTextColor(R.id.thursday, headerColor);
            views.setTextColor(R.id.friday, headerColor);
            views.setTextColor(R.id.saturday, headerColor);

            // Only at offset 0 is the computed column today's, so the highlight is applied only
            // then.
            if (monthOffset == 0) {
                int todayHeaderColor = blendColor(context.getResources().getColor(R.color.white), themeColor);
                // The modulo keeps adjustedTodayIndex between 0 and 6, so exactly one case
                // matches.
                switch (adjustedTodayIndex) {
                    case 0:
                        views.setTextColor(R.id.sunday, todayHeaderColor);
                        break;
                    case 1:
                        views.setTextColor(R.id.monday, todayHeaderColor);
                        break;
                    case 2:
                        views.setTextColor(R.id.tuesday, todayHeaderColor);
                        break;
                    case 3:
                        views.setTextColor(R.id.wednesday, todayHeaderColor);
                        break;
                    case 4:
                        views.setTextColor(R.id.thursday, todayHeaderColor);
                        break;
                    case 5:
                        views.setTextColor(R.id.friday, todayHeaderColor);
                        break;
                    case 6:
                        views.setTextColor(R.id.saturday, todayHeaderColor);
                        break;
                }
            }

            views.setViewLayoutHeight(R.id.cal_main, squareSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.cal_main, squareSize, TypedValue.COMPLEX_UNIT_DIP);
            // This builds the same intent createOpenCalendarIntent returns, at this square size,
            // for taps on the widget body. Taps on day cells use the template set further down.
            Intent launch = new Intent(Intent.ACTION_VIEW);
            launch.setData(android.net.Uri.parse("content://com.android.calendar/time"));

            Intent config = new Intent(context, WidgetConfigureActivity.class);
            config.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            config.putExtra("reconfigure", true);
            config.putExtra("square_mode", true);
            config.putExtra("square_size_dp", squareSize);
            config.putExtra("single_tap_action", launch);
            config.putExtra("action_label", "Open Calendar");
            config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            views.setOnClickPendingIntent(R.id.cal_main,
                    WidgetTapIntents.getActivity(context, appWidgetId, config,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            // The grid gets the height left after the title, the spacing, the header offset, the
            // weekday row plus a 1.5% gap, the grid's top margin, and a bottom padding that is
            // smaller for six rows. At 200 dp with five rows: 200 - (18 + 2 + 46 + 16 + 8) - 4 =
            // 106. With six rows the padding is 1, giving 109.
            float headerStartMargin = squareSize * 0.23f;
            float gridStartMargin = squareSize * 0.04f;
            float effectivePadding = (requiredRows == 6) ? squareSize * 0.005f : squareSize * 0.02f;
            float availableHeight = squareSize - (titleSize + spacing + headerStartMargin + (dayHeaderTextSize + (squareSize * 0.015f)) + gridStartMargin) - effectivePadding;

            // For six rows the grid is kept at least half the square tall. At 200 dp that floor is
            // 100, below the computed 109, so nothing changes.
            if (requiredRows == 6) {
                float minGridHeight = squareSize * 0.50f;
                if(availableHeight < minGridHeight) {
                    availableHeight = minGridHeight;
                    Log.d(TAG, "ADJUSTED: Grid height increased to ensure 6 rows fit: " + availableHeight);
                }
            }

            views.setViewLayoutHeight(R.id.calendar_grid, availableHeight, TypedValue.COMPLEX_UNIT_DIP);
            // The grid is inset 6% on each side, and the weekday header by that plus the spacing.
            float calendarMargin = squareSize * 0.06f;
            views.setViewLayoutMargin(R.id.month_title, RemoteViews.MARGIN_TOP, spacing, COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_TOP, squareSize * 0.1f, COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_START, squareSize * 0.1f, COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_TOP, squareSize * 0.1f, COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_END, squareSize * 0.1f, COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.prev_month_button, squareSize * 0.08f, COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.prev_month_button, squareSize * 0.08f, COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.next_month_button, squareSize * 0.08f, COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.next_month_button, squareSize * 0.08f, COMPLEX_UNIT_DIP);
            // The arrow tap targets are a quarter of the square each, while the visible arrow
            // icons are 8%.
            views.setViewLayoutHeight(R.id.next_month_button2, squareSize * 0.25f, COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.next_month_button2, squareSize * 0.25f, COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.prev_month_button2, squareSize * 0.25f, COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.prev_month_button2, squareSize * 0.25f, COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_START, calendarMargin, COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_END, calendarMargin, COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_TOP, gridStartMargin, COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_BOTTOM, 0, COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.week_header, RemoteViews.MARGIN_START, calendarMargin + spacing, COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.week_header, RemoteViews.MARGIN_TOP, headerStartMargin, COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.week_header, RemoteViews.MARGIN_END, calendarMargin + spacing, COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.sunday, COMPLEX_UNIT_DIP, dayHeaderTextSize);
            views.setTextViewTextSize(R.id.monday, COMPLEX_UNIT_DIP, dayHeaderTextSize);
            views.setTextViewTextSize(R.id.tuesday, COMPLEX_UNIT_DIP, dayHeaderTextSize);
            views.setTextViewTextSize(R.id.wednesday, COMPLEX_UNIT_DIP, dayHeaderTextSize);
            views.setTextViewTextSize(R.id.thursday, COMPLEX_UNIT_DIP, dayHeaderTextSize);
            views.setTextViewTextSize(R.id.friday, COMPLEX_UNIT_DIP, dayHeaderTextSize);
            views.setTextViewTextSize(R.id.saturday, COMPLEX_UNIT_DIP, dayHeaderTextSize);

            // Month and year use the device locale, and "MMM" gives the short month name. The
            // title is upper-cased, drawn into a bitmap at titleSize, and then tinted with the
            // theme color.
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            String monthName = monthFormat.format(calendar.getTime());
            String year = yearFormat.format(calendar.getTime());

            views.setImageViewBitmap(R.id.month_title, null);
            String titleText = monthName.toUpperCase() + " " + year;
            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, titleText, titleSize,
                    64, Gravity.CENTER, false);
            views.setImageViewBitmap(R.id.month_title, titleBitmap);
            views.setInt(R.id.month_title, "setImageAlpha", 255);
            views.setInt(R.id.month_title, "setColorFilter", themeColor);

            WidgetHelper.logDebugWithIndex(new StringBuilder("FINAL LAYOUT: ")
                    .append(monthName).append(" ").append(year).append(" with "), requiredRows, " rows completed", TAG);
            // These colors and the black-and-white settings reach CalendarWidgetService only as
            // extras on the adapter intent.
            int widgetIconColor = preferences.getInt("widget_icon_color", defaultIconColor);
            int widgetBgColor = preferences.getInt("widget_bg_color", defaultBackgroundColor);
            boolean blackWhiteEnabled = preferences.getBoolean("black_white_mode", false);
            int blackWhiteColor = preferences.getInt("black_white_mode_color", Color.BLACK);
            Intent adapterIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, CalendarWidgetService.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            adapterIntent.putExtra("widget_icon_color", widgetIconColor);
            adapterIntent.putExtra("widget_bg_color", widgetBgColor);
            adapterIntent.putExtra("black_white_mode", blackWhiteEnabled);
            adapterIntent.putExtra("bw_mode_color", blackWhiteColor);
            Log.d(TAG, "COLORS PASSED TO SERVICE: Icon=#" + String.format("%08X", widgetIconColor) +
                    ", Background=#" + String.format("%08X", widgetBgColor) +
                    ", BlackWhite=" + blackWhiteEnabled);
            // Intent equality ignores extras but includes the data URI, and RemoteViewsService
            // keys its factories by intent equality. Putting the id, offset and current time in
            // the URI makes each update's adapter intent distinct, so the new extras and offset
            // take effect.
            adapterIntent.setData(android.net.Uri.parse("calendar_widget://" + appWidgetId
                    + "/offset/" + monthOffset + "/time/" + System.currentTimeMillis()));
            views.setRemoteAdapter(R.id.calendar_grid, adapterIntent);
            // A tap on a day cell sends this template with the cell's empty fill-in, which opens the
            // default calendar app.
            views.setPendingIntentTemplate(R.id.calendar_grid, PendingIntent.getActivity(context, appWidgetId,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Asks the host to reload the grid's items, so the service rebuilds them for the
            // current month and offset.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.calendar_grid);
        }

        // One update sends whatever was set above, for either layout, including the collection
        // adapter.
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize re-renders at once with the new options, and then asks WidgetConfigureActivity
        // to schedule its resize handling for this widget.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removal of per-widget data is delegated to WidgetCleanup, which receives the deleted
        // ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister the date change receiver
        if (dateChangeReceiver != null) {
            // onDisabled runs once the last instance is removed. Unregistering a receiver the
            // system does not hold throws IllegalArgumentException; that is logged here and the
            // field keeps its value.
            try {
                context.getApplicationContext().unregisterReceiver(dateChangeReceiver);
                dateChangeReceiver = null;
                Log.d(TAG, "Date receiver unregistered");
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Receiver was not registered", e);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // onEnabled runs when the first instance is placed. onUpdate registers as well, which
        // covers a new process where the static field starts null again.
        super.onEnabled(context);
        // Register date change receiver when first widget is added
        registerDateReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive first dispatches the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled, onDisabled and onAppWidgetOptionsChanged; the custom actions are checked
        // after that.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) return;

        // Handle date/time changes
        if (Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_CHANGED.equals(action)) {

            Log.d(TAG, "onReceive triggered with action: " + action);
            refreshAllWidgets(context);

        } else if ("com.renroza.materialyou.PREV_MONTH".equals(action) || "com.renroza.materialyou.NEXT_MONTH".equals(action)) {
            // Arrow broadcasts without a widget id are ignored.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int offset = WidgetHelpers.getIndexedInt("current_month_offset_", appWidgetId, preferences, 0);

            // Each tap moves one month: PREV_MONTH from 0 stores -1, and NEXT_MONTH from there
            // stores 0 again. No limit is applied in either direction.
            if ("com.renroza.materialyou.PREV_MONTH".equals(action)) offset--;
            else offset++;

            // The key must match the prefix updateWidget reads through getIndexedInt. apply writes
            // to disk later, but the in-memory value is already updated for the render below.
            preferences.edit().putInt("current_month_offset_" + appWidgetId, offset).apply();
            WidgetUtils.logDebugPair(new StringBuilder("Month offset changed to: "), offset, " for widget ", appWidgetId, TAG);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // ServiceHelper starts ThemeCheckerService if it is not already running.
        ServiceHelper.startServiceIfNotStarted(context, CalendarWidgetProvider.class, ThemeCheckerService.class);

        // Register receiver if not already registered
        registerDateReceiver(context);

        // Each id is rendered with its own options, so instances of different sizes get their own
        // square size.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
