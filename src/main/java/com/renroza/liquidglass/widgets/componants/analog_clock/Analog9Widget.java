/*
 * Renders a clock face whose hour and minute appear as text bitmaps, with day and date labels and
 * a minute drawable chosen by the current minute. Everything is tinted with the icon tint color,
 * over a blurred wallpaper crop sized as a square. onUpdate and onAppWidgetOptionsChanged both
 * pass through updateWidget, which builds a locked or unlocked RemoteViews and pushes it through
 * WidgetCaptureUpdates. One static ClockTickReceiver, registered on the application context,
 * serves every instance of this provider. refreshBlurWidgets either shows a hint layout per widget
 * id or hands blur work to a background HandlerThread task.
 */
package com.renroza.liquidglass.widgets.componants.analog_clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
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

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.ClockTickReceiver;
import unnamed.WidgetHintTask6;

public class Analog9Widget extends AppWidgetProvider {

    /**
     * Kept static because each broadcast gets a new provider object. Null means no receiver is
     * registered, and both registration paths check that first.
     */
    public static ClockTickReceiver timeTickReceiver;


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start service to monitor theme changes
        ServiceHelper.startServiceIfNotStarted(context, Analog9Widget.class, ThemeCheckerService.class);

        // Restores the receiver after process recreation, because onEnabled does not run again
        // while instances already exist.
        if(timeTickReceiver == null)
            registerTimeReceiver(context);


        // Each id is given its own options bundle, so each instance's square follows its own
        // bounds.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Rebuilds from the new options, so the square, margins and text sizes follow the resize.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // ✅ Trigger resize
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Called when the first instance is placed. The null guard inside makes a later onUpdate
        // registration a no-op.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeTickReceiver != null) {
            try {
                // Unregisters from the application context, the same context used for
                // registration.
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
                // Clearing the field allows a fresh registration later. An
                // IllegalArgumentException for an unregistered receiver is swallowed, and the
                // field is then left as it was.
                timeTickReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    public static void registerTimeReceiver(Context context) {
        if (timeTickReceiver == null) {
            // This provider passes 21 to ClockTickReceiver, where Analog8Widget passes 20.
            timeTickReceiver = new ClockTickReceiver(21);
            // The minute tick plus manual time, date and timezone changes. ACTION_TIME_TICK only
            // reaches receivers registered at runtime.
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // Android 13 added the overload with an export flag. NOT_EXPORTED still admits system
            // time broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(
                        timeTickReceiver, filter, Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                context.getApplicationContext().registerReceiver(timeTickReceiver, filter);
            }
        }
    }

    /**
     * Builds the tap intent that opens the configure activity in square mode.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context, int squareSize) {
        // The clock-app intent rides inside the configure intent as the single_tap_action extra,
        // with the square size in dp.
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent launchConfigureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        launchConfigureIntent.putExtra("reconfigure", true);
        launchConfigureIntent.putExtra("square_mode", true);
        launchConfigureIntent.putExtra("square_size_dp", squareSize);
        launchConfigureIntent.putExtra("single_tap_action", clockIntent);
        launchConfigureIntent.putExtra("action_label", "Open Clock");
        // NEW_TASK is needed to start an activity from a PendingIntent. CLEAR_TOP reuses an
        // existing configure activity in the task.
        launchConfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT refreshes the extras of a matching PendingIntent, so a new square size
        // replaces the old one.
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                launchConfigureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * ✅ BACKGROUND: Refreshes the blurred background of each widget on a background thread,
     * or shows the hint when no position is saved
     */
    public static void refreshBlurWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(widgetManager, context,
                Analog9Widget.class);

        // Nothing is drawn when no ids come back.
        if (ids == null) return;
        for (int appWidgetId : ids) {
            // ✅ Get settings from SharedPreferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // These must match updateWidget's thresholds so both paths agree on the square. The
            // defaults are 145 and 200.
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

            Bundle options = widgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            int squareSize;
            // With the defaults, a 250×120 widget is short, so the square is min(250, 200) = 200.
            // A 170×240 widget gives min(170, 240) = 170.
            if (minHeight < minHeightThreshold) {
                squareSize = Math.min(minWidth, MAX_WIDTH_FOR_SCALING);
            } else {
                squareSize = Math.min(minWidth, minHeight);
            }

            int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float dimX = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float dimY = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            final Context appContext = context.getApplicationContext();

            // ⚠️ If positions are invalid, show mobile data hint instead
            if (savedX < 0 || savedY < 0 || dimX <= 0 || dimY <= 0) {
                // Without a saved crop, meaning a negative coordinate or non-positive size, only
                // the hint text shows. The clock and overlay are hidden, and tapping opens the
                // configure activity.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.analog9_widget_you);
                views.setViewVisibility(R.id.a_second, View.GONE);
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

                // ✅ Use calculated square size
                views.setViewLayoutWidth(R.id.ana_6, (float) squareSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.ana_6, (float) squareSize, TypedValue.COMPLEX_UNIT_DIP);

                PendingIntent mobileDataIntent = buildTapIntent(appWidgetId, appContext, squareSize);
                views.setOnClickPendingIntent(R.id.ana_6, mobileDataIntent);

                WidgetCaptureUpdates.update(widgetManager, appWidgetId, views);
                // Skips the background task for this id.
                continue;
            }

            // One named HandlerThread per widget id. WidgetHintTask6 runs on its looper and also
            // receives the thread.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("AnalogHintBlur-", appWidgetId));
            thread.start();

            // The saved sizes are truncated to int. The trailing argument is 9 for this provider.
            new Handler(thread.getLooper()).post(
                    new WidgetHintTask6(
                            appContext,
                            savedX,
                            savedY,
                            (int) dimX,
                            (int) dimY,
                            squareSize,
                            appWidgetId,
                            thread, 9
                    )
            );
        }
    }



    /**
     * Builds and pushes the RemoteViews for one widget id. The minute drawable and the tints are
     * set regardless of newOptions. The time, day and date text, the sizing and the configure tap
     * require a non-null bundle.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        // 🔒 Check if the widget is unlocked
        boolean isPurchased = prefs.getBoolean(Analog9Widget.class.getSimpleName(), false);

        if (!isPurchased) {
            // --- 1. Locked State ---
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The locked layout offers only the recovery tap before being pushed below.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            // --- 2. Unlocked State ---
            views = new RemoteViews(context.getPackageName(), R.layout.analog9_widget_you);

            // When newOptions is non-null, ana_6 later receives the configure tap intent too, set
            // after this call.
            ClockIntentHelper.setupClockIntent(context, views, R.id.ana_6); // ✅ Enable click

            // ✅ Load blurred background with darkLight tint preserved
            Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A null bitmap leaves the layout's default background in place.
            if (bgBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                // ✅ Apply dark/light color overlay first
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Drawing needs a mutable bitmap, hence the copy. The loaded bitmap is left
                    // unchanged.
                    bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bgBitmap);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(
                            darkLightColor);
                    // SRC_ATOP limits the overlay to pixels that already have alpha, so
                    // transparent edges stay clear.
                    overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }

                views.setImageViewBitmap(R.id.background_image, bgBitmap);

                // ✅ Apply transparent tint on top
                int bgTintColor = blurConfig.getTintColor();
                if (bgTintColor != 0) {
                    // A draw-time tint on the ImageView, layered over the overlaid bitmap.
                    views.setInt(R.id.background_image, "setColorFilter", bgTintColor);
                }
            }

            // Loaded again here so the text and minute tints apply even when no background bitmap
            // exists.
            int iconColor = BlurConfig.load(context)
                    .getIconTintColor();
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.a_second, View.VISIBLE);
            // time bitmap
            views.setInt(R.id.current_time, "setColorFilter", iconColor);

// date bitmap
            views.setInt(R.id.date, "setColorFilter", iconColor);

// day bitmap
            views.setInt(R.id.day, "setColorFilter", iconColor);
            // The color filter belongs to the ImageView, not the bitmap. Bitmaps set later in this
            // method on these views are still tinted.
            views.setInt(R.id.minute_bg, "setColorFilter", iconColor);

            // The minute is read once per update, so the drawable changes only when updateWidget
            // runs again.
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

            // Minute 0 uses the "minute_60" drawable
            int minuteImageId = context.getResources().getIdentifier(StringFormatter.concat("minute_", currentMinute == 0 ? 60 : currentMinute), "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, and the image is then left
            // unchanged. Minute 0 maps to minute_60, so names run minute_1 to minute_60: 14:07
            // looks up minute_7, and 14:00 looks up minute_60.
            if (minuteImageId != 0) {
                views.setImageViewResource(R.id.minute, minuteImageId);
            }
            views.setInt(R.id.minute, "setColorFilter", iconColor);

            // A null bundle skips everything below, leaving the text views and tap intent as they
            // were.
            if (newOptions != null) {
                int minWidth = WidgetSize.width(newOptions);
                int minHeight = WidgetSize.height(newOptions);

                // ✅ Adaptive square logic using SharedPreferences
                int squareSize;
                if (minHeight < minHeightThreshold) {
                    // Short widget → Scale to Width (up to MAX limit)
                    squareSize = Math.min(minWidth, MAX_WIDTH_FOR_SCALING);
                } else {
                    // Tall widget → Standard square fit
                    squareSize = Math.min(minWidth, minHeight);
                }

                // A 200 dp square gives a time text size of 36.6, day and date sizes of 13, day
                // and date margins of 76 dp, and a 3 dp time margin.
                float sizeDp = (float) squareSize;

                views.setViewLayoutHeight(R.id.ana_6, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.ana_6, sizeDp, TypedValue.COMPLEX_UNIT_DIP);

                // ✅ Get clock intent and pass it to the configure activity
                Intent clockIntent = ClockIntentHelper.getClockIntent(context);
                Intent launchConfigureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                        WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                launchConfigureIntent.putExtra("reconfigure", true);
                launchConfigureIntent.putExtra("square_mode", true);
                launchConfigureIntent.putExtra("square_size_dp", squareSize);
                launchConfigureIntent.putExtra("single_tap_action", clockIntent);
                launchConfigureIntent.putExtra("action_label", "Open Clock");
                launchConfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent tapIntent = WidgetTapIntents.getActivity(
                        context,
                        appWidgetId,
                        launchConfigureIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

                // ✅ ONLY apply tap intent to the ana_6 clock container (not entire widget)
                views.setOnClickPendingIntent(R.id.ana_6, tapIntent);

                // The stored preference means 24-hour mode, so false yields 12-hour output.
                boolean is12Hour = !prefs.getBoolean("enable_24_hour_clock", false);
                // Despite its name, dateString holds the time of day, as "hh:mm" (01–12) or
                // "HH:mm" (00–23).
                String dateString = is12Hour ?
                        WidgetUtils.formatNow(new SimpleDateFormat("hh:mm", Locale.getDefault())) :
                        WidgetUtils.formatNow(new SimpleDateFormat("HH:mm", Locale.getDefault()));
                // Abbreviated month followed by the day of month, and next the abbreviated weekday
                // name.
                String fullDateStr = WidgetUtils.formatNow(new SimpleDateFormat("MMM dd", Locale.getDefault()));
                String dayString = WidgetUtils.formatNow(new SimpleDateFormat("EEE", Locale.getDefault()));

                // The time text is 18.3% of the square. The day and date below use 6.5%.
                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, dateString, sizeDp * 0.183f, 64, 17, false);
                views.setImageViewBitmap(R.id.current_time, textBitmap);
                views.setImageViewBitmap(
                        R.id.day, TextBitmapCreator.createTextBitmap(
                                context,
                                dayString.toUpperCase(),
                                sizeDp * 0.065f,
                                64,
                                18,
                                false));
                views.setImageViewBitmap(
                        R.id.date,
                        TextBitmapCreator.createTextBitmap(
                                context,
                                fullDateStr.toUpperCase(),
                                sizeDp * 0.065f,
                                64,
                                18,
                                false)
                );
                // The day label is pushed up and the date down by the same 38% offset.
                views.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_BOTTOM, sizeDp * 0.38f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, sizeDp * 0.38f, TypedValue.COMPLEX_UNIT_DIP);
                // The time sits only slightly below the top edge of its container.
                views.setViewLayoutMargin(R.id.current_time, RemoteViews.MARGIN_TOP, sizeDp * 0.015f, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        // Both the locked and unlocked layouts are pushed here.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


}
