/*
 * Draws a square day, date and time widget: the weekday and a "dd MMM" date as bitmaps, plus one
 * time bitmap placed in five image views at margins proportional to the widget size, over a
 * background bitmap from WallpaperBlurHelper. A static runtime receiver for ACTION_DATE_CHANGED is
 * held in dateReceiver and is registered from onEnabled, or from onUpdate if it is null.
 * onReceive, onUpdate and options changes all redraw through updateCalendarWidget, which reads the
 * licence flag and the sizing preferences. Tapping opens WidgetConfigureActivity in reconfigure
 * mode, carrying the calendar intent.
 */
package com.renroza.liquidglass.widgets.componants.digital_clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class DayTimeDigiClock extends AppWidgetProvider {
    /**
     * Process-wide and non-null only while a registration made by registerDateReceiver is held.
     * onDisabled sets it back to null.
     */
    public static WidgetUpdateReceiver3 dateReceiver;

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Only date and time zone changes redraw here, so the time bitmap reflects the moment of
        // the last redraw from any path.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, DayTimeDigiClock.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateCalendarWidget(context, appWidgetManager, appWidgetId, newOptions);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service if needed and restores a receiver lost along with the process,
        // then redraws each requested id.
        ServiceHelper.startServiceIfNotStarted(context, DayTimeDigiClock.class, ThemeCheckerService.class);
        if (dateReceiver == null) registerDateReceiver(context);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateCalendarWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Called when the first instance is placed; registration is skipped if the field is
        // already set.
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (dateReceiver != null) {
            try {
                // The field is cleared only if unregistering succeeds; an IllegalArgumentException
                // leaves it unchanged.
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            dateReceiver = new WidgetUpdateReceiver3(2);
            // The filter holds only ACTION_DATE_CHANGED. On TIRAMISU and later, registration must
            // declare the receiver as not exported.
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateReceiver, filter);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removes the stored per-widget state for each deleted id.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        Context appContext = context.getApplicationContext();
        // The resize is scheduled before the redraw, and the redraw uses the new options bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, appContext);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateCalendarWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void updateCalendarWidget(Context context, AppWidgetManager appWidgetManager,
                                             int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The licence flag is stored under the class's simple name. The sizing thresholds default
        // to 145 and 200 dp when unset.
        boolean isPro = prefs.getBoolean("DayTimeDigiClock", false);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isPro) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context)
            );
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.day_time_digi_clock);
            // Sets a calendar action on containert. The click intent set on the same view at the
            // end of this method is applied later, so that one is what remains.
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.containert);

            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A null bitmap skips both the overlay and the tint, leaving the layout's own
            // background.
            if (blurredBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int overlayColor = blurConfig.getDarkLightColor();

                if (overlayColor != Color.TRANSPARENT) {
                    // The mutable copy lets the Canvas draw. SRC_ATOP restricts the overlay colour
                    // to pixels that are already present in the bitmap.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurredBitmap);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                    overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }

                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                int colorTint = blurConfig.getTintColor();
                if (colorTint != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", colorTint);
                }
            }

            // The hint is hidden and all seven image views are shown. The helper makes time4
            // visible and returns the shared tint applied to each of them.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.time, View.VISIBLE);
            views.setViewVisibility(R.id.date, View.VISIBLE);
            views.setViewVisibility(R.id.day, View.VISIBLE);
            views.setViewVisibility(R.id.time1, View.VISIBLE);
            views.setViewVisibility(R.id.time2, View.VISIBLE);
            views.setViewVisibility(R.id.time3, View.VISIBLE);
            int color = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.time4, View.VISIBLE);
            views.setInt(R.id.time, "setColorFilter", color);
            views.setInt(R.id.date, "setColorFilter", color);
            views.setInt(R.id.day, "setColorFilter", color);
            views.setInt(R.id.time1, "setColorFilter", color);
            views.setInt(R.id.time2, "setColorFilter", color);
            views.setInt(R.id.time3, "setColorFilter", color);
            views.setInt(R.id.time4, "setColorFilter", color);
        }

        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            int min_size;

            // Short widgets are sized by width, capped at maxWidthForScaling; others use the
            // smaller side. For example, 250 by 120 gives min(250, 200) = 200, and 180 by 180
            // gives 180.
            if (height < minHeightThreshold) {
                min_size = Math.min(width, maxWidthForScaling);
            } else {
                min_size = Math.min(width, height);
            }
            Log.d("CalendarWidget", width + " " + height);

            int month_year_text_size_int = Math.max(1, (int) (min_size * 0.0f));

            // The margin preference is a percentage of min_size. The default of 0 gives no
            // padding; 10 with min_size 200 gives 20 dp at the top and bottom.
            float marginPercent = prefs.getInt("widget1_margin_scale", 0);
            float padding = min_size * (marginPercent / 100f);

            // The container is made a square of min_size dp.
            views.setViewLayoutHeight(R.id.containert, min_size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.containert, min_size, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.containert, RemoteViews.MARGIN_TOP, padding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.containert, RemoteViews.MARGIN_BOTTOM, padding, TypedValue.COMPLEX_UNIT_DIP);

            // The offsets scale with min_size. At 200 they are 4.6 dp for the day and date, 42 dp
            // for time2 and time1, 84 dp for time4, and 82 dp for time3.
            views.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_BOTTOM, min_size * 0.023f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, min_size * 0.023f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time2, RemoteViews.MARGIN_TOP, min_size * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time4, RemoteViews.MARGIN_TOP, min_size * 0.42f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time1, RemoteViews.MARGIN_BOTTOM, min_size * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time3, RemoteViews.MARGIN_BOTTOM, min_size * 0.41f, TypedValue.COMPLEX_UNIT_DIP);

            // Generate time and date bitmaps
            Calendar calendar = Calendar.getInstance();
            // Day and date come from this Calendar instance, while the time string is formatted
            // separately from its own clock reading.
            calendar.setTimeInMillis(System.currentTimeMillis());

            // The fields are separated by spaces and include seconds, for example "21 05 09" or
            // "09 05 09". The 12-hour pattern has no AM/PM marker.
            SimpleDateFormat timeFormat = prefs.getBoolean("enable_24_hour_clock", false) ?
                    new SimpleDateFormat("HH mm ss", Locale.getDefault()) :
                    new SimpleDateFormat("hh mm ss", Locale.getDefault());
            String timeLocale = WidgetUtils.formatCurrentTime(timeFormat);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
            String date = dateFormat.format(calendar.getTime());
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            String day = dayFormat.format(calendar.getTime());
            // toUpperCase uses the default locale. Day and date text use 0.09 × min_size and the
            // time uses 0.135 × min_size, which at 200 gives 18 and 27.
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, date.toUpperCase(), min_size * 0.09f,
                    64, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, false);
            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, day.toUpperCase(), min_size * 0.09f,
                    64, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, false);
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, timeLocale, min_size * 0.135f,
                    64, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, false);
            // The same time bitmap object is set on all five time views.
            views.setImageViewBitmap(R.id.day, dayBitmap);
            views.setImageViewBitmap(R.id.date, dateBitmap);
            views.setImageViewBitmap(R.id.time, timeBitmap);
            views.setImageViewBitmap(R.id.time1, timeBitmap);
            views.setImageViewBitmap(R.id.time2, timeBitmap);
            views.setImageViewBitmap(R.id.time3, timeBitmap);
            views.setImageViewBitmap(R.id.time4, timeBitmap);
        }

        // The tap intent is built even when options is null, so the widget always gets this click
        // action.
        Intent intent = CalendarIntentHelper.getCalendarIntent(context);
        Intent configureActivityIntent = WidgetUtils.createIntentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureActivityIntent.putExtra("reconfigure", true);
        configureActivityIntent.putExtra("single_tap_action", intent);
        configureActivityIntent.putExtra("action_label", "Open Calendar");
        configureActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configureActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.containert, pendingIntent);

        // The views are pushed even without options, in which case no size or text bitmaps are
        // applied.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
