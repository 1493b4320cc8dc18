/*
 * Draws a home-screen widget that shows a day number, a date caption and one holiday entry for a
 * chosen day over a blurred wallpaper image, with previous and next buttons that step through
 * those entries. updateWidget builds and pushes the RemoteViews, sizing every part from the
 * widget's maximum height; onUpdate, size changes, the navigation broadcasts and the time
 * broadcasts all end in it. The navigation position is kept per widget id in a private preferences
 * file, stamped with the day it was saved, so it falls back to today once the date changes. A
 * single static time receiver is registered on the application context when widgets appear and
 * released when the last one goes. updateHintBlurs is a separate entry point that either starts a
 * background blur task per widget or shows a hint that sends the user to the configure activity.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask5;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetUpdateTask7;
import unnamed.WidgetUtils;

/**
 * Android creates a new provider instance for each broadcast, so anything that must last between
 * calls is kept in static fields or SharedPreferences rather than instance fields.
 */
public class EventWidgetlong2R extends AppWidgetProvider {
    /**
     * Shared by all callers in the process; null means not registered, which registerTimeReceiver
     * uses to register only once and onDisabled resets after unregistering.
     */
    public static unnamed.WidgetUpdateReceiver3 timeReceiver;

    static {
        Color.parseColor("#f5ca00");
    }

    /**
     * Both action strings must equal the literals used for the nav button intents in updateWidget,
     * because onReceive matches incoming broadcasts against these constants.
     */
    private static final String ACTION_EVENTLONG_PREV = "com.renroza.glass.widgets.EVENTLONG_PREV";
    private static final String ACTION_EVENTLONG_NEXT = "com.renroza.glass.widgets.EVENTLONG_NEXT";
    /**
     * Holds per-widget keys off_<id> (day offset from today), sub_<id> (index into that day's
     * holiday list) and anchor_<id> (the yyyyMMdd day on which the two were saved).
     */
    private static final String PREF_NAV = "EventWidgetlong2R_nav";
    /**
     * Returns {dayOffset, subIndex} for the widget. Saved values count only on the day they were
     * written: if the stored anchor is missing or differs from today's string, the result is {0,
     * 0}. Example: off=3 and sub=1 saved on an earlier day give {0, 0} today, so the widget
     * returns to today's first entry.
     */
    public static int[] getNavState(int appWidgetId, Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAV, Context.MODE_PRIVATE);
        // Locale.US keeps the digits ASCII, so this string compares equal to the anchor that
        // onReceive writes with the same pattern and locale, whatever the user's locale is.
        String anchor = unnamed.WidgetUtils.formatCurrentDate(new SimpleDateFormat("yyyyMMdd", Locale.US));
        if (!anchor.equals(sp.getString("anchor_" + appWidgetId, ""))) {
            return new int[]{0, 0};
        }
        return new int[]{
                unnamed.WidgetHelpers.getIndexedInt("off_", appWidgetId, sp, 0),
                unnamed.WidgetHelpers.getIndexedInt("sub_", appWidgetId, sp, 0)
        };
    }

    /**
     * The null check on the static field means a second call is a no-op. ACTION_TIME_TICK can only
     * be received by a receiver registered at runtime, which is why this is done in code. The
     * application context is used so that the registration outlives the short-lived context of a
     * single broadcast, and onDisabled unregisters from that same context.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new unnamed.WidgetUpdateReceiver3(17);

            IntentFilter intentFilter = unnamed.WidgetUtils.createFilterForActions(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // From Android 13 a runtime receiver must declare whether it is exported; NOT_EXPORTED
            // still gets these broadcasts because the system sends them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Context appContext = context.getApplicationContext();
                appContext.registerReceiver(timeReceiver,
                        intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext()
                        .registerReceiver(timeReceiver, intentFilter);
            }
        }
    }

    /**
     * Runs for every instance of this provider. If the ids lookup returns null, nothing happens.
     */
    public static void updateHintBlurs(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = unnamed.WidgetUtils.getWidgetIds(appWidgetManager, context, EventWidgetlong2R.class);
        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId , context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId , context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId , context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId , context);

            Context app = context.getApplicationContext();
            // Negative coordinates or a zero size mean no usable geometry was saved for this
            // widget, so the hint layout is shown instead of starting a blur.
            if (x >= 0 && y >= 0 && width > 0 && height > 0) {
                final String threadName = unnamed.StringFormatter.concatWithInt("EventWidgetlong2RHintBlur-", appWidgetId);
                // Each widget gets its own HandlerThread, named with its id, so the blur work runs
                // off the calling thread. The thread object is passed to the task together with
                // the position and size.
                HandlerThread thread = new HandlerThread(threadName);
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                handler.post(new unnamed.WidgetHintTask5(
                        app, x, y, (int) width, (int) height, appWidgetId, thread, 0));
            } else {
                // In the hint layout every calendar part is hidden and battery_hint_text is shown.
                // Tapping digi_oval opens the configure activity with the reconfigure extra, so
                // the user can supply the missing geometry.
                RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.event_widgetlong2_r);
                views.setViewVisibility(R.id.date, View.GONE);
                views.setViewVisibility(R.id.date_bg, View.GONE);
                views.setViewVisibility(R.id.current_date, View.GONE);
                views.setViewVisibility(R.id.event, View.GONE);
                views.setViewVisibility(R.id.next_month_button, View.GONE);
                views.setViewVisibility(R.id.prev_month_button, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent intent = unnamed.WidgetUtils.createAppWidgetIntent(appWidgetId , app, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                unnamed.MiscUtils.putCalendarExtras(intent, "reconfigure", true, app, "single_tap_action");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.digi_oval, WidgetTapIntents.getActivity(app, appWidgetId , intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(app), appWidgetId , views);
            }
        }
    }

    /**
     * Builds the full view for one widget and pushes it. Without a size bundle, only the
     * background, colours and tap action are set, and the text, layout sizes and nav buttons are
     * skipped. It reads nav state, holidays and preferences on each call and keeps no state of its
     * own.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When this preference flag is false, a placeholder layout is used whose tap runs
        // LicenseGate.recoveryIntent, and none of the calendar drawing below is done.
        boolean isCalendarEnabled = sharedPreferences.getBoolean("EventWidgetlong2R", false);
        RemoteViews views;

        if (!isCalendarEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.event_widgetlong2_r);

            // If no blurred bitmap is stored for this id, background_image is left as the layout
            // defines it, and neither the overlay nor the tint is applied.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != Color.TRANSPARENT) {
                    // The overlay is drawn on a mutable copy, because a Canvas needs a mutable
                    // bitmap and the loaded one may not be.
                    Bitmap mutable = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas overlayCanvas = new Canvas(mutable);
                    Paint overlayPaint = unnamed.WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints only where the blur already has alpha, so transparent areas
                    // of the image stay transparent while the rest takes the dark or light wash.
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    overlayCanvas.drawPaint(overlayPaint);
                    blurredBitmap = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tintColor = blurConfig.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    // The tint is applied as a view colour filter rather than baked into the
                    // bitmap, and it is skipped when the tint is TRANSPARENT.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.battery_hint_text, View.GONE);
            views.setViewVisibility(R.id.date, View.VISIBLE);
            views.setViewVisibility(R.id.date_bg, View.VISIBLE);
            views.setViewVisibility(R.id.current_date, View.VISIBLE);
            views.setViewVisibility(R.id.event, View.VISIBLE);
            views.setViewVisibility(R.id.next_month_button, View.VISIBLE);
            views.setViewVisibility(R.id.prev_month_button, View.VISIBLE);
            BlurConfig timeTintConfig = BlurConfig.load(context);
            int color = timeTintConfig.getIconTintColor();
            views.setInt(R.id.event, "setColorFilter", color);
            int dateColor = color;
            // For a visible tint with iconTintAlpha above 60, the day-number colour is a darker
            // variant: red and green are scaled by 0.4 and blue is passed to blendTintColor with
            // the same factor. Example: red 200 and green 150 become 80 and 60. Otherwise the day
            // number uses the plain icon tint.
            if (color != Color.TRANSPARENT && timeTintConfig.iconTintAlpha > 60) {
                int a = Color.alpha(color);
                int r = Math.round(Color.red(color) * 0.4f);
                int g = Math.round(Color.green(color) * 0.4f);
                dateColor = unnamed.WidgetUtils.blendTintColor(Color.blue(color), 0.4f, a, r, g);
            }
            views.setInt(R.id.date, "setColorFilter", dateColor);
            views.setInt(R.id.date_bg, "setColorFilter", color);
            views.setInt(R.id.current_date, "setColorFilter", color);
            views.setInt(R.id.next_month_button, "setColorFilter", color);
            views.setInt(R.id.prev_month_button, "setColorFilter", color);
        }

        if (options != null) {
            // The height used for all sizing is the launcher's max height (72 when absent), capped
            // by the pref_oval_max_height preference (default 72). Example: a max height of 110
            // with the preference at 72 gives maxHeight 72.
            int maxcustomHeight = 72;
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxcustomHeight);
            int customHeight = sharedPreferences.getInt("pref_oval_max_height", maxcustomHeight);
            Log.d("Check value", String.valueOf(customHeight));


            if ((maxHeight > customHeight)) {
                maxHeight = customHeight;
            }

            // Each factor below is a fraction of maxHeight, and the results are used as dp for
            // text and layout sizes. Example: with maxHeight 72, the event text size is 72*0.23 =
            // 16.56 and date_bg is 72*0.70 = 50.4 dp square.
            float caltextSize=0.23f;
            float datetextwidth=0.17f;

            float caltextWidthFactor=0.01f;

            float captext1=0.03f;
            float captext2=0.3f;

            float datebgsize=0.70f;
            float calsize=0.78f;

             float bottomposcal =0.24f;

            float leftbtnpos=0.47f;




            boolean use24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);
            SimpleDateFormat sdf = use24HourFormat
                    ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                    : new SimpleDateFormat("hh:mm", Locale.getDefault());
            unnamed.WidgetUtils.logTimeFormat(sdf);
            // Calendar logic
            int[] nav = getNavState(appWidgetId, context);
            int dayOffsetWidget = nav[0];
            int subIndex = nav[1];
            Calendar widgetCal = Calendar.getInstance();
            widgetCal.add(Calendar.DAY_OF_MONTH, dayOffsetWidget);
            Date displayDate = widgetCal.getTime();
            String dateFmt = sharedPreferences.getString("widget_date_format", "EEE, dd MMM");
            String datePattern;
            // The caption never repeats the day of month, because that is drawn separately as a
            // large number. The "MMMM dd yyyy" and "yyyy MMMM dd" settings put the year first; all
            // other values, the default included, use weekday, month and then year.
            switch (dateFmt) {
                case "dd MMMM yyyy":
                    datePattern = "EEE, MMM yyyy";
                    break;
                case "MMMM dd yyyy":
                    datePattern = "yyyy MMM, EEE";
                    break;
                case "yyyy MMMM dd":
                    datePattern = "yyyy MMM, EEE";
                    break;
                default:
                    datePattern = "EEE, MMM yyyy";
            }
            String currentDate = new SimpleDateFormat(datePattern, Locale.getDefault()).format(displayDate);
            String currentDate_day = new SimpleDateFormat("dd", Locale.getDefault()).format(displayDate);
            // A second calendar with the same offset produces the yyyyMMdd key used for the
            // holiday lookup, the same format that onReceive uses for its lookups.
            SimpleDateFormat isoFmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Calendar isoCal = Calendar.getInstance();
            isoCal.add(Calendar.DAY_OF_MONTH, dayOffsetWidget);
            String isoDate = isoFmt.format(isoCal.getTime());
            List<String> holidays = com.renroza.liquidglass.widgets.helper.HolidayIcsHelper.getHolidaysForDate(context, isoDate);
            String eventText;
            if (holidays.isEmpty()) {
                // With no holidays, the text says "No Events Today" only at offset 0; any other
                // day shows "No Event".
                eventText = (dayOffsetWidget == 0) ? "No Events Today" : "No Event";
            } else {
                int size = holidays.size();
                // The saved index is clamped to the list. Example: sub=4 with 2 holidays shows
                // index 1, and a negative index shows index 0.
                int idx = Math.min(subIndex, size - 1);
                if (idx < 0) idx = 0;
                eventText = holidays.get(idx);
            }
            // Event text clamp
            int maxChars = 19;
            String displayText = eventText.length() > maxChars
                    ? eventText.substring(0, maxChars).trim() + "…"
                    : eventText;

            // All three text bitmaps scale with maxHeight. The event and caption go through
            // TextBitmapCreatorL with an extra width factor, and the day number goes through
            // TextBitmapCreator at 0.3 of the height.
            Bitmap calbitmap = TextBitmapCreatorL.createTextBitmap(
                    context,
                    displayText,
                    maxHeight * caltextSize ,
                    64,
                    17,
                    false,
                    caltextWidthFactor );

            Bitmap datebitmap = TextBitmapCreatorL.createTextBitmap(
                    context,
                    currentDate ,
                    maxHeight * datetextwidth ,
                    67,
                    18,
                    false,
                    captext1 );

            Bitmap datebitmap_day = TextBitmapCreator.createTextBitmap(
                    context,
                    currentDate_day ,
                    maxHeight * captext2 ,
                    64,
                    16,
                    false
            );


            // Margins are also multiples of maxHeight in dp, so the layout keeps its proportions
            // when the widget is resized. Example: at 72, the event's start margin is 72*0.89 ≈ 64
            // dp.
            views.setViewLayoutMargin(R.id.event, RemoteViews.MARGIN_BOTTOM, maxHeight * bottomposcal, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.current_date, RemoteViews.MARGIN_TOP, maxHeight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
            views. setViewLayoutMargin(R.id.current_date, RemoteViews.MARGIN_START, maxHeight * 0.9f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.event, RemoteViews.MARGIN_START, maxHeight * 0.89f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_END, maxHeight * leftbtnpos, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_TOP, maxHeight * bottomposcal, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_END, maxHeight * leftbtnpos, TypedValue.COMPLEX_UNIT_DIP);
            views. setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_BOTTOM,  maxHeight * 0.26f, TypedValue.COMPLEX_UNIT_DIP);
            views. setViewLayoutMargin(R.id.pre, RemoteViews.MARGIN_END, maxHeight * captext2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.nex, RemoteViews.MARGIN_END, maxHeight * captext2, TypedValue.COMPLEX_UNIT_DIP);

            // The oval matches maxHeight exactly, while main is a square at 0.78 of it, which is
            // 56.16 dp when maxHeight is 72.
            views.setViewLayoutHeight(R.id.digi_oval, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.main, maxHeight * calsize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main, maxHeight * calsize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_START, maxHeight * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_bg, maxHeight * datebgsize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.date_bg, maxHeight * datebgsize, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.event, calbitmap);
            views.setImageViewBitmap(R.id.current_date, datebitmap);
            views.setImageViewBitmap(R.id.date, datebitmap_day);
            views.setViewVisibility(R.id.prev_month_button, View.VISIBLE);
            views.setViewVisibility(R.id.next_month_button, View.VISIBLE);

            //nav button
            Intent prevIntent = unnamed.WidgetHelper.createActionIntent(context, EventWidgetlong2R.class, "com.renroza.glass.widgets.EVENTLONG_PREV", "appWidgetId", appWidgetId);
            // Both PendingIntents use request code 0. The per-widget data URI makes each intent
            // distinct, so the prev and next intents of different widgets do not replace each
            // other under FLAG_UPDATE_CURRENT.
            prevIntent.setData(Uri.parse("glass://eventlong/prev/" + appWidgetId));
            PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Attaches the prev PendingIntent to R.id.pre and returns an intent for this provider.
            // That intent is then turned into the next action, with the same id extra and its own
            // URI.
            Intent nextIntent = unnamed.WidgetHelper.setClickIntent(views, R.id.pre, prevPendingIntent, context, EventWidgetlong2R.class);
            nextIntent.setAction("com.renroza.glass.widgets.EVENTLONG_NEXT");
            nextIntent.putExtra("appWidgetId", appWidgetId);
            nextIntent.setData(Uri.parse("glass://eventlong/next/" + appWidgetId));
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.nex, nextPendingIntent);
        }


        // This applies on both the licensed and the placeholder path. Tapping the oval opens the
        // configure activity with reconfigure set, and the calendar app intent and its label are
        // passed along as the single-tap action.
        Intent baseCalendarIntent = CalendarIntentHelper.getCalendarIntent(context);
        Intent configureIntent = unnamed.WidgetUtils.createAppWidgetIntent(appWidgetId , context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", baseCalendarIntent);
        configureIntent.putExtra("action_label", "Open Calendar");

        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_MUTABLE is used here, unlike the immutable nav intents, so that this PendingIntent
        // may be filled in when it is sent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        views.setOnClickPendingIntent(R.id.digi_oval, WidgetTapIntents.getActivity(context, appWidgetId , configureIntent, flags));




        // The view is pushed first, so the widget shows the holidays already cached. The holiday
        // refresh then runs and is given an update task that it can call once new data arrives.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId , views);
        Context app = context.getApplicationContext();
        HolidayIcsHelper.refreshIfStale(app,
                new unnamed.WidgetUpdateTask7(app, 0));

    }

    /**
     * A resize changes the max height that all sizes are based on, so the widget is drawn again
     * straight away with the new options, in addition to the resize that scheduleResize queues.
     */
    @Override
    public void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions
    ) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Directly update the widget here
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Makes sure the theme service and the time receiver are running, then draws each requested
     * widget with its current size bundle.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        ServiceHelper.startServiceIfNotStarted(context, EventWidgetlong2R.class, ThemeCheckerService.class);

        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Both nav actions change only the stored position of one widget and then draw that widget
     * again. An intent without a valid id is ignored.
     */
    @Override
    public void onReceive(Context context, android.content.Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (ACTION_EVENTLONG_PREV.equals(action) || ACTION_EVENTLONG_NEXT.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Calendar navigation
                int[] nav = getNavState(appWidgetId, context);
                int off = nav[0];
                int sub = nav[1];
                // NEXT first walks through the holidays of the current day and then moves to the
                // next day, starting at its first entry. The offset never goes past 366.
                if (ACTION_EVENTLONG_NEXT.equals(action)) {
                    // Forward: within-day first, then advance to next day
                    SimpleDateFormat isoFmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_MONTH, off);
                    List<String> h = com.renroza.liquidglass.widgets.helper.HolidayIcsHelper.getHolidaysForDate(context, isoFmt.format(c.getTime()));
                    int count = h.size();
                    // Example: the current day has 3 holidays and sub=2, so off increases by one
                    // and sub becomes 0. With sub=0 it only moves to sub=1. A day with 0 or 1
                    // holiday always moves on.
                    if (count <= 1 || sub >= count - 1) {
                        off = Math.min(off + 1, 366); sub = 0; // next day, start from first event
                    } else {
                        sub++; // stay on same day, next event
                    }
                } else { // BACK
                    // BACK steps to the previous holiday of the same day while there is one. At
                    // sub=0 it moves one day back, to no earlier than -366, and starts at that
                    // day's last holiday.
                    if (sub > 0) {
                        sub--; // within-day previous event first
                    } else {
                        off = Math.max(off - 1, -366);
                        SimpleDateFormat isoFmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DAY_OF_MONTH, off);
                        List<String> h = com.renroza.liquidglass.widgets.helper.HolidayIcsHelper.getHolidaysForDate(context, isoFmt.format(c.getTime()));
                        int count = h.size();
                        // Example: moving back onto a day with 3 holidays gives sub=2, and a day
                        // with 0 or 1 holiday gives 0.
                        sub = (count <= 1) ? 0 : (count - 1); // landing on previous day: last event
                    }
                }
                // Today's date is stored as the anchor together with the position, so getNavState
                // accepts these values until the date changes.
                context.getSharedPreferences(PREF_NAV, Context.MODE_PRIVATE)
                        .edit()
                        .putInt("off_" + appWidgetId, off)
                        .putInt("sub_" + appWidgetId, sub)
                        .putString(unnamed.StringFormatter.concatWithInt("anchor_", appWidgetId), new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()))
                        .apply();
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                updateWidget(context, mgr, appWidgetId, mgr.getAppWidgetOptions(appWidgetId));
            }
        } else if (
                Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_TICK.equals(action)
        ) {
            // Each time broadcast, including the tick every minute, draws every instance again.
            // This is what makes the displayed day and its holidays move forward at midnight.
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = unnamed.WidgetUtils.getWidgetIds(manager, context, EventWidgetlong2R.class);
            for (int id : ids) {
                Bundle options = manager.getAppWidgetOptions(id);
                updateWidget(context, manager, id, options);
            }
        }
    }
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * Runs when the last instance is removed. The receiver is unregistered from the application
     * context because that is where it was registered.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                // Use consistent context reference for unregister
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                // The field is cleared only after a successful unregister, so that a later
                // onEnabled or onUpdate registers a fresh receiver.
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
                // Receiver might not be registered, which is fine
            }
        }
    }

    /**
     * Passes the removed ids to WidgetCleanup after the framework's own handling.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

}
