/*
 * Drives a home-screen month calendar widget with an events list below it. Each rebuild goes
 * through updateWidget, which checks a licence flag, paints the blurred wallpaper background,
 * wires the buttons to broadcasts sent back to this provider, binds the day grid and the event
 * list to their RemoteViews services, and scales sizes from the widget's reported minimum size.
 * onReceive handles those broadcasts: the month arrows change a per-widget month offset kept in
 * default shared preferences and rebuild that widget, while sync and date or time changes rebuild
 * every instance through syncAllWidgets. One static date receiver is registered on the application
 * context when widgets are enabled or updated, and it is removed when the last instance is
 * disabled. updateHintBlurWidgets takes a separate path that either starts a background blur task
 * or falls back to a hint-only layout.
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
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.CalendarEventsService;
import com.renroza.liquidglass.widgets.services.CalendarWidgetService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.MiscUtils;
import unnamed.PermissionChecker;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask3;
import unnamed.WidgetRefreshTask2;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetUtils;

/**
 * All build logic is static, so broadcasts, the sync path and the hint refresh can rebuild a
 * widget without holding a provider instance.
 */
public class EventCalenderWidgetR extends AppWidgetProvider {
    /**
     * Shared across the process. A non-null value means registerDateReceiver has already
     * registered it on the application context, which stops a later onUpdate or onEnabled from
     * registering a second copy. onDisabled unregisters it and clears it.
     */
    public static WidgetUpdateReceiver3 dateChangeReceiver;

    /**
     * Builds a complete RemoteViews for one widget and pushes it. If options is null, all
     * size-dependent margins, paddings, text sizes and both title bitmaps are skipped, and the
     * layout's own values stay. The month shown comes from the stored offset, so a caller that
     * changes the offset must write it before calling.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        // Check license first
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The licence flag is keyed by this class's simple name and defaults to false, so a widget
        // with nothing stored gets the recovery layout.
        boolean isActive = sharedPrefs.getBoolean("EventCalenderWidgetR", false);
        sharedPrefs.getInt("widget_min_height_threshold", 145);
        sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        // If not licensed, show recovery layout
        if (!isActive) {
            RemoteViews recoveryViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            recoveryViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            // Returning right after this push skips the background, the adapters and the
            // collection notifications; the recovery layout gets only the tap target that leads to
            // licence recovery.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, recoveryViews);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.event_calender_widget_r);

        // This icon tint colours the arrows, buttons, divider and title bitmaps, and it is also
        // blended into the weekday header colours below.
        int tintColor = BlurConfig.load(context).getIconTintColor();


        // LOAD BACKGROUND


        Bitmap backgroundBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // When no blurred wallpaper is available, the background image keeps whatever the layout
        // defines and neither overlay is applied.
        if (backgroundBitmap != null) {
            BlurConfig config = BlurConfig.load(context);


            // Dark/Light overlay
            int darkLightColor = config.getDarkLightColor();
            // A colour of 0 (fully transparent black) means no dark or light overlay is drawn.
            if (darkLightColor != 0) {
                // The loaded bitmap is copied as mutable because a Canvas can only draw into a
                // mutable bitmap; the overlay lands on the copy, not on the bitmap the helper
                // returned.
                backgroundBitmap = backgroundBitmap.copy(backgroundBitmap.getConfig(), true);
                Canvas canvas = new Canvas(backgroundBitmap);
                Paint darkLightPaint = WidgetHelpers.l(darkLightColor);
                // SRC_ATOP paints the overlay colour only where the bitmap already has alpha, so
                // transparent areas of the blurred image stay transparent.
                darkLightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(darkLightPaint);
            }

            views.setImageViewBitmap(R.id.background_image, backgroundBitmap);


            // Tint overlay (final touch)
            int tintColor2 = config.getTintColor();
            if (tintColor2 != 0) {
                // Unlike the overlay, this tint is a colour filter on the ImageView, so it changes
                // how the image is drawn without altering the bitmap's pixels.
                views.setInt(R.id.background_image, "setColorFilter", tintColor2);
            }
        }


        // KẾT THÚC LOAD BACKGROUND

        views.setViewVisibility(R.id.calendar_hint_text, android.view.View.GONE);

        views.setViewVisibility(R.id.month_title, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.week_header, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.calendar_grid, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.prev_month_button, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.next_month_button, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.btn_sync, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.btn_add_event, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.events_label, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.divider, android.view.View.VISIBLE);

        // Get current month offset
        int currentOffset = WidgetHelpers.g("current_month_offset_", appWidgetId, sharedPrefs, 0);

        // Calculate displayed month
        Calendar displayedMonth = Calendar.getInstance();
        // A positive offset moves forward and a negative one moves back. Calendar.add rolls the
        // year, so offset -1 in January shows December of the previous year, and offset 12 shows
        // the same month next year.
        displayedMonth.add(Calendar.MONTH, currentOffset);

        // Get current date for highlighting
        Calendar today = Calendar.getInstance();
        today.get(Calendar.YEAR);
        today.get(Calendar.MONTH);
        today.get(Calendar.DAY_OF_MONTH);

        // Buttons
        Intent syncIntent = new Intent(context, EventCalenderWidgetR.class);
        // These action strings must match the cases in onReceive exactly; renaming one here
        // without changing it there leaves the button doing nothing.
        syncIntent.setAction("com.renroza.glass.widgets.ACTION_SYNC_CALENDAR");
        syncIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Request codes are the widget id plus a per-button offset: sync +1000, add event +2000,
        // permission +3000, previous +4000 and next +5000, so widget 7 gets 1007, 2007, 3007, 4007
        // and 5007. Intents of two widgets differ only in the id extra, which intent matching
        // ignores. Without the id in the code, FLAG_UPDATE_CURRENT would overwrite one widget's
        // extra with another's.
        PendingIntent syncPendingIntent = PendingIntent.getBroadcast(context, appWidgetId + 1000, syncIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent addEventIntent = WidgetHelper.i(views, R.id.btn_sync2, syncPendingIntent, context, EventCalenderWidgetR.class);
        addEventIntent.setAction("com.renroza.glass.widgets.ACTION_ADD_EVENT");
        addEventIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent addEventPendingIntent = PendingIntent.getBroadcast(context, appWidgetId + 2000, addEventIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent prevIntent = WidgetHelper.i(views, R.id.btn_add_event2, addEventPendingIntent, context, EventCalenderWidgetR.class);
        prevIntent.setAction("com.renroza.glass.widgets.EVENT_PREV_MONTH");
        prevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, appWidgetId + 4000, prevIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The arrow icon and a second view for each arrow send the same broadcast, which onReceive
        // turns into an offset change.
        views.setOnClickPendingIntent(R.id.prev_month_button, prevPendingIntent);
        views.setOnClickPendingIntent(R.id.prev_month_button2, prevPendingIntent);

        Intent nextIntent = WidgetHelper.h(context, EventCalenderWidgetR.class, "com.renroza.glass.widgets.EVENT_NEXT_MONTH", "appWidgetId", appWidgetId);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, appWidgetId + 5000, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.next_month_button, nextPendingIntent);
        views.setOnClickPendingIntent(R.id.next_month_button2, nextPendingIntent);


        // Only the icons are tinted here; the title bitmaps get the same filter later, and only
        // when options are present.
        views.setInt(R.id.prev_month_button, "setColorFilter", tintColor);
        views.setInt(R.id.next_month_button, "setColorFilter", tintColor);
        views.setInt(R.id.btn_add_event, "setColorFilter", tintColor);
        views.setInt(R.id.btn_add_event, "setColorFilter", tintColor);
        views.setInt(R.id.btn_sync, "setColorFilter", tintColor);
        views.setInt(R.id.divider_image, "setColorFilter", tintColor);


        // With the default of false, the header starts on Sunday. The seven views keep their ids
        // and only their letters shift, so the view named monday shows the first column's letter.
        boolean weekStartsMonday = sharedPrefs.getBoolean("calendar_week_start_monday", false);
        if (weekStartsMonday) {
            // Week starts with Monday - M T W T F S S
            views.setTextViewText(R.id.monday, "M");
            views.setTextViewText(R.id.tuesday, "T");
            views.setTextViewText(R.id.wednesday, "W");
            views.setTextViewText(R.id.thursday, "T");
            views.setTextViewText(R.id.friday, "F");
            views.setTextViewText(R.id.saturday, "S");
            views.setTextViewText(R.id.sunday, "S");
        } else {
            // Week starts with Sunday - S M T W T F S
            views.setTextViewText(R.id.monday, "S");
            views.setTextViewText(R.id.tuesday, "M");
            views.setTextViewText(R.id.wednesday, "T");
            views.setTextViewText(R.id.thursday, "W");
            views.setTextViewText(R.id.friday, "T");
            views.setTextViewText(R.id.saturday, "F");
            views.setTextViewText(R.id.sunday, "S");
        }

        // The weekday letters start from the white65 colour resource blended with the tint. The
        // current weekday's column is then recoloured from full white so it stands out.
        int baseWhiteMin = context.getResources().getColor(R.color.white65);
        int weekdayColor = blendColors(baseWhiteMin, tintColor);
        for (int id : weekdayLabelIds) {
            views.setTextColor(id, weekdayColor);
        }

        // Highlight current day header if on current month
        if (currentOffset == 0) {
            int baseWhite = context.getResources().getColor(R.color.white);
            int blended = blendColors(baseWhite, tintColor);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). For Saturday with a Monday start,
            // (7 + 5) % 7 = 5 selects weekdayLabelIds[5], the sixth column showing S. With a
            // Sunday start, (7 - 1 + 7) % 7 = 6 selects the last column, which in that mode also
            // shows S for Saturday.
            int dayIndex = today.get(Calendar.DAY_OF_WEEK);

            // Calculate which day header to highlight based on week start
            int headerIndex;
            if (weekStartsMonday) {
                // Monday=0, Tuesday=1, ..., Sunday=6
                headerIndex = (dayIndex + 5) % 7; // Sunday(1)->6, Monday(2)->0, Tuesday(3)->1, etc.
            } else {
                // Sunday=0, Monday=1, Tuesday=2, ..., Saturday=6
                headerIndex = (dayIndex - 1 + 7) % 7; // Sunday(1)->0, Monday(2)->1, Tuesday(3)->2, etc.
            }
            views.setTextColor(weekdayLabelIds[headerIndex], blended);
        }
        views.setInt(R.id.image_ms, "setColorFilter", tintColor);

        // Calendar label
        Intent calendarIntent = CalendarIntentHelper.getCalendarIntent(context);
        // A tap on the top area or on the events label opens the configure activity in reconfigure
        // mode. It hands that activity the calendar app intent as the single-tap action, plus a
        // label for it, and the resulting PendingIntent is built as mutable.
        Intent configIntent = WidgetUtils.j(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", calendarIntent);
        configIntent.putExtra("action_label", "Open Calendar");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        views.setOnClickPendingIntent(R.id.cal_1, pendingIntent);
        views.setOnClickPendingIntent(R.id.events_label, pendingIntent);


        // Set calendar grid adapter
        Intent serviceIntent = WidgetUtils.j(appWidgetId, context, CalendarWidgetService.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The URI is built from the widget id and the month offset, with the current time appended
        // last. Each rebuild therefore hands the grid an intent that differs from the previous one
        // under Intent.filterEquals, which compares data but not extras.
        serviceIntent.setData(Uri.parse(StringFormatter.n(appWidgetId, currentOffset, "calendar_widget://", "/offset/", "/time/")
                .append(System.currentTimeMillis()).toString()));
        views.setRemoteAdapter(R.id.calendar_grid, serviceIntent);
        // A tap on a day cell sends this template with the cell's empty fill-in, which opens the
        // default calendar app.
        views.setPendingIntentTemplate(R.id.calendar_grid, PendingIntent.getActivity(context, appWidgetId,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));


        // Check calendar permission
        int calendarPermissionCheck = PermissionChecker.e(context, "android.permission.READ_CALENDAR");

        boolean hasPermission = (calendarPermissionCheck == 0); // 0 = PERMISSION_GRANTED

        // Without READ_CALENDAR, the events list adapter is never bound. The permission view takes
        // the list's place, and tapping it opens the app's permission flow for this provider.
        if (hasPermission) {
            views.setViewVisibility(R.id.events_list, android.view.View.VISIBLE);
            views.setViewVisibility(R.id.empty_events_view, android.view.View.GONE);
            views.setViewVisibility(R.id.permission_request_view, android.view.View.GONE);

            // Set up events list adapter
            Intent eventsIntent = WidgetUtils.j(appWidgetId, context, CalendarEventsService.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            // The offset goes into an extra for the service and also into the data URI. Only the
            // URI, with its timestamp, makes the intent distinct on each rebuild, because extras
            // are ignored when intents are compared.
            eventsIntent.putExtra("month_offset", currentOffset);
            eventsIntent.setData(Uri.parse("calendarevents://" + appWidgetId + "/offset/" + currentOffset + "/" + System.currentTimeMillis()));
            views.setRemoteAdapter(R.id.events_list, eventsIntent);

        } else {
            // Show permission request button
            views.setViewVisibility(R.id.events_list, android.view.View.GONE);
            views.setViewVisibility(R.id.empty_events_view, android.view.View.GONE);
            views.setViewVisibility(R.id.permission_request_view, android.view.View.VISIBLE);

            // Set click to open permission dialog
            Intent permissionIntent = MainActivity.createPermissionIntent(context, EventCalenderWidgetR.class.getName(), "CALENDAR_READ");
            PendingIntent permissionPendingIntent = PendingIntent.getActivity(context, appWidgetId + 3000, permissionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.permission_request_view, permissionPendingIntent);
        }


        // Apply scaling based on actual dimensions
        if (options != null) {

            // The minimum sizes are in dp as reported by the host. A missing key reads as 0, which
            // makes scalingDim 0 and shrinks every derived size to zero.
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int scalingDim;

            // scalingDim is the minimum width, capped at 178 for taller widgets (height over 167)
            // and at 164 otherwise. For example, width 250 with height 180 gives 178, and width
            // 150 with height 160 gives 150, since it is under the 164 cap.
            if (minHeight > 167) {
                scalingDim = Math.min(minWidth, 178);
            } else {
                scalingDim = Math.min(minWidth, 164);
            }


            // The user margin scale is a percentage of scalingDim, applied to the top and bottom
            // of the main container. The default of 0 gives no margin, while 10 with scalingDim
            // 178 gives 17.8dp on each side.
            int mStart = sharedPrefs.getInt("widget1_margin_scale", 0);
            float margin2 = scalingDim * (mStart / 100f);


            views.setViewLayoutMargin(R.id.cal_main, RemoteViews.MARGIN_TOP, margin2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.cal_main, RemoteViews.MARGIN_BOTTOM, margin2, TypedValue.COMPLEX_UNIT_DIP);


            // --- Paddings / Margins cơ bản ---
            float edgePad = scalingDim * 0.05F;
            int pad = (int) edgePad;
            float gap = scalingDim * 0.04F;
            int small = (int) gap;
            float indent = scalingDim * 0.12F;
            int large = (int) (scalingDim * 0.15F);


            // Paddings cho các phần tử chính
            views.setViewPadding(R.id.cal_main, 0, 0, 0, 0);
            views.setViewPadding(R.id.cal_content, pad, pad, pad, pad);
            views.setViewPadding(R.id.divider_image, pad, pad, pad, pad);

            // Padding từng khu vực
            views.setViewPadding(R.id.cal_1, (int) indent, small, (int) (scalingDim * 0.1F), 0);
            views.setViewPadding(R.id.cal_2, large, small, small, large);

            // Margins trong week header
            views.setViewLayoutMargin(R.id.week_header, RemoteViews.MARGIN_TOP, -0.02F * scalingDim, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.divider, RemoteViews.MARGIN_TOP, gap, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.divider, RemoteViews.MARGIN_BOTTOM, gap, TypedValue.COMPLEX_UNIT_DIP);


            float calendar_cell_scale = scalingDim * 0.065F;
            for (int j : weekdayLabelIds) {
                // 178 gives about 11.57sp labels.
                views.setTextViewTextSize(j, TypedValue.COMPLEX_UNIT_SP, calendar_cell_scale);
            }


            // Month title margins
            views.setViewLayoutMargin(R.id.month_title, RemoteViews.MARGIN_START, edgePad, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.month_title, RemoteViews.MARGIN_TOP, indent, TypedValue.COMPLEX_UNIT_DIP);

            // Nút điều hướng tháng
            float buttonSize = scalingDim * 0.085F;
            views.setViewLayoutWidth(R.id.prev_month_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.prev_month_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.next_month_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.next_month_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

            // Margin danh sách sự kiện & label
            views.setViewLayoutMargin(R.id.events_list, RemoteViews.MARGIN_TOP, gap, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.events_label, RemoteViews.MARGIN_START, 0.03F * scalingDim, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.events_label, RemoteViews.MARGIN_TOP, 0.07F * scalingDim, TypedValue.COMPLEX_UNIT_DIP);


            // The month title is drawn into a bitmap rather than set as text. It uses the default
            // locale's short month name and four-digit year, upper-cased. The image is cleared to
            // null before the new bitmap is set.
            String monthYearText = new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(displayedMonth.getTime()).toUpperCase();
            views.setImageViewBitmap(R.id.month_title, null);
            // The text size is 9% of scalingDim, 16.02 at 178.
            float textSize = scalingDim * 0.09F;

            Bitmap monthBitmap = TextBitmapWithOutPadding.createTextBitmap(
                    context,
                    monthYearText,
                    textSize,
                    64,
                    Gravity.CENTER,
                    false
            );
            views.setImageViewBitmap(R.id.month_title, monthBitmap);
            views.setInt(R.id.month_title, "setImageAlpha", 255);
            // An int colour filter on an ImageView uses SRC_ATOP, so the tint recolours the
            // rendered glyphs and leaves the transparent background untouched.
            views.setInt(R.id.month_title, "setColorFilter", tintColor);

            // The events label uses the same bitmap rendering, size and tint as the month title,
            // so both headings match.
            String monthYearText2 = "EVENTS";
            views.setImageViewBitmap(R.id.events_label, null);
            float textSize2 = scalingDim * 0.09F;
            Bitmap monthBitmap2 = TextBitmapWithOutPadding.createTextBitmap(
                    context,
                    monthYearText2,
                    textSize2,
                    64,
                    Gravity.CENTER,
                    false
            );
            views.setImageViewBitmap(R.id.events_label, monthBitmap2);
            views.setInt(R.id.events_label, "setImageAlpha", 255);
            views.setInt(R.id.events_label, "setColorFilter", tintColor);


            Log.d("EventCalenderWidgetR", "Month title set: " + monthYearText +
                    ", ScalingDim=" + scalingDim);


        }

        // The views are pushed before the collection notifications, so the grid and the list
        // refetch their data against the adapters just bound.
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);

        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.calendar_grid);

        // The events list is notified only when its adapter was bound in the permission branch
        // above.
        if (hasPermission) {
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.events_list);
        }

    }

    /**
     * Hides every calendar, event and permission view and shows only the hint text. It changes
     * visibility only, so the caller must still set any click handler and push the views.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.month_title, android.view.View.GONE);
        views.setViewVisibility(R.id.week_header, android.view.View.GONE);
        views.setViewVisibility(R.id.calendar_grid, android.view.View.GONE);
        views.setViewVisibility(R.id.events_list, android.view.View.GONE);
        views.setViewVisibility(R.id.empty_events_view, android.view.View.GONE);
        views.setViewVisibility(R.id.permission_request_view, android.view.View.GONE);
        views.setViewVisibility(R.id.prev_month_button, android.view.View.GONE);
        views.setViewVisibility(R.id.next_month_button, android.view.View.GONE);
        views.setViewVisibility(R.id.btn_sync, android.view.View.GONE);
        views.setViewVisibility(R.id.btn_add_event, android.view.View.GONE);
        views.setViewVisibility(R.id.events_label, android.view.View.GONE);
        views.setViewVisibility(R.id.divider, android.view.View.GONE);
        views.setViewVisibility(R.id.calendar_hint_text, android.view.View.VISIBLE);
    }

    /**
     * Builds the same configure-activity tap that updateWidget builds, but the single-tap action
     * views the calendar provider's time URI directly instead of using the helper's calendar
     * intent. The hint-only fallback in updateHintBlurWidgets uses it.
     */
    public static PendingIntent createOpenCalendarIntent(int appWidgetId, Context context) {
        Intent calendarIntent = new Intent(Intent.ACTION_VIEW);
        calendarIntent.setData(Uri.parse("content://com.android.calendar/time"));

        // Create configure activity intent
        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", calendarIntent);
        configIntent.putExtra("action_label", "Open Calendar");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Rebuilds every instance with its current options. Month offsets are left unchanged, so each
     * widget keeps showing the month it was on.
     */
    public static void syncAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.D(appWidgetManager, context, EventCalenderWidgetR.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.events_list);
        }

        WidgetHelper.z(new StringBuilder("Widget refreshed for "), appWidgetIds.length, " widgets", "EventCalenderWidgetR");
    }

    /**
     * Registers at most once per process, on the application context so the receiver is not tied
     * to the calling component. On API 33 and later it is registered as not exported, and system
     * broadcasts such as the date and time changes still reach it. A failure is only logged.
     */
    public static void registerDateReceiver(Context context) {
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new WidgetUpdateReceiver3(13);

            IntentFilter filter = WidgetUtils.k(Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_TIME_CHANGED);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(dateChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(dateChangeReceiver, filter);
                }
                android.util.Log.d("EventCalenderWidgetR", "Date receiver registered");

            } catch (Exception e) {
                android.util.Log.e("EventCalenderWidgetR", "Failed to register receiver", e);
            }
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Each update makes sure the theme-checking service runs and the date receiver is
        // registered before rebuilding. The static field starts out null in a new process, so
        // onUpdate re-registers even when onEnabled is not called again.
        ServiceHelper.startServiceIfNotStarted(context, EventCalenderWidgetR.class, ThemeCheckerService.class);
        // Register date change receiver
        registerDateReceiver(context);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // This runs when the widget is resized. newOptions carry the new minimum width and height,
        // so the rebuild picks a new scalingDim at once; a resize check is then scheduled, and a
        // refresh task runs 100 ms later on the main looper.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Update widget immediately with new options
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Schedule resize check
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);

        new Handler(Looper.getMainLooper()).postDelayed(
                new WidgetRefreshTask2(appWidgetManager, appWidgetId, 1),
                100

        );

    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Register date change receiver
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // This runs when the last instance is removed. The field is cleared only after a
        // successful unregister.
        if (dateChangeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateChangeReceiver);
                dateChangeReceiver = null;
            } catch (IllegalArgumentException e) {
                android.util.Log.w("EventCalenderWidgetR", "Receiver was not registered", e);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        // Broadcasts without an action are ignored once the base class has handled the standard
        // widget actions.
        if (action == null) return;

        switch (action) {
            case "com.renroza.glass.widgets.EVENT_PREV_MONTH":
            case "com.renroza.glass.widgets.EVENT_NEXT_MONTH":
                boolean isNextClick = "com.renroza.glass.widgets.EVENT_NEXT_MONTH".equals(action);
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);

                // Arrow broadcasts without a widget id are dropped, so no offset key is ever
                // written for INVALID_APPWIDGET_ID.
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int currentOffset = WidgetHelpers.g("current_month_offset_", appWidgetId, prefs, 0);

                // The offset has no bound in either direction. Starting at 0, two taps on previous
                // store -2, and one tap on next then stores -1. The key is the prefix plus the
                // widget id, matching what updateWidget reads.
                int newOffset = isNextClick ? currentOffset + 1 : currentOffset - 1;
                prefs.edit().putInt("current_month_offset_" + appWidgetId, newOffset).apply();

                WidgetUtils.A(new StringBuilder("Month offset changed to: "), newOffset, " for widget ", appWidgetId,
                        "EventCalenderWidgetR");

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                // Update widget using updateWidget
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // this rebuild already reads the new offset.
                updateWidget(context, appWidgetManager, appWidgetId, options);

                new Handler(Looper.getMainLooper()).postDelayed(
                        new WidgetRefreshTask2(appWidgetManager, appWidgetId, 0),
                        100
                );

                break;

            case "com.renroza.glass.widgets.ACTION_ADD_EVENT":
                android.util.Log.d("EventCalenderWidgetR", "Add event clicked");
                try {
                    // Opens the insert-event screen prefilled with a one-hour event starting now
                    // (3600000 ms is 60 minutes). FLAG_ACTIVITY_NEW_TASK is required because the
                    // start comes from a receiver context, not an activity.
                    Intent addEventIntent = new Intent(Intent.ACTION_INSERT);
                    addEventIntent.setData(CalendarContract.Events.CONTENT_URI);
                    addEventIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                            System.currentTimeMillis());
                    addEventIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                            System.currentTimeMillis() + 3600000);
                    addEventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(addEventIntent);
                } catch (Exception e) {
                    android.util.Log.e("EventCalenderWidgetR", "Error opening calendar", e);
                    try {
                        // If starting the insert screen throws, the fallback launches a fixed
                        // calendar package by name, and it does nothing when that package has no
                        // launch intent.
                        Intent fallbackIntent = context.getPackageManager()
                                .getLaunchIntentForPackage("com.google.android.calendar");
                        if (fallbackIntent != null) {
                            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(fallbackIntent);
                        }
                    } catch (Exception ex) {
                        android.util.Log.e("EventCalenderWidgetR", "Cannot open calendar app", ex);
                    }
                }
                break;

            case "com.renroza.glass.widgets.ACTION_SYNC_CALENDAR":
                android.util.Log.d("EventCalenderWidgetR", "Sync button clicked");
                // The sync button rebuilds every instance, not just the one tapped, and each
                // rebuild rebinds both adapters with fresh timestamped URIs.
                syncAllWidgets(context);
                break;

            // Date, time zone and time changes rebuild all instances, so the today highlight and
            // the displayed month follow the new clock.
            case Intent.ACTION_DATE_CHANGED:
            case Intent.ACTION_TIMEZONE_CHANGED:
            case Intent.ACTION_TIME_CHANGED:
                android.util.Log.d("EventCalenderWidgetR", "Date/Time changed: " + action);
                syncAllWidgets(context);
                break;
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids is handed to the shared helper after the base
        // class runs.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }


    /**
     * Refreshes every instance for the hint mode. Widgets with a saved position and size get a
     * background task, and the others get the static hint layout.
     */
    public static void updateHintBlurWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.D(appWidgetManager, context, EventCalenderWidgetR.class);
        if (widgetIds == null) return;
        Context appContext = context.getApplicationContext();

        for (int id : widgetIds) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float width = WidgetConfigureActivity.getSavedWidth(id, context);
            float height = WidgetConfigureActivity.getSavedHeight(id, context);


            // A saved position counts only when both coordinates are non-negative and both sizes
            // are positive; any other values take the hint-text path.
            if (x >= 0 && y >= 0 && width > 0 && height > 0) {


                // Each qualifying widget gets its own HandlerThread named with its id. The thread
                // is passed to the task along with the application context, the position and the
                // size truncated to ints.
                HandlerThread ht = new HandlerThread(MiscUtils.q("EventCalHintBlur-", id));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintTask3(
                        appContext, x, y, (int) width, (int) height, id, ht, 26));
            } else {
                // Không có coordinates, hiển thị hint_text
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.event_calender_widget_r);
                showHintOnly(views);
                // The whole container becomes the tap target and routes through
                // createOpenCalendarIntent.
                views.setOnClickPendingIntent(R.id.cal_main, createOpenCalendarIntent(id, appContext));
                WidgetCaptureUpdates.update(widgetManager, id, views);
            }
        }
    }


    /**
     * Keeps color1's alpha and mixes its RGB with color2's channels premultiplied by color2's
     * alpha. Each channel is computed from color1's channel, the weight 1 - alpha1 and the
     * premultiplied channel. With a fully opaque color2, alpha1 is 1, so the weight on color1 is
     * 0; with alpha 0, the premultiplied channels are all 0.
     */
    public static int blendColors(int color1, int color2) {
        float alpha1 = Color.alpha(color2) / 255f;
        float r1 = Color.red(color2) * alpha1;
        float g1 = Color.green(color2) * alpha1;
        float b1 = Color.blue(color2) * alpha1;

        int r = WidgetUtils.c(Color.red(color1), 1 - alpha1, r1);
        int g = WidgetUtils.c(Color.green(color1), 1 - alpha1, g1);
        int b = WidgetUtils.c(Color.blue(color1), 1 - alpha1, b1);

        return Color.argb(Color.alpha(color1), r, g, b);
    }


    /**
     * Header views in column order, left to right. The indexes are columns, not weekdays, because
     * the Sunday-start mode shifts the letters onto these same ids. The colour loop, the size loop
     * and the highlight all index into it, so the highlight index must stay within 0 to 6.
     */
    public static final int[] weekdayLabelIds = {
            R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday
    };


}
