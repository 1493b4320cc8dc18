/*
 * Renders a home-screen widget that shows a clock, a formatted date and one holiday title for a
 * selected day, drawn as text bitmaps over a tinted, blurred wallpaper background. updateWidget
 * builds the RemoteViews. If the "EventWidgetlongR" default preference is not set, it uses a gate
 * layout instead. Per-widget navigation state (day offset, index within that day's holidays, and
 * the date it was saved) lives in the "EventWidgetlongR_nav" preferences. onReceive changes that
 * state for the PREV/NEXT broadcasts, and getNavOffsets ignores it once the saved date is no
 * longer today. A static time receiver and the time broadcasts handled in onReceive redraw every
 * instance.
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
import com.renroza.liquidglass.widgets.helper.HolidayIcsHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;
import unnamed.WidgetUpdateTask7;

public class EventWidgetlongR extends AppWidgetProvider {
    /**
     * Limit for navigation in either direction: onReceive clamps the day offset to the range
     * -366..366 days from today.
     */
    private static final int EVENT_DAY_RANGE = 366;

    /**
     * A single receiver shared by all instances in the process. Null means it is not registered
     * from here, and registerTimeReceiver uses that to avoid registering twice.
     */
    public static WidgetUpdateReceiver3 timeReceiver;

    static {
        Color.parseColor("#f5ca00");
    }

    /**
     * Returns {dayOffset, subIndex}, both read with default 0. They hold only on the day they were
     * saved. If "anchor_<id>" is missing (it defaults to "") or differs from today's yyyyMMdd
     * string, {0, 0} is returned. So a widget that was moved 3 days ahead yesterday shows today
     * again after midnight, without any preference being cleared.
     */
    public static int[] getNavOffsets(int appWidgetId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("EventWidgetlongR_nav", Context.MODE_PRIVATE);
        // Uses the same pattern and Locale.US that onReceive uses when it writes the anchor, so
        // the two strings compare as equal digit for digit whatever the device locale is.
        String today = WidgetUtils.formatNow(new SimpleDateFormat("yyyyMMdd", Locale.US));
        if (!today.equals(prefs.getString("anchor_" + appWidgetId, ""))) return new int[]{0, 0};
        return new int[]{
                WidgetHelpers.getIndexedInt("off_", appWidgetId, prefs, 0),
                WidgetHelpers.getIndexedInt("sub_", appWidgetId, prefs, 0) };
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // After handing the resize to WidgetConfigureActivity, the widget is redrawn at once with
        // the new options bundle, so every size derived from its max height follows the new
        // bounds.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * Registers on the application context, because the context given to a manifest
     * BroadcastReceiver may not register receivers. Only the first call with a null field
     * registers anything.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver3(18);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // From Android 13 on, registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED
            // stops other apps from sending to it, while system time broadcasts are still
            // delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * Walks every instance of this provider. If a widget has no valid saved position or size from
     * the configuration screen, it gets a hint-only view whose tap reopens configuration.
     * Otherwise, work with the saved geometry is posted to a background thread for that widget.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, EventWidgetlongR.class);
        if (appWidgetIds == null) return;
        for (int widgetId : appWidgetIds) {
            int savedX = WidgetConfigureActivity.getSavedX(widgetId, context);
            int savedY = WidgetConfigureActivity.getSavedY(widgetId, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            Context appContext = context.getApplicationContext();
            // Any negative coordinate or non-positive dimension counts as "not configured". For
            // example, savedWidth 0 alone is enough to show the hint.
            if (savedX < 0 || savedY < 0 || savedHeight <= 0 || savedWidth <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.event_widgetlong_r);
                views.setViewVisibility(R.id.total_text, View.GONE);
                views.setViewVisibility(R.id.time, View.GONE);
                views.setViewVisibility(R.id.current_date, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent rebind = WidgetUtils.createWidgetIntent(widgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                MiscUtils.putCalendarExtras(rebind, "reconfigure", true, appContext, "single_tap_action");
                rebind.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = WidgetTapIntents.getActivity(appContext, widgetId, rebind, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // The tap reopens WidgetConfigureActivity in reconfigure mode. `continue` then
                // skips the background thread for this widget.
                views.setOnClickPendingIntent(R.id.digi_oval, pendingIntent);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
                continue;
            }
            // Each widget gets its own HandlerThread, named with its id. The thread object is
            // passed into WidgetHintTask5 together with a Handler bound to its looper.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("EventWidgetlongRHintBlur-", widgetId));
            thread.start();
            // The saved float height and width are truncated to int here. For example, 71.9
            // becomes 71.
            new Handler(thread.getLooper()).post(new WidgetHintTask5(appContext, savedX, savedY, (int) savedHeight, (int) savedWidth, widgetId, thread, 1));
        }
    }


    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance is removed. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, and that exception is
        // caught and swallowed.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences preferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Keeps ThemeCheckerService running for this provider on every periodic update.
        ServiceHelper.startServiceIfNotStarted(context, EventWidgetlongR.class, ThemeCheckerService.class);
        // Static fields start out null in a new process, so this re-registers when the process was
        // restarted after onEnabled had already run.
        if (timeReceiver == null) registerTimeReceiver(context);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Each id is drawn with its own current options, so instances of different sizes get
            // different text and layout sizes.
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds the complete view set for one widget and pushes it. Both layouts get the oval tap
     * intent and the final update. Text, sizing and navigation are added only when options is
     * non-null. Callers include the lifecycle callbacks, the navigation handler in onReceive and
     * the time broadcasts.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When the flag is absent or false, the gate layout is shown and its tap opens
        // LicenseGate's recovery intent. The gate layout still receives the oval tap and sizing
        // below.
        boolean isActivated = preferences.getBoolean("EventWidgetlongR", false);
        if (!isActivated) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.event_widgetlong_r);
            // A null bitmap leaves the background as the layout defines it, and no dim overlay or
            // tint is applied.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig blurCfg = BlurConfig.load(context);
                int darkLightColor = blurCfg.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The overlay is drawn on a mutable copy, because Canvas cannot draw into an
                    // immutable bitmap, and the bitmap returned by the loader stays untouched.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the color only where the bitmap already has pixels, so
                    // transparent rounded corners stay transparent while the visible blur is
                    // darkened or lightened.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tint = blurCfg.getTintColor();
                // A tint of 0 means no color filter is set. Otherwise the filter is applied on top
                // of the bitmap when the widget is displayed.
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }

            // Reverses the hint-only state that refreshAllWidgets may have pushed for an
            // unconfigured widget.
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);
            views.setViewVisibility(R.id.total_text, View.VISIBLE);
            views.setViewVisibility(R.id.time, View.VISIBLE);
            views.setViewVisibility(R.id.current_date, View.VISIBLE);

            BlurConfig blurCfg = BlurConfig.load(context);
            int userColor = blurCfg.getIconTintColor();
            int userAlpha = blurCfg.iconTintAlpha;
            int iconColor = userColor;
            // Only the event icon is dimmed, and only when iconTintAlpha is above 60. Red and
            // green are scaled by 0.4, and blue is passed with the factor to argbWithScaledBlue.
            // For 0xFF8040C0, red 128 becomes 51 and green 64 becomes 26. With userColor 0, every
            // filter below is set to 0.
            if (userColor != 0) {
                if (userAlpha > 60) {
                    float dim = 0.4f;
                    int bA = Color.alpha(userColor);
                    int bR = Math.round(Color.red(userColor) * dim);
                    int bG = Math.round(Color.green(userColor) * dim);
                    int bB = Color.blue(userColor);
                    iconColor = WidgetUtils.argbWithScaledBlue(bB, dim, bA, bR, bG);
                }
            }
            // The event icon gets the possibly dimmed color. The date, time and background pill
            // keep the user color unchanged.
            views.setInt(R.id.event, "setColorFilter", iconColor);
            views.setInt(R.id.current_date, "setColorFilter", userColor);
            views.setInt(R.id.time, "setColorFilter", userColor);
            views.setInt(R.id.current_bg, "setColorFilter", userColor);
        }

        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // Height comes from the launcher's max height in dp (72 if absent) and is capped by
            // "pref_oval_max_height" (also 72 by default). For example, 110 is capped to 72. All
            // sizes below are fractions of this: the time text is 72 × 0.25 = 18, the event text
            // is about 11.7, and the pill width is 72 × 2.48 ≈ 178.6 dp.
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 72);
            // Adjust height cap
            int maxHeightCap = preferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeightCap));
            if (maxHeight > maxHeightCap) {
                maxHeight = maxHeightCap;
            }
            // The 12-hour pattern "hh:mm" has no AM/PM marker, so 13:05 is shown as 01:05.
            String currentTime = preferences.getBoolean("enable_24_hour_clock", false) ? WidgetUtils.formatNow(new SimpleDateFormat("HH:mm", Locale.getDefault())) : WidgetUtils.formatNow(new SimpleDateFormat("hh:mm", Locale.getDefault()));
            int[] navOffsets = getNavOffsets(appWidgetId, context);
            int dayOffset = navOffsets[0];
            int subIdx    = navOffsets[1];
             // read the user-selected date format
             String selectedDateFormat = preferences.getString("widget_date_format", "EEE, dd MMM yyyy");
             // determine the correct format based on user selection
             String dateFormat;
             // The stored preference value only selects a case, and the pattern used is a shorter
             // one. "dd MMMM yyyy" and any unknown value both render as "EEE, dd MMM yyyy". "MMMM
             // dd yyyy" renders as "dd MMM, EEE yyyy", and "yyyy MMMM dd" renders as "yyyy MMM dd,
             // EEE".
             switch (selectedDateFormat) {
               case "dd MMMM yyyy":
                 dateFormat = "EEE, dd MMM yyyy";
                 break;
               case "MMMM dd yyyy":
                 dateFormat = "dd MMM, EEE yyyy";
                 break;
               case "yyyy MMMM dd":
                 dateFormat = "yyyy MMM dd, EEE";
                 break;
               default:
                 dateFormat = "EEE, dd MMM yyyy";
                 break;
             }

             Calendar cal = Calendar.getInstance();
             // Calendar.add rolls over month and year boundaries. An offset of -1 on the first of
             // a month gives the last day of the previous month.
             cal.add(Calendar.DAY_OF_MONTH, dayOffset);
             Date targetDate = cal.getTime();
             String day = new SimpleDateFormat(dateFormat, Locale.getDefault())
                     .format(targetDate);
             // The lookup key is always yyyyMMdd in Locale.US, independent of the display pattern
             // above, so the holiday data is queried the same way on every device.
             String icsKey = new SimpleDateFormat("yyyyMMdd", Locale.US)
                     .format(cal.getTime());
             List<String> dayEvents = HolidayIcsHelper.getHolidaysForDate(context, icsKey);
             String eventTxt;
             // An empty day reads "No Events Today" only for today (offset 0). Any other day reads
             // "No Event".
             if (dayEvents.isEmpty()) {
                 eventTxt = dayOffset == 0 ? "No Events Today" : "No Event";
             } else {
                 // The saved index is clamped into the list, because the holiday data may have
                 // changed since it was saved. With 2 holidays, index 3 becomes 1, and a negative
                 // index becomes 0.
                 int safeIdx = subIdx >= dayEvents.size() ? dayEvents.size() - 1 : subIdx;
                 if (safeIdx < 0) safeIdx = 0;
                 eventTxt = dayEvents.get(safeIdx);
             }
             // Titles longer than 16 characters are cut, trimmed and given an ellipsis.
             // "Independence Day Eve" (20 characters) becomes "Independence Day…".
             if (eventTxt.length() > 16) {
                 eventTxt = eventTxt.substring(0, 16).trim() + "…";
             }
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, currentTime, maxHeight * 0.25f, 64, 17, false);
            Bitmap bitmapDate = TextBitmapCreatorL.createTextBitmap(context, eventTxt, maxHeight * 0.163f, 64, 16, false , 0.025f);
            Bitmap bitmapMonth = TextBitmapCreatorL.createTextBitmap(context, day, maxHeight * 0.17f, 67, 18, false, 0.025f);

             // These RemoteViews layout setters exist from API 31. Every margin and size is given
             // in dp as a multiple of the capped height, so the whole layout scales together with
             // the widget.
             views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_BOTTOM, maxHeight * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutMargin(R.id.current_date, RemoteViews.MARGIN_TOP, maxHeight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.current_date, RemoteViews.MARGIN_START, maxHeight * 0.28f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_START, maxHeight * 0.28f, TypedValue.COMPLEX_UNIT_DIP);

             views.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_START, maxHeight * 0.14f, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_END, maxHeight * 0.14f, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutMargin(R.id.total_text, RemoteViews.MARGIN_END, maxHeight * 0.28f, TypedValue.COMPLEX_UNIT_DIP);
             // The oval is exactly the capped height, and the inner pills are 0.5 or 0.8 of it. At
             // 72 dp the arrow buttons are 57.6 dp square.
             views.setViewLayoutHeight(R.id.digi_oval, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutHeight(R.id.total_text, maxHeight * 0.5f, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutWidth(R.id.total_text, maxHeight * 2.48f, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutHeight(R.id.current_bg, maxHeight * 0.5f, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutWidth(R.id.current_bg, maxHeight * 2.48f, TypedValue.COMPLEX_UNIT_DIP);

             views.setViewLayoutHeight(R.id.current_bg2, maxHeight * 0.8f, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutWidth(R.id.current_bg2, maxHeight * 2.9f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.total_text2, maxHeight * 0.8f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.total_text2, maxHeight * 2.9f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.total_text2, RemoteViews.MARGIN_END, maxHeight * 0.1f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.pre, maxHeight * 0.8f, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutWidth(R.id.pre, maxHeight * 0.8f, TypedValue.COMPLEX_UNIT_DIP);

             views.setViewLayoutHeight(R.id.nex, maxHeight * 0.8f, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutWidth(R.id.nex, maxHeight * 0.8f, TypedValue.COMPLEX_UNIT_DIP);

            // The event title goes to R.id.event and the formatted day to R.id.current_date, even
            // though their bitmap variables are named otherwise.
            views.setImageViewBitmap(R.id.event, bitmapDate);
            views.setImageViewBitmap(R.id.current_date, bitmapMonth);
            views.setImageViewBitmap(R.id.time, textBitmap);

            views.setViewVisibility(R.id.prev_month_button, View.VISIBLE);
            views.setViewVisibility(R.id.next_month_button, View.VISIBLE);

             Intent prevIntent = WidgetHelper.createActionIntent(context,
                 EventWidgetlongR.class, "com.renroza.glass.widgets.EVENTLONG_PREV", "appWidgetId", appWidgetId);
             // The per-widget data URI makes each widget's intent distinct. Intent equality
             // ignores extras, so with request code 0 and FLAG_UPDATE_CURRENT, all widgets would
             // otherwise share one PendingIntent and report the last widget's id.
             prevIntent.setData(Uri.parse("glass://eventlong/prev/" + appWidgetId));
             PendingIntent prevPI = PendingIntent.getBroadcast(context, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
             // sets the click on R.id.pre and returns a fresh intent for this provider
             Intent nextIntent = WidgetHelper.setClickIntent(views, R.id.pre, prevPI, context, EventWidgetlongR.class);
             // The returned intent is turned into the NEXT broadcast, using the same per-widget
             // URI scheme for the same reason as PREV.
             nextIntent.setAction("com.renroza.glass.widgets.EVENTLONG_NEXT");
             nextIntent.putExtra("appWidgetId", appWidgetId);
             nextIntent.setData(Uri.parse("glass://eventlong/next/" + appWidgetId));
             PendingIntent nextPI = PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
             views.setOnClickPendingIntent(R.id.nex, nextPI);
        }
        // The oval opens the configuration screen in reconfigure mode. It carries the calendar
        // intent as the single-tap action with its label, and the mutable flag lets the intent be
        // filled in when sent.
        Intent calendarIntent = CalendarIntentHelper.getCalendarIntent(context);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", calendarIntent);
        configIntent.putExtra("action_label", "Open Calendar");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent digiOvalIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.digi_oval, digiOvalIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        {
            Context appCtx = context.getApplicationContext();
            // Runs after the views are pushed, so the current data is shown first.
            // HolidayIcsHelper decides whether the data is stale and receives a WidgetUpdateTask7
            // bound to the application context.
            HolidayIcsHelper.refreshIfStale(appCtx,
                    new WidgetUpdateTask7(appCtx, 1));
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Calling super first keeps the standard dispatch to onUpdate, onDeleted and the other
        // callbacks for system widget broadcasts.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("com.renroza.glass.widgets.EVENTLONG_PREV".equals(action) || "com.renroza.glass.widgets.EVENTLONG_NEXT".equals(action)) {
            int appWidgetId = intent.getIntExtra("appWidgetId",
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;

            // If the saved state is from an earlier day, navigation starts again from today at
            // index 0.
            int[] navOffsets = getNavOffsets(appWidgetId, context);
            int dayOff = navOffsets[0];
            int subOff = navOffsets[1];

            // NEXT first walks through the holidays of the shown day, then moves to the next day
            // at index 0. With 3 holidays, the index goes 0→1→2, and then the day advances. At
            // +366 the day stays the same while the index resets to 0.
            if ("com.renroza.glass.widgets.EVENTLONG_NEXT".equals(action)) {
                Calendar countCal = Calendar.getInstance();
                countCal.add(Calendar.DAY_OF_MONTH, dayOff);
                String countKey = new SimpleDateFormat("yyyyMMdd", Locale.US)
                        .format(countCal.getTime());
                int count = HolidayIcsHelper.getHolidaysForDate(context, countKey).size();
                if (count > 1 && subOff < count - 1) {
                    subOff++;
                } else {
                        dayOff = Math.min(dayOff + 1, EVENT_DAY_RANGE);
                        subOff = 0;
                }
            } else {
                // PREV mirrors NEXT. It steps back within the day, then moves to the previous day
                // and lands on that day's last holiday. For a previous day with 2 holidays, the
                // index becomes 1. At -366 the day stays the same, but the index still jumps to
                // that day's last entry.
                if (subOff > 0) {
                    subOff--;
                } else {
                    dayOff = Math.max(dayOff - 1, -EVENT_DAY_RANGE);
                    Calendar countCal = Calendar.getInstance();
                    countCal.add(Calendar.DAY_OF_MONTH, dayOff);
                    String countKey = new SimpleDateFormat("yyyyMMdd", Locale.US)
                            .format(countCal.getTime());
                    int count = HolidayIcsHelper.getHolidaysForDate(context, countKey).size();
                    subOff = count > 1 ? count - 1 : 0;
                }
            }

            // Both offsets are saved with today's anchor, so getNavOffsets keeps them until
            // midnight. apply() updates the in-memory values immediately, so the redraw that
            // follows already reads the new state.
            SharedPreferences navPrefs = context.getSharedPreferences("EventWidgetlongR_nav", Context.MODE_PRIVATE);
            navPrefs.edit()
                    .putInt("off_" + appWidgetId, dayOff)
                    .putInt("sub_" + appWidgetId, subOff)
                    .putString(StringFormatter.concat("anchor_", appWidgetId),
                            new SimpleDateFormat("yyyyMMdd", Locale.US)
                                    .format(new Date()))
                    .apply();
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            updateWidget(context, mgr, appWidgetId,
                    mgr.getAppWidgetOptions(appWidgetId));
            // The return keeps navigation broadcasts out of the time handling below.
            return;
        }

        // Handle time/date updates
        if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_TICK.equals(action)) {
            // Each minute tick and each time, date or timezone change redraws every instance. This
            // keeps the clock current, and after a date change getNavOffsets resets any navigation
            // state saved on the previous day.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] eventLongIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, EventWidgetlongR.class);
            for (int widgetId : eventLongIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                updateWidget(context, appWidgetManager, widgetId, options);
            }
        }
    }
}
