/*
 * Drives a home-screen month calendar widget. It lays out RemoteViews over a blurred wallpaper
 * bitmap, sizes each element from the widget's reported dimensions, and hands the day grid to
 * CalendarWidgetService through a remote adapter. Each widget's displayed month is an offset
 * stored in default shared preferences. The previous and next buttons broadcast actions back to
 * onReceive, which changes that offset and calls updateAppWidget again. A static date receiver and
 * the date actions handled in onReceive re-render every widget when the date, time or time zone
 * changes.
 */
package com.renroza.liquidglass.widgets.componants.calender;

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
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.CalendarWidgetService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUpdateReceiver5;

public class CalendarWidgetProviderR extends AppWidgetProvider {
    /**
     * Fallback for the widget_icon_color preference when none is stored; it is read only in
     * updateAppWidget and forwarded to CalendarWidgetService as an intent extra.
     */
    public static final int defaultIconColor = Color.parseColor("#000000");

    /**
     * Fallback for the widget_bg_color preference, forwarded to CalendarWidgetService the same way
     * as defaultIconColor.
     */
    public static final int defaultBackgroundColor = Color.parseColor("#f5ca00");

    /**
     * Switches the shared calendar layout into hint mode by hiding every calendar element and
     * showing only calendar_hint_text. The licensed branch of updateAppWidget undoes this view by
     * view, so any view added here must also be made visible there.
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
     * Builds the tap action that opens WidgetConfigureActivity in reconfigure mode instead of the
     * calendar app. The calendar intent travels as the single_tap_action extra. The widget id is
     * the request code, so each widget keeps its own PendingIntent, and FLAG_UPDATE_CURRENT
     * replaces the extras of an existing one. updateAppWidget builds the same intent inline, so a
     * change here must be copied there.
     */
    public static PendingIntent buildCalendarTapIntent(int appWidgetId, Context context) {
        Intent calendarIntent = CalendarIntentHelper.getCalendarIntent(context);
        Intent launchIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        launchIntent.putExtra("reconfigure", true);
        launchIntent.putExtra("single_tap_action", calendarIntent);
        launchIntent.putExtra("action_label", "Open Calendar");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        return WidgetTapIntents.getActivity(context, appWidgetId, launchIntent, flags);
    }

    // Refreshes every placed widget, used on date and time changes
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, CalendarWidgetProviderR.class);
        for (int appWidgetId : ids) {
            // Options are fetched per widget because updateAppWidget sizes everything from them;
            // with null options the sizing, grid adapter and tap intent are skipped.
            Bundle options = manager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, manager, appWidgetId, options);
        }
        WidgetHelper.logDebugWithIndex(new StringBuilder("Widget refresh completed for "), ids.length, " widgets", "CalendarWidgetProviderR");
    }

    /**
     * One receiver per process. Null means this class has not registered one. It is reset to null
     * only after a successful unregister in onDisabled.
     */
    public static WidgetUpdateReceiver5 dateReceiver;

    public static void registerDateReceiver(Context context) {
        // The null check keeps onUpdate and onEnabled, which both call this, from registering a
        // second copy of the receiver.
        if (dateReceiver == null) {
            dateReceiver = new WidgetUpdateReceiver5(2);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                Intent.ACTION_DATE_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED,
                Intent.ACTION_TIME_CHANGED
            );
            try {
                // The exported flag exists only from API 33. System date and time broadcasts still
                // reach a receiver registered as not exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Registration goes through the application context: a manifest-declared
                    // receiver's own context is not allowed to register receivers, and the
                    // application context outlives this provider call.
                    context.getApplicationContext().registerReceiver(
                        dateReceiver,
                        filter,
                        Context.RECEIVER_NOT_EXPORTED
                    );
                } else {
                    context.getApplicationContext().registerReceiver(
                        dateReceiver,
                        filter
                    );
                }
                Log.d("CalendarWidgetProviderR", "Date receiver registered successfully");
            } catch (Exception e) {
                Log.e("CalendarWidgetProviderR", "Failed to register receiver", e);
            }
        }
    }

    /**
     * Shows either the hint layout or a background hint render for each placed widget, depending
     * on whether WidgetConfigureActivity has a saved position and size for it.
     */
    public static void updateHintWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, CalendarWidgetProviderR.class);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int savedX = WidgetConfigureActivity.getSavedX(widgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(widgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();

                // Any negative coordinate or non-positive size counts as never saved. For example,
                // a saved width of 0 shows the hint text even when X and Y are valid.
                if (savedX < 0 || savedY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                    RemoteViews hintViews = new RemoteViews(appContext.getPackageName(), R.layout.calendar_widget_provider_you); // same layout as the main widget
                    hideCalendarViews(hintViews);
                    // Tap intent logic
                    PendingIntent pendingIntent = buildCalendarTapIntent(widgetId, appContext);
                    // Tapping the hint opens the same reconfigure flow as the full widget, so the
                    // user can supply the missing geometry.
                    hintViews.setOnClickPendingIntent(R.id.cal_main, pendingIntent);
                    WidgetCaptureUpdates.update(appWidgetManager, widgetId, hintViews);
                } else {
                    // Each widget gets its own started HandlerThread, named with its id, so the
                    // hint task runs off the calling thread. The thread itself is handed to the
                    // task. The float sizes are truncated by the cast, so a width of 150.9 is
                    // passed as 150.
                    HandlerThread thread = new HandlerThread(
                        StringFormatter.concatInt("CalendarRHintBlur-", widgetId)
                    );
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new WidgetHintUpdater6(
                        appContext,
                        savedX,
                        savedY,
                        (int)savedWidth,
                        (int)savedHeight,
                        widgetId,
                        thread,
                        4
                    ));
                }
            }
        }
    }

    /**
     * Composites the foreground color over the background using the foreground's alpha. Each
     * channel hands blendChannel the background value, the weight 1 − alpha and the foreground
     * value already scaled by alpha. For an opaque foreground the weight is 0; for alpha 0x80 it
     * is about 0.498.
     */
    public static int blendColors(int background, int foreground) {
        float alpha = Color.alpha(foreground) / 255f;
        int r = WidgetUtils.blendChannel(Color.red(background), 1 - alpha, Color.red(foreground) * alpha);
        int g = WidgetUtils.blendChannel(Color.green(background), 1 - alpha, Color.green(foreground) * alpha);
        int b = WidgetUtils.blendChannel(Color.blue(background), 1 - alpha, Color.blue(foreground) * alpha);
        // The result keeps the background's alpha, not the foreground's.
        return Color.argb(Color.alpha(background), r, g, b);
    }

    /**
     * Rebuilds one widget's whole RemoteViews and pushes it at the end. The licensed branch picks
     * the layout, background and navigation intents. When options is non-null it also computes
     * sizes, the week header, the month title, the tap action and the grid adapter. Every call
     * starts from a fresh RemoteViews, so each visibility, color and size must be set again on
     * each call.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        android.content.SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default tuning values: a widget shorter than 145 dp is sized from its width, capped at
        // 200 dp.
        int minimumHeightThresholdValue = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maximumWidthForVerticalScalingValue = sharedPrefs.getInt("widget_max_width_for_scaling", 200);
        // This one tint color is applied to the navigation icons, the month title and, through
        // blendColors, the weekday labels.
        int iconTintColor = BlurConfig.load(context).getIconTintColor();
        RemoteViews views;
        // The license state is a boolean stored under the class name. When it is false, the locked
        // layout is shown and its tap goes to LicenseGate's recovery intent.
        boolean licensed = sharedPrefs.getBoolean("CalendarWidgetProviderR", false);
        if (!licensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_provider_you);
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.cal_main);
            // When no blurred bitmap exists, background_image keeps whatever the layout defines,
            // and no overlay or tint is applied.
            Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bg != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The bitmap is copied as mutable before drawing, so the bitmap returned by
                    // loadBlurBitmap is not drawn on. A darkLightColor of 0 means no overlay.
                    bg = bg.copy(bg.getConfig(), true);
                    Canvas canvas = new Canvas(bg);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the color only over pixels the bitmap already covers, so
                    // transparent corners stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, bg);
                int tint = blurConfig.getTintColor();
                // A tint of 0 leaves the image without a color filter.
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }

            // Reverses hideCalendarViews so that a widget leaving hint mode shows its calendar
            // again.
            views.setViewVisibility(R.id.calendar_hint_text, View.GONE);


            views.setViewVisibility(R.id.month_title, View.VISIBLE);

            views.setViewVisibility(R.id.week_header, View.VISIBLE);
            views.setViewVisibility(R.id.calendar_grid, View.VISIBLE);
            views.setViewVisibility(R.id.prev_month_button, View.VISIBLE);
            views.setViewVisibility(R.id.next_month_button, View.VISIBLE);
            boolean improveVisibility = sharedPrefs.getBoolean("improve_visibility", false);
            // The improve-visibility overlay follows a global preference rather than a per-widget
            // one.
            if (improveVisibility) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
            Intent prevIntent = WidgetHelper.createActionIntent(context, CalendarWidgetProviderR.class, "com.renroza.materialyou.PREV_MONTH_R", "appWidgetId", appWidgetId);
            // The request codes id*1000 and id*1000+1 keep the two navigation PendingIntents apart
            // for each widget. Without distinct codes, matching intents would share a single
            // PendingIntent. For widget 7 the codes are 7000 and 7001.
            PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, appWidgetId*1000, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The intent returned by setClickIntent is reused as the base of the next-month
            // broadcast, which receives its own action and widget id below.
            android.content.Intent nextIntent = WidgetHelper.setClickIntent(views, R.id.prev_month_button2, prevPendingIntent, context, CalendarWidgetProviderR.class);
            nextIntent.setAction("com.renroza.materialyou.NEXT_MONTH_R");
            nextIntent.putExtra("appWidgetId", appWidgetId);
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, appWidgetId*1000+1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.next_month_button2, nextPendingIntent);
            // Apply the icon tint color to the prev/next buttons
            views.setInt(R.id.prev_month_button, "setColorFilter", iconTintColor);
            views.setInt(R.id.next_month_button, "setColorFilter", iconTintColor);
        }

        // --- Dynamic Text Sizing Logic ---
        if (options != null) {
            // Missing keys read as 0, which turns every derived size below into 0.
            int minWidth = options.getInt("appWidgetMinWidth");
            // Example: a widget of 300×120 dp is below the 145 threshold, so the base is min(300,
            // 200) = 200. A 250×250 widget uses min(250, 250) = 250.
            int minHeight = options.getInt("appWidgetMinHeight");

            // Short widgets scale by their width (capped); others by their smaller dimension.
            float baseDimension = (minHeight < minimumHeightThresholdValue) ? Math.min(minWidth, maximumWidthForVerticalScalingValue) : Math.min(minWidth, minHeight);

            // Adjust all font sizes as percentages of the base dimension
            float monthTitleTextSize = baseDimension * 0.09f;
            // With a base of 200, the title text is 18, the day names are 13 and the gap is 2, all
            // in dp.
            float dayNameTextSize = baseDimension * 0.065f;
            float verticalGap = baseDimension * 0.01f;

            // --- Determine the displayed month from the stored offset ---
            int currentOffset = WidgetHelpers.getIndexedInt("current_month_offset_", appWidgetId, sharedPrefs, 0);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, currentOffset);

            String[] dayNames;
            boolean startMondaySetting = sharedPrefs.getBoolean("calendar_week_start_monday", false);
            // This weekday belongs to today's date moved into the displayed month; it is used only
            // when the offset is 0, where it is simply today.
            int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int todayDayOfWeek;
            if (startMondaySetting) {
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). With a Monday start, (d+5)%7
                // maps Monday (2) to column 0 and Sunday (1) to column 6. With a Sunday start, d−1
                // maps Sunday to 0.
                todayDayOfWeek = (firstDayOfWeek + 5) % 7;
            } else {
                todayDayOfWeek = firstDayOfWeek - 1;
if (todayDayOfWeek < 0) todayDayOfWeek += 7;
            }

            Calendar firstDay = (Calendar) calendar.clone();
            firstDay.set(Calendar.DAY_OF_MONTH, 1);
            int firstDayOfMonth;
            int rawFirstDayOfMonth = firstDay.get(Calendar.DAY_OF_WEEK);
            if (startMondaySetting) {
                // The 1st of the month is mapped the same way, giving the number of blank cells
                // before day 1.
                firstDayOfMonth = (rawFirstDayOfMonth + 5) % 7;
            } else {
                firstDayOfMonth = rawFirstDayOfMonth - 1;
if (firstDayOfMonth < 0) firstDayOfMonth += 7;
            }
            int daysInMonthCount = firstDay.getActualMaximum(Calendar.DAY_OF_MONTH);
            int totalCells = firstDayOfMonth + daysInMonthCount;
            // Example: a 31-day month whose 1st is in column 6 needs 37 cells, so 6 rows and 42
            // items. A 28-day month starting in column 0 fits in 5 rows. There is no 4-row case.
            int totalRows = (totalCells > 35) ? 6 : 5;
            int totalItems = totalRows * 7;

            StringBuilder calculationLog = new StringBuilder("PROVIDER CALCULATION: Month=");
            calculationLog.append(calendar.get(Calendar.MONTH) + 1);
            calculationLog.append(", FirstDay=");
            WidgetHelpers.appendPair(calculationLog, firstDayOfMonth, ", DaysInMonth=", daysInMonthCount, ", CellsNeeded=");
            WidgetHelpers.appendPair(calculationLog, totalCells, ", RequiredRows=", totalRows, ", TotalItems=");
            WidgetHelper.logDebugWithValue(calculationLog, totalItems, "CalendarWidgetProviderR");

            // Set day names based on start day
            if (startMondaySetting) {
                // Use single letters for Monday start
                dayNames = new String[]{"M", "T", "W", "T", "F", "S", "S"};
            } else {
                // Use single letters for Sunday start
                dayNames = new String[]{"S", "M", "T", "W", "T", "F", "S"};
            }
            // The view ids name column positions, not days. With a Monday start, R.id.sunday shows
            // "M".
            int[] dayViewIds = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday};
            for (int i = 0; i < 7; i++) {
                views.setTextViewText(dayViewIds[i], dayNames[i]);
            }
            // Use a gray color for day names, blended with the user's chosen icon color.
                                int dayNameColor = blendColors(context.getResources().getColor(R.color.white65), iconTintColor);
            // All seven labels are reset to the dimmed color on every update, so the previous
            // day's highlight is cleared.
            views.setTextColor(R.id.sunday, dayNameColor);
            views.setTextColor(R.id.monday, dayNameColor);
            views.setTextColor(R.id.tuesday, dayNameColor);
            views.setTextColor(R.id.wednesday, dayNameColor);
            views.setTextColor(R.id.thursday, dayNameColor);
            views.setTextColor(R.id.friday, dayNameColor);
            views.setTextColor(R.id.saturday, dayNameColor);
            // Only the current month highlights a label. Example: a Wednesday with a Monday start
            // gives (4+5)%7 = 2, which is R.id.tuesday, the third column, labeled "W".
            if (currentOffset == 0) {
                // If it IS the current month, highlight the current day's name.
                // Use a primary color (like white) and blend it.
                int todayHighlightColor = blendColors(context.getResources().getColor(R.color.white), iconTintColor);
                switch (todayDayOfWeek) {
                    case 0: views.setTextColor(R.id.sunday, todayHighlightColor); break;
                    case 1: views.setTextColor(R.id.monday, todayHighlightColor); break;
                    case 2: views.setTextColor(R.id.tuesday, todayHighlightColor); break;
                    case 3: views.setTextColor(R.id.wednesday, todayHighlightColor); break;
                    case 4: views.setTextColor(R.id.thursday, todayHighlightColor); break;
                    case 5: views.setTextColor(R.id.friday, todayHighlightColor); break;
                    case 6: views.setTextColor(R.id.saturday, todayHighlightColor); break;
                }
            }

            // Tapping the widget opens the configure activity with the calendar as its single-tap action.
            android.content.Intent calIntent = CalendarIntentHelper.getCalendarIntent(context);
            // Same construction as buildCalendarTapIntent. This click replaces the cal_main action
            // set earlier by setupCalendarIntent, because the later RemoteViews action on the same
            // view wins.
            android.content.Intent copyIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            copyIntent.putExtra("reconfigure", true);
            copyIntent.putExtra("single_tap_action", calIntent);
            copyIntent.putExtra("action_label", "Open Calendar");
            copyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            PendingIntent singlePendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, copyIntent, flags);
            views.setOnClickPendingIntent(R.id.cal_main, singlePendingIntent);

            // --- Progressive Layout Adjustment ---
            // All elements are sized proportionally to the base dimension.
            float monthTitleHeight = monthTitleTextSize;
            float monthTitleTopMargin = verticalGap;
            float weekdayHeaderHeight = dayNameTextSize;
            float weekdayHeaderGap = baseDimension * 0.015f;
            float weekdayHeaderTopMargin = baseDimension * 0.23f;
            float calendarGridTopMargin = baseDimension * 0.04f;
            float calendarGridHeight;
            // The grid receives what remains of the base after the title, header and margins,
            // which together take 0.45 of the base, minus a small reserve. With a base of 200 that
            // is 0.545×200 = 109 dp for 6 rows and 0.53×200 = 106 dp for 5 rows.
            calendarGridHeight = baseDimension - (monthTitleHeight + monthTitleTopMargin + weekdayHeaderTopMargin + (weekdayHeaderGap + weekdayHeaderHeight) + calendarGridTopMargin) - (baseDimension * (totalRows == 6 ? 0.005f : 0.02f));
            float calendarGridSideMargins = baseDimension * 0.06f;
            float calendarGridBottomMargin = 0;
            if (totalRows == 6) {
                // A 6-row month never gets a grid shorter than half the base dimension.
                float minimumSafeHeight = baseDimension * 0.5f;
                if (calendarGridHeight < minimumSafeHeight) {
                    calendarGridHeight = minimumSafeHeight;
                    Log.d("CalendarWidgetProviderR", "ADJUSTED: Grid height increased to ensure 6 rows fit: " + minimumSafeHeight);
                }
            }
            // Every size here is in dp, the same unit as the option values the base came from.
            views.setViewLayoutHeight(R.id.calendar_grid, calendarGridHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Top around the month image
            views.setViewLayoutMargin(R.id.month_title, RemoteViews.MARGIN_TOP, monthTitleTopMargin, TypedValue.COMPLEX_UNIT_DIP);
            // Previous and main buttons (adjust margins as a percentage)
            float previousButtonMargins = baseDimension * 0.10f;
            // With a base of 200, the icons sit 20 dp from the top and side edges.
            views.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_TOP, previousButtonMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_START, previousButtonMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_TOP, previousButtonMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_END, previousButtonMargins, TypedValue.COMPLEX_UNIT_DIP);
            float buttonSize = baseDimension * 0.08f;
            views.setViewLayoutHeight(R.id.prev_month_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.prev_month_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.next_month_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.next_month_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            // Next and prev main buttons size
            float navButtonSize = baseDimension * 0.25f;
            // The *_button2 views carry the navigation clicks and are sized at 0.25 of the base
            // (50 dp at 200), about three times the 0.08 icons.
            views.setViewLayoutHeight(R.id.next_month_button2, navButtonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.next_month_button2, navButtonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.prev_month_button2, navButtonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.prev_month_button2, navButtonSize, TypedValue.COMPLEX_UNIT_DIP);
            // Calendar grid side margins
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_START, calendarGridSideMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_END, calendarGridSideMargins, TypedValue.COMPLEX_UNIT_DIP);
            // Calendar grid top margin
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_TOP, calendarGridTopMargin, TypedValue.COMPLEX_UNIT_DIP);
            // Bottom margin for the grid remains 0
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_BOTTOM, calendarGridBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            // Week header margins
            float weekdaySideMargins = calendarGridSideMargins + verticalGap;
            // The header margin is the grid margin plus the gap, so at a base of 200 it is 12 + 2
            // = 14 dp, inset slightly from the grid.
            views.setViewLayoutMargin(R.id.week_header, RemoteViews.MARGIN_START, weekdaySideMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.week_header, RemoteViews.MARGIN_TOP, weekdayHeaderTopMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.week_header, RemoteViews.MARGIN_END, weekdaySideMargins, TypedValue.COMPLEX_UNIT_DIP);
            
            // Set text sizes for all day name headers (Sun, Mon, Tue, etc.)
            views.setTextViewTextSize(R.id.sunday, TypedValue.COMPLEX_UNIT_DIP, dayNameTextSize);
            views.setTextViewTextSize(R.id.monday, TypedValue.COMPLEX_UNIT_DIP, dayNameTextSize);
            views.setTextViewTextSize(R.id.tuesday, TypedValue.COMPLEX_UNIT_DIP, dayNameTextSize);
            views.setTextViewTextSize(R.id.wednesday, TypedValue.COMPLEX_UNIT_DIP, dayNameTextSize);
            views.setTextViewTextSize(R.id.thursday, TypedValue.COMPLEX_UNIT_DIP, dayNameTextSize);
            views.setTextViewTextSize(R.id.friday, TypedValue.COMPLEX_UNIT_DIP, dayNameTextSize);
            views.setTextViewTextSize(R.id.saturday, TypedValue.COMPLEX_UNIT_DIP, dayNameTextSize);

            // --- Render the month title as a bitmap with TextBitmapCreator ---
            DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
            DateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            // Both strings come from the displayed, offset month, not from today.
            String monthName = monthFormat.format(calendar.getTime());
            String yearText = yearFormat.format(calendar.getTime());
            // Month title
            views.setImageViewBitmap(R.id.month_title, null); // Clear previous
            // The title is the locale's abbreviated month, upper-cased in the default locale, then
            // a space and the four-digit year, drawn at the title text size.
            views.setImageViewBitmap(R.id.month_title, TextBitmapCreator.createTextBitmap(context, monthName.toUpperCase() + " " + yearText, monthTitleTextSize, 0x40, Gravity.CENTER, false));
            views.setInt(R.id.month_title, "setImageAlpha", 255);
            // The bitmap is made fully opaque and then tinted with the icon color, like the
            // navigation icons.
            views.setInt(R.id.month_title, "setColorFilter", iconTintColor);

            WidgetHelper.logDebugWithIndex(new StringBuilder("FINAL LAYOUT: ").append(monthName).append(" ").append(yearText).append(" with "), totalRows, " rows completed", "CalendarWidgetProviderR");

            // These color settings are not used by this class's own views; they travel as extras
            // so the grid's item views can use them.
            int iconColor = sharedPrefs.getInt("widget_icon_color", defaultIconColor); // Black
            int bgColor = sharedPrefs.getInt("widget_bg_color", defaultBackgroundColor); // Yellow
            boolean blackWhiteMode = sharedPrefs.getBoolean("black_white_mode", false);
            int blackWhiteModeColor = sharedPrefs.getInt("black_white_mode_color", 0xFF000000);

            Intent serviceIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, CalendarWidgetService.class, "appWidgetId");
            serviceIntent.putExtra("widget_icon_color", iconColor);
            serviceIntent.putExtra("widget_bg_color", bgColor);
            serviceIntent.putExtra("black_white_mode", blackWhiteMode);
            serviceIntent.putExtra("bw_mode_color", blackWhiteModeColor);

            Log.d("CalendarWidgetProviderR", "COLORS PASSED TO SERVICE: Icon=" + String.format("#%08X", iconColor) + ", Background=" + String.format("#%08X", bgColor) + ", BlackWhite=" + blackWhiteMode);

            // Intent.filterEquals ignores extras but compares data. Putting the offset and the
            // current time in the URI makes each update look like a new adapter intent, so the
            // grid reloads with the new month and colors.
            Uri uri = Uri.parse("calendar_widget://"+appWidgetId+"/offset/"+currentOffset+"/time/"+System.currentTimeMillis());
            serviceIntent.setData(uri);

            // The adapter intent carries the widget id, colors and offset to
            // CalendarWidgetService, which supplies the grid's cells.
            views.setRemoteAdapter(R.id.calendar_grid, serviceIntent);
            // A tap on a day cell sends this template with the cell's empty fill-in, which opens the
            // default calendar app.
            views.setPendingIntentTemplate(R.id.calendar_grid, PendingIntent.getActivity(context, appWidgetId,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Tells the collection to fetch its items again, in case the host keeps the existing
            // adapter.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.calendar_grid);
        }
        // Runs in both branches, including when options is null, so the locked or unsized layout
        // is still pushed.
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);
    }

    /**
     * Uses the new options directly because they carry the resized dimensions. The widget is
     * re-rendered first, and then WidgetConfigureActivity is told to schedule its own resize for
     * this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
        // Signal WidgetConfigureActivity to scale widget
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * The theme checker service is started and the date receiver registered on each update, since
     * a restarted process loses the static receiver. Then each requested widget is rebuilt with
     * its current options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme checker service
        ServiceHelper.startServiceIfNotStarted(context, CalendarWidgetProviderR.class, ThemeCheckerService.class);
        // Register date receiver for automatic date updates
        registerDateReceiver(context);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Called when the first widget of this provider is placed; the receiver's null check makes
     * this and onUpdate safe to call in either order.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Register date receiver when first widget is added
        registerDateReceiver(context);
    }

    /**
     * Called after the last widget is removed. If unregistering throws IllegalArgumentException,
     * the warning is logged and dateReceiver keeps its value.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister date receiver when no more widgets
        if (dateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
                Log.d("CalendarWidgetProviderR", "Date receiver unregistered");
            } catch (IllegalArgumentException e) {
                Log.w("CalendarWidgetProviderR", "Receiver was not registered", e);
            }
        }
    }

    /**
     * Per-widget stored state is handed to WidgetCleanup for each deleted id.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // the other callbacks before the custom actions are checked.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (action == null) return;

        // Handle date/time changes
        if (Intent.ACTION_DATE_CHANGED.equals(action) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
            Intent.ACTION_TIME_CHANGED.equals(action)) {
            Log.d("CalendarWidgetProviderR", "onReceive triggered with action: " + action);
            // Every placed widget is refreshed, not only one, because a date change affects them
            // all.
            CalendarWidgetProviderR.refreshAllWidgets(context);
            return;
        }

        // Month navigation actions
        if ("com.renroza.materialyou.PREV_MONTH_R".equals(action) || "com.renroza.materialyou.NEXT_MONTH_R".equals(action)) {
            // The extra key AppWidgetManager.EXTRA_APPWIDGET_ID is the same "appWidgetId" string
            // the navigation intents were given. A missing id ends the handling.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String prefKey = "current_month_offset_" + appWidgetId;
            int offset = WidgetHelpers.getIndexedInt("current_month_offset_", appWidgetId, sharedPrefs, 0);
            if ("com.renroza.materialyou.PREV_MONTH_R".equals(action)) offset--;
            else offset++;
            // The key written here must match the prefix-plus-id key that getIndexedInt reads.
            // Example: an offset of 0 becomes −1 after a previous tap, and the next render shows
            // last month.
            sharedPrefs.edit().putInt(prefKey, offset).apply();
            WidgetUtils.logDebugWithTwoValues(new StringBuilder("Month offset changed to: "), offset, " for widget ", appWidgetId, "CalendarWidgetProviderR");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Only the tapped widget is re-rendered, with its current options, so the new offset
            // shows in the title, header and grid.
            CalendarWidgetProviderR.updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

}
