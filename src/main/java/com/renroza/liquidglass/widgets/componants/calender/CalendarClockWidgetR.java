/*
 * Drives a home-screen widget that pairs an analog clock with a month calendar grid, rendered
 * through RemoteViews for each widget instance. The framework callbacks at the bottom and the
 * static refresh helpers all end up in updateWidget, which picks a locked or unlocked layout,
 * paints the blurred background, sizes every view from the widget's minimum size, and hands the
 * day cells to CalendarWidgetService through a remote adapter. Month navigation works as a loop:
 * the arrow buttons broadcast back to this provider, onReceive shifts a per-widget month offset
 * stored in preferences, and updateWidget reads that offset again to redraw. The static
 * dateReceiver field is shared by every instance, and this class registers it at most once per
 * process.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUpdateReceiver5;

public class CalendarClockWidgetR extends AppWidgetProvider {
    /**
     * Shared by every widget of this provider; null means this class has not registered the
     * receiver in the current process, or onDisabled has since unregistered it.
     */
    public static WidgetUpdateReceiver5 dateReceiver;
    /**
     * Used as the fallback for the "widget_icon_color" preference that is passed to the grid
     * service.
     */
    public static final int defaultIconColor = Color.parseColor("#000000"); // Pure black
    public static final int defaultBackgroundColor = Color.parseColor("#f5ca00"); // Yellow background

    /**
     * Switches the layout to its placeholder state by hiding the title, week header, grid, both
     * arrows and the improved background, then showing only the hint text; callers still have to
     * set click handling and push the views.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.month_title, View.GONE);
        views.setViewVisibility(R.id.week_header, View.GONE);
        views.setViewVisibility(R.id.calendar_grid, View.GONE);
        views.setViewVisibility(R.id.prev_month_button, View.GONE);
        views.setViewVisibility(R.id.next_month_button, View.GONE);
        views.setViewVisibility(R.id.background_image_improve, View.GONE);
        views.setViewVisibility(R.id.calendar_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap action as a launch of WidgetConfigureActivity in reconfigure mode, not a
     * direct launch of the calendar app. The calendar VIEW intent travels inside it as the
     * "single_tap_action" extra.
     */
    public static PendingIntent buildOpenCalendarIntent(int widgetId, Context context) {
        Intent calendarIntent = new Intent(Intent.ACTION_VIEW);
        calendarIntent.setData(android.net.Uri.parse("content://com.android.calendar/time"));

        Intent fallbackIntent = new Intent(context, WidgetConfigureActivity.class);
        fallbackIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        fallbackIntent.putExtra("reconfigure", true);
        // The calendar intent goes in as a Parcelable extra, so the activity receives it whole and
        // can start it itself.
        fallbackIntent.putExtra("single_tap_action", calendarIntent);
        fallbackIntent.putExtra("action_label", "Open Calendar");
        // NEW_TASK is needed because the PendingIntent may be fired from outside any activity, and
        // CLEAR_TOP reuses an existing configure screen rather than stacking another one.
        fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Passing widgetId to WidgetTapIntents.getActivity lets each widget's PendingIntent stay
        // distinct, so FLAG_UPDATE_CURRENT on one widget does not replace the extras of another.
        return WidgetTapIntents.getActivity(context, widgetId, fallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Redraws every placed instance of this provider with its current size options. The date, time
     * and time-zone branch of onReceive uses it because the month grid and today's highlight
     * depend on the current date.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CalendarClockWidgetR.class);

        // Options are fetched for each id on its own because each instance can have a different
        // size, and the layout math in updateWidget scales from these options.
        for (int widgetId : widgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }

        // Logs the count, so a value of 0 shows that no instances were found.
        WidgetHelper.appendIntSuffixAndLog(new StringBuilder("Widget refresh completed for "), widgetIds.length, " widgets", "CalendarClockWidgetR");
    }

    /**
     * Idempotent: while dateReceiver is non-null, the filter is not built and nothing is
     * registered again.
     */
    public static void registerDateReceiver(Context context) {
        // A provider's callbacks may run several times in one process, so this check keeps the
        // same receiver from being registered twice.
        if (dateReceiver == null) {
            dateReceiver = new WidgetUpdateReceiver5(0);
            // A date-change broadcast alone is not enough, because a manual clock change or a
            // time-zone switch can also move "today" to another day.
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED,
                    Intent.ACTION_TIME_CHANGED
            );

            // Registration goes through the application context because the context given to a
            // manifest receiver's callback does not allow registering receivers. Failures are only
            // logged, so widget updates go on without live date refreshes.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Not exported: other apps cannot send to it, system broadcasts still arrive
                    context.getApplicationContext().registerReceiver(dateReceiver, filter,
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    // Below API 33 the export flag does not exist, so the two-argument overload is
                    // used.
                    context.getApplicationContext().registerReceiver(dateReceiver, filter);
                }
                Log.d("CalendarClockWidgetR", "Date receiver registered successfully");
            } catch (Exception e) {
                Log.e("CalendarClockWidgetR", "Failed to register receiver", e);
            }
        }
    }

    /**
     * For each widget, checks whether a saved position and size exist for the wallpaper crop. If
     * they do, the blurred hint is built on a background thread; if not, the widget falls back to
     * the plain hint layout.
     */
    public static void refreshHintBlurWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] materialYouWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, CalendarClockWidgetR.class);

        // The null check lets a null result from getWidgetIds skip the loop instead of throwing.
        if (materialYouWidgets != null) {
            for (int appWidgetId : materialYouWidgets) {
                AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
                // These come from values saved by the configure activity. A negative offset or a
                // non-positive size is treated as "never captured".
                int xOffset = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int yOffset = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context appContext = context.getApplicationContext();
                // Example: x = -1 or height = 0 takes this branch, so the widget shows only the
                // hint text and a tap opens the configure-and-calendar flow.
                if (xOffset < 0 || yOffset < 0 || width <= 0 || height <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.calendar_clock_widget_r);
                    showHintOnly(views);
                    PendingIntent calendarIntent = buildOpenCalendarIntent(appWidgetId, appContext);
                    views.setOnClickPendingIntent(R.id.cal_main, calendarIntent);
                    WidgetCaptureUpdates.update(appWidgetManager1, appWidgetId, views);
                } else {
                    // Each widget gets its own named HandlerThread, so bitmap work stays off the
                    // caller's thread and one widget's blur does not queue behind another's.
                    HandlerThread thread = new HandlerThread("CalendarHintBlur-" + appWidgetId);
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    // The thread is passed into WidgetHintUpdater6 together with the Handler's
                    // Runnable, and the float width and height are cut to whole pixels by the int
                    // casts.
                    handler.post(new WidgetHintUpdater6(
                            appContext,
                            xOffset,
                            yOffset,
                            (int) width,
                            (int) height,
                            appWidgetId,
                            thread,
                            3
                    ));
                }
            }
        }
    }

    /**
     * Composites blendedColor over baseColor using the overlay's own alpha, and keeps the base
     * color's alpha in the result. An overlay with alpha 0 gives weight 1 to the base channels and
     * 0 to the overlay channels.
     */
    public static int blendColors(int baseColor, int blendedColor) {
        // Example: an overlay alpha of 128 gives 128 / 255 ≈ 0.502, so the base channels are
        // weighted by about 0.498.
        float alpha = Color.alpha(blendedColor) / 255f;
        // For each channel the arguments are the base value, its weight (1 - alpha), and the
        // overlay value already scaled by alpha. For white under half-transparent black, that is
        // 255, ≈0.498 and 0.
        int red = WidgetUtils.blendChannel(Color.red(baseColor), 1 - alpha, Color.red(blendedColor) * alpha);
        int green = WidgetUtils.blendChannel(Color.green(baseColor), 1 - alpha, Color.green(blendedColor) * alpha);
        int blue = WidgetUtils.blendChannel(Color.blue(baseColor), 1 - alpha, Color.blue(blendedColor) * alpha);
        // The alpha comes from baseColor, so the overlay's transparency affects only the color mix
        // and never the result's opacity.
        return Color.argb(Color.alpha(baseColor), red, green, blue);
    }

    /**
     * Builds and pushes the full RemoteViews for one widget. options may be null, in which case
     * sizing, the grid adapter and the header are skipped and only the layout chosen by the unlock
     * check is pushed.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options) {
        // These same prefs supply the unlock flag, the week-start choice, the per-widget month
        // offset and the grid colors read later in this method.
        SharedPreferences prefs = WidgetHelper.preparePreferences(context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200);
        int iconTint = BlurConfig.load(context).getIconTintColor();
        // The unlock flag is stored under this class's simple name and defaults to false, so a
        // missing entry selects the locked layout.
        boolean isUnlocked = prefs.getBoolean("CalendarClockWidgetR", false);

        RemoteViews views;
        // The locked layout gets only a recovery tap action; the blur, clock tints and arrow
        // buttons below are built only when the widget is unlocked.
        if (!isUnlocked) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.calendar_clock_widget_r);
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.cal_main);

            // A null bitmap, for example when no blur has been captured for this widget, leaves
            // background_image as the layout defines it.
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
            if (bitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                // A dark/light color of 0 means no overlay, and the loaded bitmap is used as is.
                if (darkLightColor != 0) {
                    // The loaded bitmap is copied as mutable before a Canvas draws on it, because
                    // a Canvas cannot wrap an immutable bitmap.
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = WidgetHelpers.colorPaint(darkLightColor);
                    // SRC_ATOP paints the color only over pixels that already exist, so
                    // transparent areas of the blurred image stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                // The bitmap is sent inside the RemoteViews, so its size adds to the update the
                // widget host receives.
                views.setImageViewBitmap(R.id.background_image, bitmap);
                // A separate tint applied as an ImageView color filter on top of the overlay; 0
                // skips it.
                int darkRegionColor = blurConfig.getTintColor();
                if (darkRegionColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", darkRegionColor);
                }
            }
            // Undoes showHintOnly in case an earlier update left the placeholder state on this
            // widget.
            views.setViewVisibility(R.id.calendar_hint_text, View.GONE);
            views.setViewVisibility(R.id.month_title, View.VISIBLE);
            views.setViewVisibility(R.id.week_header, View.VISIBLE);
            views.setViewVisibility(R.id.calendar_grid, View.VISIBLE);
            views.setViewVisibility(R.id.prev_month_button, View.VISIBLE);
            // The returned color, when nonzero, is blended over white to color the clock; a zero
            // result leaves the hands pure white.
            int lightRegionColor = WidgetHelper.showViewAndGetLightColor(context, views, R.id.next_month_button, 0);
            int baseHandColor = Color.WHITE; // Pure white
            if (lightRegionColor != 0) {
                int blended = blendColors(Color.WHITE, lightRegionColor);
                baseHandColor = blended;
            }

            // The nested applyTintList call sets the dial tint and returns the list used for the
            // hour hand. The next statement does the same for the minute and second hands, so all
            // four parts share baseHandColor.
            views.setColorStateList(R.id.a_second, "setHourHandTintList", WidgetUtils.applyTintList(baseHandColor, views, R.id.a_second, "setDialTintList", baseHandColor));

            views.setColorStateList(R.id.a_second, "setSecondHandTintList", WidgetUtils.applyTintList(baseHandColor, views, R.id.a_second, "setMinuteHandTintList", baseHandColor));

            // The "appWidgetId" extra name is the value of AppWidgetManager.EXTRA_APPWIDGET_ID,
            // which is what onReceive reads back.
            Intent prevIntent1 = WidgetHelper.buildBroadcastIntent(context, CalendarClockWidgetR.class, "com.renroza.materialyou.PREV_MONTH", "appWidgetId", widgetId);
            // Gives each widget its own block of request codes: widget 42 uses 42000 for the
            // previous arrow and 42001 for the next.
            int uniqueBaseId = widgetId * 1000;

            // The previous-month broadcast is attached to prev_month_button2, and the returned
            // intent becomes the next-month broadcast configured on the next lines.
            Intent nextIntent1 = WidgetHelper.setClickAndNewIntent(views, R.id.prev_month_button2, PendingIntent.getBroadcast(context, uniqueBaseId, prevIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, CalendarClockWidgetR.class);
            nextIntent1.setAction("com.renroza.materialyou.NEXT_MONTH");
            nextIntent1.putExtra("appWidgetId", widgetId);
            views.setOnClickPendingIntent(R.id.next_month_button2, PendingIntent.getBroadcast(context, uniqueBaseId + 1, nextIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // The arrow icons are tinted with the same icon tint that colors the month title.
            int foundDailyWidgetId = iconTint;
            views.setInt(R.id.prev_month_button, "setColorFilter", foundDailyWidgetId);
            views.setInt(R.id.next_month_button, "setColorFilter", foundDailyWidgetId);
        }

        // Options give the size in dp, and every dimension below is a fixed fraction of
        // basePadding, so the whole layout scales together.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Example: minWidth 250 and minHeight 180 give basePadding 178, so the title is 16.02,
            // the week header 11.57 and contentPadding 1.78; with minHeight 150 the cap is 164.
            float basePadding = (minHeight > 167) ? Math.min(minWidth, 178) : Math.min(minWidth, 164);
            float calendarTextSize = basePadding * 0.09f;
            float weekHeaderTextSize = basePadding * 0.065f;
            float contentPadding = basePadding * 0.01f;

            // The offset counts months from the current month and is changed only by the arrow
            // branch of onReceive; 0 means this month.
            int monthOffset = WidgetHelpers.getIntForWidget("current_month_offset_", widgetId, prefs, 0);
            Calendar calendar = Calendar.getInstance();
            // Calendar.add rolls the year as needed: an offset of -1 in January gives December of
            // the previous year.
            calendar.add(Calendar.MONTH, monthOffset);

            // Get week start preference
            boolean isMondayFirst = prefs.getBoolean("calendar_week_start_monday", false);

            // Calculate today's day in widget coordinate (0=Sunday, 1=Monday, etc.)
            int todayDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // 1=Sunday, 2=Monday, etc.
            // Example with Monday first: Sunday (1) gives (1 + 5) % 7 = 6 and Monday (2) gives 0;
            // with Sunday first, Wednesday (4) gives 3.
            int todayWidgetIndex = isMondayFirst ?
                    ((todayDayOfWeek + 5) % 7) : // Monday=0, Tuesday=1, ..., Sunday=6
                    (todayDayOfWeek - 1);         // Sunday=0, Monday=1, ..., Saturday=6

            // Calculate the first day of the month
            Calendar monthCalendar = (Calendar) calendar.clone();
            monthCalendar.set(Calendar.DAY_OF_MONTH, 1);

            int firstDayOfWeek = monthCalendar.get(Calendar.DAY_OF_WEEK); // 1=Sunday, 2=Monday, etc.
            // The same mapping gives the blank cells before day 1. A month starting on Saturday
            // has index 6 when Sunday comes first, and index 5 when Monday comes first.
            int firstDayIndex = isMondayFirst ?
                    ((firstDayOfWeek + 5) % 7) : // Monday=0, Tuesday=1, ..., Sunday=6
                    (firstDayOfWeek - 1);         // Sunday=0, Monday=1, ..., Saturday=6

            // getActualMaximum gives the real length of this month and year, so February has 29
            // days in a leap year.
            int daysInMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            int totalCells = firstDayIndex + daysInMonth;
            int visibleRows;

            // The grid needs a sixth row only when the leading blanks plus the days pass 35 cells.
            // Example: 31 days from index 6 gives 37 cells, so 6 rows; 28 days from index 0 gives
            // 28 cells, still 5 rows.
            if (totalCells > 35) {
                visibleRows = 6;
            } else {
                visibleRows = 5;
            }

            // The total cell count, 35 or 42, is only logged here; the grid cells themselves come
            // from CalendarWidgetService.
            int itemCount = visibleRows * 7;

            // Month is logged 1-based because Calendar.MONTH counts from 0.
            StringBuilder logBuilder = new StringBuilder("PROVIDER CALCULATION: Month=");
            logBuilder.append(calendar.get(Calendar.MONTH) + 1);
            logBuilder.append(", FirstDay=");
            WidgetHelpers.appendIntPair(logBuilder, firstDayIndex, ", DaysInMonth=", daysInMonth, ", CellsNeeded=");
            WidgetHelpers.appendIntPair(logBuilder, totalCells, ", RequiredRows=", visibleRows, ", TotalItems=");
            WidgetHelper.appendIntAndLog(logBuilder, itemCount, "CalendarClockWidgetR");

            // Update day headers
            String[] days = isMondayFirst ?
                    new String[]{"M", "T", "W", "T", "F", "S", "S"} :
                    new String[]{"S", "M", "T", "W", "T", "F", "S"};

            // The header views are filled in order; the labels follow the week start
            int[] dayViewIds = {
                    R.id.sunday,        // Index 0
                    R.id.monday,        // Index 1
                    R.id.tuesday,       // Index 2
                    R.id.wednesday,     // Index 3
                    R.id.thursday,      // Index 4
                    R.id.friday,        // Index 5
                    R.id.saturday       // Index 6
            };

            // Set the day labels
            for (int i = 0; i < 7; i++) {
                // With Monday first, the view with id sunday shows "M", so the view ids no longer
                // match the weekday they display.
                views.setTextViewText(dayViewIds[i], days[i]);
            }

            // Blend the default day color with the icon tint
            int defaultDayColor = context.getResources().getColor(R.color.white65);
            // Passing iconTint as the overlay means a fully transparent tint leaves the white65
            // color unchanged, while an opaque tint replaces it.
            int blendedDayColor = blendColors(defaultDayColor, iconTint);

            int[] allDayViewIds = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday,
                    R.id.thursday, R.id.friday, R.id.saturday};

            // Set all days to the blended default color first
            for (int dayViewId : allDayViewIds) {
                views.setTextColor(dayViewId, blendedDayColor);
            }

            // Highlight today when showing the current month
            if (monthOffset == 0) {
                // Get the white color and blend it with icon tint for today
                int baseWhiteColor = context.getResources().getColor(R.color.white);
                int blendedTodayColor = blendColors(baseWhiteColor, iconTint);

                // The index picks one header view, using the same slot order as the labels, so the
                // highlighted letter is today's column in either week-start mode.
                switch (todayWidgetIndex) {
                    case 0:
                        views.setTextColor(R.id.sunday, blendedTodayColor);
                        break;
                    case 1:
                        views.setTextColor(R.id.monday, blendedTodayColor);
                        break;
                    case 2:
                        views.setTextColor(R.id.tuesday, blendedTodayColor);
                        break;
                    case 3:
                        views.setTextColor(R.id.wednesday, blendedTodayColor);
                        break;
                    case 4:
                        views.setTextColor(R.id.thursday, blendedTodayColor);
                        break;
                    case 5:
                        views.setTextColor(R.id.friday, blendedTodayColor);
                        break;
                    case 6:
                        views.setTextColor(R.id.saturday, blendedTodayColor);
                        break;
                }
            }

            // This click action on cal_main comes after the one set by setupCalendarIntent for
            // unlocked widgets, so this one is applied last and is the one that stays.
            Intent baseIntent1 = CalendarIntentHelper.getCalendarIntent(context);
            Intent fallbackIntent = WidgetUtils.intentWithWidgetId(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            fallbackIntent.putExtra("reconfigure", true);
            fallbackIntent.putExtra("single_tap_action", baseIntent1);
            fallbackIntent.putExtra("action_label", "Open Calendar");
            fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent calendarPendingIntent = WidgetTapIntents.getActivity(context, widgetId, fallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // The tap leads to the configure activity, with the calendar intent carried as an
            // extra, just like buildOpenCalendarIntent.
            views.setOnClickPendingIntent(R.id.cal_main, calendarPendingIntent);
            // baseSize is the gap above the week header, so it also counts toward the space taken
            // before the grid starts.
            float baseSize = basePadding * 0.23f;
            float gridPadding = basePadding * 0.04f;
            float availableHeight = basePadding - (calendarTextSize + contentPadding + baseSize + (basePadding * 0.015f + weekHeaderTextSize) + gridPadding)
                    - (visibleRows == 6 ? basePadding * 0.005f : basePadding * 0.02f);
            // The grid's height is what is left of basePadding after the title, header, gaps and a
            // bottom reserve (0.005 of basePadding for six rows, 0.02 for five). Example at 178
            // with six rows: 178 - 80.10 - 0.89 = 97.01 dp, above the 89 dp floor.
            if (visibleRows == 6) {
                float minGridHeight = basePadding * 0.5f;
                if (availableHeight < minGridHeight) {
                    Log.d("CalendarClockWidgetR", "ADJUSTED: Grid height increased to ensure 6 rows fit: " + minGridHeight);
                    availableHeight = minGridHeight;
                }
            }
            float finalGridHeight = availableHeight;
            // The height is set in dp through RemoteViews, which needs API 31 or later.
            views.setViewLayoutHeight(R.id.calendar_grid, finalGridHeight, TypedValue.COMPLEX_UNIT_DIP);
            float gridMargin = basePadding * 0.06f;
            // The clock stays square at 92% of basePadding, so at 178 it is 163.76 dp on each
            // side.
            views.setViewLayoutHeight(R.id.a_second, basePadding * 0.92f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.a_second, basePadding * 0.92f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.a_second, RemoteViews.MARGIN_START, basePadding * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.month_title, RemoteViews.MARGIN_TOP, contentPadding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.month_title, RemoteViews.MARGIN_START, basePadding * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            float navButtonTopMargin = basePadding * 0.1f;
            views.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_TOP, navButtonTopMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_END, basePadding * 0.26f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_TOP, navButtonTopMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_END, navButtonTopMargin, TypedValue.COMPLEX_UNIT_DIP);
            float prevButtonSize = basePadding * 0.08f;
            views.setViewLayoutHeight(R.id.prev_month_button, prevButtonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.prev_month_button, prevButtonSize, TypedValue.COMPLEX_UNIT_DIP);
            float navButtonOffset = basePadding * 0.05f;
            views.setViewLayoutMargin(R.id.next_month_button2, RemoteViews.MARGIN_TOP, navButtonOffset, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.next_month_button2, RemoteViews.MARGIN_END, basePadding * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            float navButtonSize = basePadding * 0.2f;
            views.setViewLayoutHeight(R.id.next_month_button2, navButtonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.next_month_button2, navButtonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.prev_month_button2, navButtonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.prev_month_button2, navButtonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.prev_month_button2, RemoteViews.MARGIN_TOP, navButtonOffset, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.prev_month_button2, RemoteViews.MARGIN_END, basePadding * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
            float nextButtonSize = basePadding * 0.08f;
            views.setViewLayoutHeight(R.id.next_month_button, nextButtonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.next_month_button, nextButtonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_START, gridMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_END, gridMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_TOP, gridPadding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_BOTTOM, 0f, TypedValue.COMPLEX_UNIT_DIP);
            // The week header is inset by the grid margin plus contentPadding, so its letters sit
            // slightly inside the grid columns.
            float weekHeaderMargin = gridMargin + contentPadding;
            views.setViewLayoutMargin(R.id.week_header, RemoteViews.MARGIN_START, weekHeaderMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.week_header, RemoteViews.MARGIN_TOP, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.week_header, RemoteViews.MARGIN_END, weekHeaderMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.sunday, TypedValue.COMPLEX_UNIT_DIP, weekHeaderTextSize);
            views.setTextViewTextSize(R.id.monday, TypedValue.COMPLEX_UNIT_DIP, weekHeaderTextSize);
            views.setTextViewTextSize(R.id.tuesday, TypedValue.COMPLEX_UNIT_DIP, weekHeaderTextSize);
            views.setTextViewTextSize(R.id.wednesday, TypedValue.COMPLEX_UNIT_DIP, weekHeaderTextSize);
            views.setTextViewTextSize(R.id.thursday, TypedValue.COMPLEX_UNIT_DIP, weekHeaderTextSize);
            views.setTextViewTextSize(R.id.friday, TypedValue.COMPLEX_UNIT_DIP, weekHeaderTextSize);
            views.setTextViewTextSize(R.id.saturday, TypedValue.COMPLEX_UNIT_DIP, weekHeaderTextSize);
            // Both formats use the default locale, so month abbreviations follow the device
            // language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM", Locale.getDefault());
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy", Locale.getDefault());
            String monthName = dateFormat.format(calendar.getTime());
            String year = dateFormat1.format(calendar.getTime());

            // The image is cleared before the new bitmap is set, so the view does not keep showing
            // the previous title.
            views.setImageViewBitmap(R.id.month_title, null);
            // The title is drawn into a bitmap at calendarTextSize, and toUpperCase here also uses
            // the default locale.
            Bitmap bitmap1 = TextBitmapCreator.createTextBitmap(context, monthName.toUpperCase() + " " + year, calendarTextSize, 64, 17, false);
            views.setImageViewBitmap(R.id.month_title, bitmap1);
            views.setInt(R.id.month_title, "setImageAlpha", 255);
            // The full alpha and the color filter recolor the title bitmap with the icon tint,
            // matching the arrows.
            views.setInt(R.id.month_title, "setColorFilter", iconTint);

            WidgetHelper.appendIntSuffixAndLog(new StringBuilder("FINAL LAYOUT: ").append(monthName).append(" ").append(year).append(" with "), visibleRows, " rows completed", "CalendarClockWidgetR");

            // Grid configuration from SharedPreferences
            int iconColor = prefs.getInt("widget_icon_color", defaultIconColor);
            // The icon color defaults to black and the background color defaults to the yellow set
            // in the static fields.
            int bgColor = prefs.getInt("widget_bg_color", defaultBackgroundColor);
            boolean blackWhiteMode = prefs.getBoolean("black_white_mode", false);
            int blackWhiteModeColor = prefs.getInt("black_white_mode_color", Color.BLACK);

            // Remote adapter intent for the calendar grid
            Intent serviceIntent = WidgetUtils.intentWithWidgetId(widgetId, context, CalendarWidgetService.class, AppWidgetManager.EXTRA_APPWIDGET_ID);

            // Pass configuration to the service
            serviceIntent.putExtra("widget_icon_color", iconColor);
            // These extras travel with the adapter intent, so the grid's color settings reach
            // CalendarWidgetService without it reading the preferences itself.
            serviceIntent.putExtra("widget_bg_color", bgColor);
            serviceIntent.putExtra("black_white_mode", blackWhiteMode);
            // The service reads this value under the extra name "bw_mode_color", not under the
            // preference key it came from.
            serviceIntent.putExtra("bw_mode_color", blackWhiteModeColor);

            Log.d("CalendarClockWidgetR", "COLORS PASSED TO SERVICE: Icon=" + String.format("#%08X", iconColor) +
                    ", Background=" + String.format("#%08X", bgColor) +
                    ", BlackWhite=" + blackWhiteMode);

            // The data URI includes the widget, the offset and the current time, so the intent
            // never compares equal to an earlier one, and the host binds a fresh adapter instead
            // of reusing a cached factory for the same intent.
            serviceIntent.setData(Uri.parse("calendar_widget://" + widgetId + "/offset/" + monthOffset + "/time/" + System.currentTimeMillis()));
            views.setRemoteAdapter(R.id.calendar_grid, serviceIntent);
            // A tap on a day cell sends this template with the cell's empty fill-in, which opens the
            // default calendar app.
            views.setPendingIntentTemplate(R.id.calendar_grid, PendingIntent.getActivity(context, widgetId,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Tells the host to ask the adapter for its items again, so a month change also
            // redraws the day cells.
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.calendar_grid);
        }

        // Pushes the views chosen above; for a locked widget, or when options is null, this is the
        // only collection setup that is sent.
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, widgetId, views);
    }

    /**
     * The theme service is started and the date receiver registered on every update pass, since
     * both calls are safe to repeat.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start ThemeCheckerService if needed
        ServiceHelper.startServiceIfNotStarted(context, CalendarClockWidgetR.class, ThemeCheckerService.class);

        // Register date receiver
        registerDateReceiver(context);

        // Update all widgets
        for (int widgetId : appWidgetIds) {
            // Options are read again from the manager, so each widget is laid out at its current
            // size.
            updateWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
        }
    }

    /**
     * Called after a resize. The layout is rebuilt from the new options first, and then a resize
     * is scheduled through the configure activity.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // newOptions carries the new min width and height that drive basePadding.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // Runs after the views have been rebuilt for the new size.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onEnabled(Context context) {
        // Runs when the first instance is placed, so the date receiver is active even before any
        // onUpdate.
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance is removed; the shared receiver is released so no refreshes
        // run with no widgets placed.
        super.onDisabled(context);
        if (dateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                // The field is cleared only after the receiver is actually unregistered, so a
                // later onEnabled registers it again.
                dateReceiver = null;
                Log.d("CalendarClockWidgetR", "Date receiver unregistered");
            } catch (IllegalArgumentException e) {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered in this context, and that case is only logged.
                Log.w("CalendarClockWidgetR", "Receiver was not registered", e);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Deleted ids are passed to WidgetCleanup along with the context.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and the other
        // callbacks, and the custom actions are handled after it.
        super.onReceive(context, intent);
        String action = intent.getAction();

        // Both groups of actions end in a redraw. Date changes redraw every widget, while arrow
        // taps redraw only the widget named in the intent.
        if (action != null) {
            switch (action) {
                case Intent.ACTION_DATE_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                    Log.d("CalendarClockWidgetR", "onReceive triggered with action: " + action);
                    refreshAllWidgets(context);
                    break;

                case "com.renroza.materialyou.PREV_MONTH":
                case "com.renroza.materialyou.NEXT_MONTH":
                    // The extra name matches the one set on the arrow intents, and a missing extra
                    // gives INVALID_APPWIDGET_ID, which skips the update.
                    int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        int currentOffset = WidgetHelpers.getIntForWidget("current_month_offset_", appWidgetId, prefs, 0);
                        // Example: an offset of 0 with PREV becomes -1, which shows last month.
                        // There are no bounds, so repeated taps keep moving further.
                        int newOffset = "com.renroza.materialyou.PREV_MONTH".equals(action) ? currentOffset - 1 : currentOffset + 1;
                        // apply() writes in the background, but the in-memory value is updated at
                        // once, so the updateWidget call below already reads the new offset.
                        prefs.edit().putInt("current_month_offset_" + appWidgetId, newOffset).apply();
                        WidgetUtils.appendTwoIntsAndLog(new StringBuilder("Month offset changed to: "), newOffset, " for widget ", appWidgetId, "CalendarClockWidgetR");

                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        // Only the widget that was tapped is redrawn, so other instances keep
                        // their own months.
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    break;
            }
        }
    }
}
