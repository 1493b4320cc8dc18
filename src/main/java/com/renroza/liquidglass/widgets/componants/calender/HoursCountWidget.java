/*
 * Renders a home-screen widget that shows the hours and minutes left in the current day, a row of
 * 24 hour dots and a wallpaper-matched blurred background. onUpdate registers one process-wide
 * time receiver, kept in a static field, and then calls updateWidgets, which reads each widget's
 * current options and passes them to updateWidget to build and push the RemoteViews. onReceive and
 * onAppWidgetOptionsChanged reach the same rendering path on time broadcasts and on resizes.
 * refreshAll is a separate entry point that either shows a setup hint or posts a blur task on a
 * dedicated background thread. A boolean in the default shared preferences decides whether
 * updateWidget renders the real layout or an unlicensed placeholder.
 */
package com.renroza.liquidglass.widgets.componants.calender;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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

import java.util.Calendar;

import unnamed.WidgetHelper;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

public class HoursCountWidget extends AppWidgetProvider {

    /**
     * Refreshes all HoursCount widgets: widgets with a saved position and size get a
     * background blur task, the others show the setup hint.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(awm, context, HoursCountWidget.class);
        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                int posX = WidgetConfigureActivity.getSavedX(id, context);
                int posY = WidgetConfigureActivity.getSavedY(id, context);
                float width = WidgetConfigureActivity.getSavedWidth(id, context);
                float height = WidgetConfigureActivity.getSavedHeight(id, context);
                Context appCtx = context.getApplicationContext();
                // Any negative saved coordinate or any non-positive saved size counts as a widget
                // with no usable placement, for example width 0 or posX -1, so it gets the hint
                // layout instead of a blur task.
                if (posX < 0 || posY < 0 || width <= 0 || height <= 0) {
                    // The hint layout hides the main dot area and all three text images and shows
                    // only the hint text.
                    RemoteViews views = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.hours_count_widget_r);
                    views.setViewVisibility(R.id.main, View.GONE);
                    views.setViewVisibility(R.id.remaining_hours_text, View.GONE);
                    views.setViewVisibility(R.id.remaining_text, View.GONE);
                    views.setViewVisibility(R.id.days_text, View.GONE);
                    views.setViewVisibility(R.id.hours_hint_text, View.VISIBLE);
                    // Tapping the hint opens the configure activity in reconfigure mode, with the
                    // clock intent attached as the single-tap action; CLEAR_TOP with NEW_TASK is
                    // needed because the activity starts from outside an activity context.
                    Intent configIntent = WidgetUtils.createAppWidgetIntent(id, context.getApplicationContext(), WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    configIntent.putExtra("reconfigure", true);
                    configIntent.putExtra("single_tap_action", ClockIntentHelper.getClockIntent(context.getApplicationContext()));
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    views.setOnClickPendingIntent(R.id.main_hours,
                            WidgetTapIntents.getActivity(context.getApplicationContext(), id, configIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context.getApplicationContext()), id, views);
                } else {
                    // Each widget gets its own HandlerThread named after its id, and the thread
                    // itself is handed to the task together with the handler built on its looper.
                    HandlerThread thread = new HandlerThread("HoursCountHintBlur-" + id);
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintTask5(appCtx, posX, posY, (int) width, (int) height, id, thread, 29));
                }
            }
        }
    }

    /**
     * Builds the complete RemoteViews for one widget from the licence flag, the size thresholds,
     * the current time and the widget size found in newOptions, then pushes them through
     * WidgetCaptureUpdates.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The licence flag is keyed by the class name and defaults to false, so the placeholder
        // layout is shown until that preference is set to true.
        boolean isLicensed = sharedPrefs.getBoolean("HoursCountWidget", false);
        // The thresholds are read as dp values, with defaults of 145 for the square test and 200
        // for the width cap.
        int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);


        RemoteViews remoteViews;
        // tintColor stays 0 on the unlicensed path, so every later setColorFilter call on that
        // path passes 0.
        int tintColor = 0;

        if (!isLicensed) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.hours_count_widget_r);

            // Apply wallpaper-matched blur background
            Bitmap wallpaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // With no blur bitmap the background image view keeps whatever the layout gives it,
            // and no tint is applied to it.
            if (wallpaper != null) {
                BlurConfig bc = BlurConfig.load(context);
                int bgColor = bc.getDarkLightColor();
                // The overlay is drawn only when a colour is configured; the bitmap is copied as
                // mutable first so the Canvas can draw on it, and SRC_ATOP paints the colour only
                // over pixels that are already there.
                if (bgColor != 0) {
                    wallpaper = wallpaper.copy(wallpaper.getConfig(), true);
                    Canvas canvas = new Canvas(wallpaper);
                    Paint paint = WidgetHelpers.createColorPaint(bgColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                remoteViews.setImageViewBitmap(R.id.background_image, wallpaper);
                int tintC = bc.getTintColor();
                if (tintC != 0) remoteViews.setInt(R.id.background_image, "setColorFilter", tintC);
            }

            remoteViews.setViewVisibility(R.id.hours_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.main, View.VISIBLE);
            final int textVisibility = View.VISIBLE;
            remoteViews.setViewVisibility(R.id.remaining_hours_text, textVisibility);
            remoteViews.setViewVisibility(R.id.remaining_text, textVisibility);
            // The helper sets the visibility of days_text and returns the tint colour, which is
            // then applied to all three text images and, further down, to every hour dot.
            tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, remoteViews, R.id.days_text, textVisibility);
            remoteViews.setInt(R.id.remaining_hours_text, "setColorFilter", tintColor);
            remoteViews.setInt(R.id.remaining_text, "setColorFilter", tintColor);
            remoteViews.setInt(R.id.days_text, "setColorFilter", tintColor);
        }


        int widgetWidth = WidgetSize.width(newOptions);
        int widgetHeight = WidgetSize.height(newOptions);

        // A widget counts as square when its height reaches the threshold; for example, at 180x160
        // dp it is square and sizeInDp is min(180,160)=160, while at 250x110 dp it is not and
        // sizeInDp is min(250,200)=200.
        boolean isSquare = widgetHeight >= minHeightThreshold;

        // Determine size based on dimensions
        float sizeInDp = isSquare
                ? Math.min(widgetWidth, widgetHeight) // Square ratio
                : Math.min(widgetWidth, maxWidthForScaling); // Non-square ratio

        // main_hours is made a square of sizeInDp, and every text size, margin and dot size below
        // scales linearly from that value.
        remoteViews.setViewLayoutHeight(R.id.main_hours, sizeInDp, TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutWidth(R.id.main_hours, sizeInDp, TypedValue.COMPLEX_UNIT_DIP);

        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        // Worked through: at 14:20, hoursLeft is 23-14=9 and minutesLeft is 40, which gives "9H
        // 40M"; at 14:00 minutesLeft is 0 and hoursLeft becomes 10, which gives "10H 0M"; at 00:00
        // the result is "24H 0M".
        int hoursLeft = 23 - currentHour;
        int minutesLeft = currentMinute > 0 ? 60 - currentMinute : 0;
        if (currentMinute == 0) {
            hoursLeft += 1;
        }

        String remainingTime = hoursLeft + "H" + " " + minutesLeft + "M";


        // At sizeInDp 200 the main text size is 21 and the "remaining" label size is 0.065*200=13.
        float textSizeInSp = 0.105f * sizeInDp;


        Bitmap remainingHoursBitmap = TextBitmapCreator.createTextBitmap(context, remainingTime, textSizeInSp, 64, 17, false);
        Bitmap remainingBitmap = TextBitmapCreator.createTextBitmap(context, "remaining", 0.065f * sizeInDp, 67, 18, false);
        Bitmap daysBitmap = TextBitmapCreator.createTextBitmap(context, "day".toUpperCase(), textSizeInSp, 64, 17, false);

        remoteViews.setImageViewBitmap(R.id.remaining_hours_text, remainingHoursBitmap);
        remoteViews.setImageViewBitmap(R.id.remaining_text, remainingBitmap);
        remoteViews.setImageViewBitmap(R.id.days_text, daysBitmap);


        // All margins are fractions of sizeInDp; at 200 the time text gets 4 dp top and 10 dp end,
        // the label gets 29 dp top and 11.4 dp end, the day text gets 4 dp top and 13 dp start,
        // and main is pushed down 68 dp.
        float remainingHoursText_topMargin = 0.02f * sizeInDp;

        remoteViews.setViewLayoutMargin(R.id.remaining_hours_text, RemoteViews.MARGIN_TOP, remainingHoursText_topMargin, TypedValue.COMPLEX_UNIT_DIP);

        float remainingHoursText_endMargin = 0.05f * sizeInDp;
        remoteViews.setViewLayoutMargin(R.id.remaining_hours_text, RemoteViews.MARGIN_END, remainingHoursText_endMargin, TypedValue.COMPLEX_UNIT_DIP);

        float remainingText_topMargin = 0.145f * sizeInDp;
        remoteViews.setViewLayoutMargin(R.id.remaining_text, RemoteViews.MARGIN_TOP, remainingText_topMargin, TypedValue.COMPLEX_UNIT_DIP);

        float remainingText_endMargin = 0.057f * sizeInDp;
        remoteViews.setViewLayoutMargin(R.id.remaining_text, RemoteViews.MARGIN_END, remainingText_endMargin, TypedValue.COMPLEX_UNIT_DIP);

        float daysText_topMargin = 0.02f * sizeInDp;
        remoteViews.setViewLayoutMargin(R.id.days_text, RemoteViews.MARGIN_TOP, daysText_topMargin, TypedValue.COMPLEX_UNIT_DIP);

        float daysText_startMargin = 0.065f * sizeInDp;
        remoteViews.setViewLayoutMargin(R.id.days_text, RemoteViews.MARGIN_START, daysText_startMargin, TypedValue.COMPLEX_UNIT_DIP);

        float topMargin = 0.34f * sizeInDp;
        remoteViews.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);

        // At sizeInDp 200 each dot is 10dp and the padding 1.25 dp; setViewPadding takes pixels,
        // so the padding is converted with the screen density.
        float hourDotSize = sizeInDp / 20f;
        float hourDotPadding = hourDotSize / 8f * context.getResources().getDisplayMetrics().density;

        // Dot views are found by name, hour_dot_0 to hour_dot_23, and any name without a matching
        // id (resId 0) is skipped rather than failing the update.
        for (int hour = 0; hour < 24; hour++) {
            String dotId = "hour_dot_" + hour;
            int resId = context.getResources().getIdentifier(dotId, "id", context.getPackageName());
            if (resId != 0) {
                remoteViews.setViewLayoutWidth(resId, hourDotSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(resId, hourDotSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewPadding(resId, (int) hourDotPadding, (int) hourDotPadding, (int) hourDotPadding, (int) hourDotPadding);

                // Hours up to and including the current one get the white dot and later hours get
                // the grey dot; at 14:xx that means dots 0 to 14 are white and dots 15 to 23 are
                // grey.
                if (hour < currentHour) {
                    remoteViews.setImageViewResource(resId, R.drawable.white_dot_r2);
                } else if (hour == currentHour) {
                    remoteViews.setImageViewResource(resId, R.drawable.white_dot_r2);
                } else {
                    remoteViews.setImageViewResource(resId, R.drawable.grey_dot_r2);
                }
                remoteViews.setInt(resId, "setColorFilter", tintColor);
            }
        }


        // The main tap opens the configure activity in reconfigure mode and carries the clock
        // intent plus the "Open Clock" label as its single-tap action.
        Intent intent = ClockIntentHelper.getClockIntent(context);

        Intent simpleWallpaper = WidgetUtils.createAppWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        simpleWallpaper.putExtra("reconfigure", true);
        simpleWallpaper.putExtra("single_tap_action", intent);
        simpleWallpaper.putExtra("action_label", "Open Clock");
        simpleWallpaper.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent =
                WidgetTapIntents.getActivity(
                        context,
                        appWidgetId,
                        simpleWallpaper,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                );
        remoteViews.setOnClickPendingIntent(R.id.main_hours, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }


    /**
     * Reads each widget's options from the manager just before rendering, so the size calculation
     * uses the dimensions the host reports at that moment.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled before the immediate re-render, which uses the new options
        // passed in by the host.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Shared by every instance of the provider in the process; a null value means onUpdate has not
     * registered a receiver yet, or onDisabled has already unregistered it.
     */
    public static WidgetUpdateReceiver3 timeReceiver;

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregistering uses the application context because onUpdate registered on that context;
        // if it was never registered there, the IllegalArgumentException is logged and the field
        // is left as it is.
        if (timeReceiver != null) {
            try {
                Context appCtx = context.getApplicationContext();
                appCtx.unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("HoursCountWidgetTAG", "Time receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only the time tick, time change and time-zone change broadcasts trigger a re-render, and
        // each one re-renders every instance of this provider.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, HoursCountWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("HoursCountWidgetTAG", "Hours Count Widget Update");
        // Before any rendering, the theme checker service is started through ServiceHelper.
        ServiceHelper.startServiceIfNotStarted(context, HoursCountWidget.class, ThemeCheckerService.class);
        // Registration happens only while the static field is null, so repeated onUpdate calls
        // reuse a single receiver; it is registered at runtime because ACTION_TIME_TICK is
        // delivered only to receivers registered in code.
        if (timeReceiver == null) {
            if (timeReceiver == null) {
                timeReceiver = new WidgetUpdateReceiver3(24);
                IntentFilter filter = WidgetUtils.createActionFilter(
                        Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
                // From Android 13 (TIRAMISU) the receiver is registered with
                // RECEIVER_NOT_EXPORTED; older versions use the overload without flags.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(timeReceiver, filter);
                } else {
                    context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                }
            }
        }
        // Rendering runs after the receiver setup, so the first frame of a newly added widget is
        // drawn right away instead of waiting for the next minute tick.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
