/*
 * Drives a home-screen calendar widget that draws the day of month, month and weekday as text
 * bitmaps on an oval, sized from the widget's reported height. Lifecycle callbacks and date, time
 * or timezone broadcasts all call updateWidget, which builds a new RemoteViews for one id and
 * publishes it through WidgetCaptureUpdates. A static receiver field is shared across calls, so
 * dynamic registration happens only while the field is null and is undone when the last instance
 * is removed. refreshAllWidgets is a separate entry point that picks between a reconfigure hint
 * and a background task, based on geometry saved by WidgetConfigureActivity.
 */
package com.renroza.liquidglass.widgets.componants.calender;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.WidgetHintUpdater7;

public class OvalCalender3R extends AppWidgetProvider {

    /**
     * Kept static because each broadcast reaches a new provider instance. A null value means
     * nothing is registered from this class, and the value is lost if the process dies.
     */
    public static unnamed.CalendarLaunchSpec dateChangeReceiver;

    /**
     * Uses the application context so the registration outlives the broadcast that triggered it.
     * Calling this again while the field is set has no effect.
     */
    public static void registerDateReceiver(Context context) {
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new unnamed.CalendarLaunchSpec(25);
            android.content.IntentFilter f = unnamed.WidgetUtils.createIntentFilter(Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // From API 33 an export flag can be passed. NOT_EXPORTED keeps other apps from sending
            // to this receiver, while system time broadcasts still arrive.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, f,
                        android.content.Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, f);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Auto-register dynamic receiver on first widget placement
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // The field is nulled only when unregistering succeeds. An IllegalArgumentException,
        // raised for a receiver the context does not hold, is swallowed so disabling cannot crash.
        if (dateChangeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateChangeReceiver);
                dateChangeReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Runs after the framework's own handling and passes the removed ids to WidgetCleanup.
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules a resize, then redraws immediately with the new options, so the oval size
        // tracks the new height without delay.
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start theme checker service
        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, OvalCalender3R.class, com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);

        // Safety net: auto-register dynamic receiver if not already registered
        if (dateChangeReceiver == null) {
            // Re-registers after a process restart has reset the static field to null while
            // widgets remain placed.
            registerDateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            // Options are read per id, so each instance is sized from its own bounds.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions. Any date, timezone or time change then
        // redraws every instance of this provider, keeping the shown date current.
        super.onReceive(context, intent);
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = unnamed.WidgetUtils.getWidgetIds(appWidgetManager, context, OvalCalender3R.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = unnamed.WidgetUtils.getWidgetIds(appWidgetManager, context, OvalCalender3R.class);
        // Returns early when there are no ids to process.
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            // Reads saved position and size. These decide whether the widget can be rebuilt in the
            // background or needs reconfiguring.
            final int minX = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedX(appWidgetId, context);
            final int minY = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedY(appWidgetId, context);
            final float widgetWidth = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            final float widgetHeight = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appCtx = context.getApplicationContext();

            // A negative x or y, or a zero or negative width or height, chooses the hint. For
            // example, a saved height of 0 with valid x, y and width still lands here.
            if (minX < 0 || minY < 0 || widgetWidth <= 0 || widgetHeight <= 0) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.oval_calender3_r);
                // The oval views are hidden and the hint text shown. A tap on the background leads
                // to WidgetConfigureActivity with reconfigure set.
                views.setViewVisibility(R.id.date_bg, View.GONE);
                views.setViewVisibility(R.id.month, View.GONE);
                views.setViewVisibility(R.id.day, View.GONE);
                views.setViewVisibility(R.id.date, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent hintIntent = unnamed.WidgetUtils.createWidgetIntent(appWidgetId, appCtx, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class, "appWidgetId");
                unnamed.MiscUtils.putTapActionExtras(hintIntent, "reconfigure", true, appCtx, "single_tap_action");
                // CLEAR_TOP reuses a configure screen already in the task rather than opening a
                // second one.
                hintIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // UPDATE_CURRENT makes an existing matching PendingIntent carry the new extras.
                views.setOnClickPendingIntent(R.id.date_layout_bg, com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(appCtx, appWidgetId, hintIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
                com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), appWidgetId, views);
            } else {
                // Run the hint update on its own background thread
                HandlerThread thread = new HandlerThread(StringFormatter.concat("AnalogDateHintBlur-", appWidgetId));
                thread.start();
                // Width and height are truncated to int, so 200.9f becomes 200.
                new Handler(thread.getLooper())
                        .post(new WidgetHintUpdater7(appCtx, minX, minY, (int) widgetWidth, (int) widgetHeight, appWidgetId, thread, 21));
            }
        }
    }

    /**
     * Every path ends by setting the tap intent and publishing. Sizing and text bitmaps are
     * applied only when newOptions is non-null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // SharePreference for Purchase Handling
        android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The boolean is stored under the class name. If it is absent it reads false, and the
        // unlicensed layout with its recovery tap is used.
        boolean isLicenseValid = sharedPreferences.getBoolean("OvalCalender3R", false);

        RemoteViews views;
        if (!isLicenseValid) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.oval_calender3_r);
            Bitmap blur = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a blur bitmap the background image is left as the layout defines it.
            if (blur != null) {
                com.renroza.liquidglass.widgets.helper.BlurConfig bc = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                int dc = bc.getDarkLightColor();
                // A non-zero colour is composited onto a mutable copy, leaving the loaded bitmap
                // untouched. SRC_ATOP colours only the pixels the blur already covers, so
                // transparent areas stay transparent.
                if (dc != 0) {
                    Bitmap o = blur.copy(blur.getConfig(), true);
                    android.graphics.Canvas c = new android.graphics.Canvas(o);
                    android.graphics.Paint p = unnamed.WidgetHelpers.createColorPaint(dc);
                    p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                    views.setImageViewBitmap(R.id.background_image, o);
                } else {
                    views.setImageViewBitmap(R.id.background_image, blur);
                }
                int tint = bc.getTintColor();
                // An extra colour filter is applied only for a non-zero tint.
                if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
            }
            // Show the oval elements when license is valid
            views.setViewVisibility(R.id.date_bg, View.VISIBLE);
            views.setViewVisibility(R.id.month, View.VISIBLE);
            views.setViewVisibility(R.id.day, View.VISIBLE);
            views.setViewVisibility(R.id.date, View.VISIBLE);
            // The colour returned here becomes the filter for the oval and all three text images,
            // so they match.
            int tintColor = unnamed.WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.battery_hint_text, View.GONE);
            views.setInt(R.id.date_bg, "setColorFilter", tintColor);
            views.setInt(R.id.month, "setColorFilter", tintColor);
            views.setInt(R.id.day, "setColorFilter", tintColor);
            views.setInt(R.id.date, "setColorFilter", tintColor);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());

        // Get the current date and format it
        Date now = new Date();
        String formattedDate = dateFormat.format(now);
        String dayofweek = dayFormat.format(now);


        // If options are null, every layout-size and text step is skipped and those views keep
        // their XML values.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // The host height and the preference cap each fall back to 72 dp.
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 72);
            int layoutMaxX = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(layoutMaxX));
            // The optimalHeight should not be greater than the layoutMaxX
            float optimalHeight = maxHeight > layoutMaxX ? layoutMaxX : maxHeight;

            // Adjust positions dynamically based on height
            views.setViewLayoutHeight(R.id.date_layout_bg, optimalHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Month and weekday are spaced by 0.2× the height, on the end side for month and the
            // start side for day. At 72 that is 14.4 dp.
            views.setViewLayoutMargin(R.id.month, RemoteViews.MARGIN_END, optimalHeight * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_START, optimalHeight * 0.2f, TypedValue.COMPLEX_UNIT_DIP);

            // Set the height and width for the date_bg ImageView
            views.setViewLayoutHeight(R.id.date_bg, optimalHeight, TypedValue.COMPLEX_UNIT_DIP);
            // The oval's width is 2.2× its height: 72 dp tall gives 158.4 dp wide.
            views.setViewLayoutWidth(R.id.date_bg, optimalHeight * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            SimpleDateFormat dayF = new SimpleDateFormat("dd", Locale.getDefault());
            SimpleDateFormat monthF = new SimpleDateFormat("MMM", Locale.getDefault());
            SimpleDateFormat dayNameF = new SimpleDateFormat("EEE", Locale.getDefault());
            // Default-locale formatters give localised month and weekday names.
            String dayOfMonth = unnamed.WidgetUtils.formatNow(dayF);
            String month = unnamed.WidgetUtils.formatNow(monthF);
            String dayOfWeek = unnamed.WidgetUtils.formatNow(dayNameF);
            
            // Create text bitmaps
            float textSize = optimalHeight * 0.25f;
            // The three labels share one size and the same trailing arguments, so they look
            // consistent.
            android.graphics.Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, dayOfMonth, textSize, 64, 17, false);
            android.graphics.Bitmap monthBitmap = TextBitmapCreator.createTextBitmap(context, month, textSize, 64, 17, false);
            android.graphics.Bitmap dayNameBitmap = TextBitmapCreator.createTextBitmap(context, dayOfWeek, textSize, 64, 17, false);
            
            // The day number is placed in the date view, and the weekday name in the day view.
            views.setImageViewBitmap(R.id.date, dayBitmap);
            views.setImageViewBitmap(R.id.month, monthBitmap);
            views.setImageViewBitmap(R.id.day, dayNameBitmap);
        }

        // Set up the click intent to launch the calendar
        Intent intent1 = com.renroza.liquidglass.widgets.helper.CalendarIntentHelper.getCalendarIntent(context);
        // A tap opens WidgetConfigureActivity. It carries the calendar intent as
        // single_tap_action, an action label and the reconfigure flag.
        Intent intent = unnamed.WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", intent1);
        intent.putExtra("action_label", "Open Calendar");
        // Set flags to make this a new task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT makes any existing matching PendingIntent take these extras, so the
        // embedded calendar intent stays current.
        views.setOnClickPendingIntent(R.id.date_layout_bg, com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(context, appWidgetId, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));

        // Update the widget with the new RemoteViews
        com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
