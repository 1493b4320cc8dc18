package com.renroza.liquidglass.widgets.componants.calender;

import android.annotation.SuppressLint;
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

import java.util.Calendar;

import unnamed.CalendarLaunchSpec;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetUtils;

/**
 * App widget showing how many days remain in the current month, with one dot per day of the month.
 * Every size and margin is derived from a single widgetSize, so the layout scales as one unit.
 */
public class MonthDaysCountWidgetR extends AppWidgetProvider {

    /**
     * Shared by all instances in the process. It is registered once on the application context and
     * unregistered in onDisabled. While it is non-null, onUpdate does not register again.
     */
    public static CalendarLaunchSpec timeReceiver;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into onUpdate, onDeleted and the
        // other callbacks. The check below only adds date and time handling on top of that.
        super.onReceive(context, intent);
        // The remaining-day count and the dot colours depend on today's date, so a date, clock or
        // timezone change redraws every instance.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            final ComponentName cn = new ComponentName(context, MonthDaysCountWidgetR.class);
            updateWidgets(context, widgetManager, widgetManager.getAppWidgetIds(cn));
        }
    }

    @Override
    public final void onUpdate(final Context context,
                               final AppWidgetManager appWidgetManager,
                               final int[] appWidgetIds) {
        Log.d("MonthDaysCountWidgetTAG", "Month Days Count Widget Update");
        ServiceHelper.startServiceIfNotStarted(
                context,
                MonthDaysCountWidgetR.class,
                ThemeCheckerService.class
        );
        // Registration happens only while the field is null. This keeps repeated onUpdate calls
        // from stacking duplicate registrations of the same receiver.
        if (timeReceiver == null) {
            if (timeReceiver == null) {
                timeReceiver = new CalendarLaunchSpec(4);
                final IntentFilter filter = WidgetUtils.createActionFilter(Intent.ACTION_DATE_CHANGED,
                        Intent.ACTION_TIME_CHANGED,
                        Intent.ACTION_TIMEZONE_CHANGED);
                // The RECEIVER_NOT_EXPORTED flag exists only from API 33, so older devices use the
                // overload without flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The application context outlives this provider's short-lived context, so the
                    // registration survives after onUpdate returns.
                    context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(timeReceiver, filter);
                }
            }

        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void refreshAllWidgets(Context context) {
        final int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, MonthDaysCountWidgetR.class);
        if (ids == null) return;

        for (int id : ids) {
            int minX = WidgetConfigureActivity.getSavedX(id, context);
            int minY = WidgetConfigureActivity.getSavedY(id, context);
            float width = WidgetConfigureActivity.getSavedWidth(id, context);
            float height = WidgetConfigureActivity.getSavedHeight(id, context);
            final Context appContext = context.getApplicationContext();

            // A negative position or a non-positive size means no usable saved geometry exists.
            // The widget then shows only the hint, and a tap reopens configuration.
            if (minX < 0 || minY < 0 || width <= 0 || height <= 0) {
                final RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.month_days_count_widget_r);
                views.setViewVisibility(R.id.main, View.GONE);
                views.setViewVisibility(R.id.remaining_days_text, View.GONE);
                views.setViewVisibility(R.id.remaining_text, View.GONE);
                views.setViewVisibility(R.id.month_text, View.GONE);
                views.setViewVisibility(R.id.month_days_hint_text, View.VISIBLE);
                final Intent reconfigIntent = WidgetUtils.createConfigIntent(id, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                MiscUtils.putCalendarExtras(reconfigIntent,
                        "reconfigure",
                        true,
                        appContext,
                        "single_tap_action");
                reconfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The widget id is passed with the intent so each instance keeps its own tap
                // target. FLAG_UPDATE_CURRENT replaces the extras of an existing match.
                final PendingIntent pi = WidgetTapIntents.getActivity(appContext, id, reconfigIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.main_month, pi);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), id, views);
                continue;
            }

            // Render the blurred hint on a dedicated background thread
            final HandlerThread thread = new HandlerThread(StringFormatter.formatWithIndex("MonthDaysCountRHintBlur-", id));
            // One thread per widget id, named with that id. Hint renders for different widgets do
            // not share a queue, and the thread is handed to the task together with its sizes.
            thread.start();
            new Handler(thread.getLooper())
                    .post(new WidgetHintUpdater4(appContext, minX, minY, (int) width, (int) height, id, thread, 19));
        }
    }

    public static void updateWidgets(final Context context,
                                     final AppWidgetManager appWidgetManager,
                                     final int[] appWidgetIds) {
        for (final int appWidgetId : appWidgetIds) {
            final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    public static void updateWidget(final Context context,
                                    final AppWidgetManager appWidgetManager,
                                    final int appWidgetId,
                                    final Bundle options) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The licence flag is stored under the class name. A missing key reads as false and shows
        // the unlicensed layout.
        final boolean isLicensed = sp.getBoolean("MonthDaysCountWidgetR", false);
        // Both thresholds are in dp. The defaults are 145 for height and 200 for width.
        int minHeightThreshold = sp.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sp.getInt("widget_max_width_for_scaling", 200);

        // Stays 0 on the unlicensed path, so the colour filters applied to the dots below use 0
        // there.
        int tintColor = 0;
        RemoteViews views;
        if (!isLicensed) {
            // Show unlicensed message layout
            views = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);

            // Set click to the license recovery intent
            final PendingIntent subIntent = LicenseGate.recoveryIntent(context);

            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    subIntent);
        } else {
            // Normal licensed widget layout
            views = new RemoteViews(context.getPackageName(),
                    R.layout.month_days_count_widget_r);
            final Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                final BlurConfig blurConfig = BlurConfig.load(context);

                final int overlayColor = blurConfig.getDarkLightColor();
                final Bitmap finalBitmap;

                // A colour of 0 skips the overlay and the bitmap copy that goes with it.
                if (overlayColor != 0) {
                    // A mutable copy is drawn on, so the bitmap returned by loadBlurBitmap is left
                    // untouched.
                    finalBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    final Canvas c = new Canvas(finalBitmap);
                    final Paint p = WidgetHelpers.createColorPaint(overlayColor);
                    // SRC_ATOP paints only where the blur already has pixels, so transparent
                    // regions of the background stay transparent.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                } else {
                    finalBitmap = blurBitmap;
                }

                views.setImageViewBitmap(R.id.background_image, finalBitmap);
                final int tintColorAlpha = blurConfig.getTintColor();
                if (tintColorAlpha != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColorAlpha);
                }
            }
            views.setViewVisibility(R.id.month_days_hint_text, View.GONE);
            views.setViewVisibility(R.id.main, View.VISIBLE);
            views.setViewVisibility(R.id.remaining_days_text, View.VISIBLE);
            views.setViewVisibility(R.id.remaining_text, View.VISIBLE);
            tintColor = WidgetHelper.setVisibilityAndGetTintColor(context,views, R.id.month_text, View.VISIBLE);

            views.setInt(R.id.remaining_days_text, "setColorFilter", tintColor);
            views.setInt(R.id.remaining_text, "setColorFilter", tintColor);
            views.setInt(R.id.month_text, "setColorFilter", tintColor);

        }


        // Get widget options bundle and current size
        final int currentWidth = WidgetSize.width(options);
        final int currentHeight = WidgetSize.height(options);

        // Determine widgetSize dynamically:
        // If height too small, use width but cap it with maxWidthForScaling to avoid too big text
        // Otherwise, use min(width, height)
        float widgetSize;
        // A short widget is sized by width, capped by maxWidthForScaling. Width 250 and height 120
        // give min(250, 200) = 200. Width 160 and height 180 give min(160, 180) = 160.
        if (currentHeight < minHeightThreshold) {
            widgetSize = Math.min(currentWidth, maxWidthForScaling);
        } else {
            widgetSize = Math.min(currentWidth, currentHeight);
        }

        // Update main widget root layout to widgetSize
        views.setViewLayoutHeight(R.id.main_month, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.main_month, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

        // Get current day and maximum days in this month
        final Calendar calendar = Calendar.getInstance();
        // Today is not counted. Day 10 of a 31-day month gives 21, and the last day of any month
        // gives 0.
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // 28 to 31, following month length and leap years.
        final int maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Calculate remaining days till end of month
        int remainingDays = maxDayOfMonth - dayOfMonth;

        // Create the text strings to display
        final String remainingDaysString = StringFormatter.formatNumber(remainingDays, "");
        final String remainingString = "days remaining";
        final String monthString = "month".toUpperCase();

        // Set text sizes relative to widget widgetSize for scalability
        final float daysTextSize = widgetSize * 0.105f;
        // Example with widgetSize 200: the day count is 21, the caption is 13 and the month label
        // is 21, all passed on as text sizes.
        final float textTextSize = widgetSize * 0.065f;
        final float monthTextSize = widgetSize * 0.105f;

        // Create bitmaps from text
        final Bitmap remainingDaysBmp = TextBitmapCreator.createTextBitmap(context, remainingDaysString, daysTextSize, 64, 17, false);
        final Bitmap remainingBmp = TextBitmapCreator.createTextBitmap(context, remainingString, textTextSize, 67, 18, false);
        final Bitmap monthBmp = TextBitmapCreator.createTextBitmap(context, monthString, monthTextSize, 64, 17, false);

        // Set bitmaps to ImageViews so that text is rendered as images
        views.setImageViewBitmap(R.id.remaining_days_text, remainingDaysBmp);
        views.setImageViewBitmap(R.id.remaining_text, remainingBmp);
        views.setImageViewBitmap(R.id.month_text, monthBmp);

        // Position text elements relative to widgetSize
        float marginTopDays = widgetSize * 0.02f;
        views.setViewLayoutMargin(R.id.remaining_days_text,
                RemoteViews.MARGIN_TOP, marginTopDays, TypedValue.COMPLEX_UNIT_DIP);

        float marginEndDays = widgetSize * 0.05f;
        views.setViewLayoutMargin(R.id.remaining_days_text,
                RemoteViews.MARGIN_END, marginEndDays, TypedValue.COMPLEX_UNIT_DIP);

        float marginTopAfterDaysText = widgetSize * 0.145f;
        views.setViewLayoutMargin(R.id.remaining_text,
                RemoteViews.MARGIN_TOP, marginTopAfterDaysText, TypedValue.COMPLEX_UNIT_DIP);

        float marginEndAfterDaysText = widgetSize * 0.057f;
        views.setViewLayoutMargin(R.id.remaining_text,
                RemoteViews.MARGIN_END, marginEndAfterDaysText, TypedValue.COMPLEX_UNIT_DIP);

        float marginTopMonthText = widgetSize * 0.02f;
        views.setViewLayoutMargin(R.id.month_text,
                RemoteViews.MARGIN_TOP, marginTopMonthText, TypedValue.COMPLEX_UNIT_DIP);

        float marginStartMonthText = widgetSize * 0.065f;
        views.setViewLayoutMargin(R.id.month_text,
                RemoteViews.MARGIN_START, marginStartMonthText, TypedValue.COMPLEX_UNIT_DIP);

        // Pushes the dot grid below the text block. At widgetSize 200 this is 68 dp.
        float marginTopFiveLayout = widgetSize * 0.34f;
        views.setViewLayoutMargin(R.id.main,
                RemoteViews.MARGIN_TOP, marginTopFiveLayout, TypedValue.COMPLEX_UNIT_DIP);

        // Calculate base sizes relevant to widgetSize for the dots
        float dotSize = widgetSize / 20f;

        // At widgetSize 200 a dot is 10 dp and the padding is 1.25 dp. setViewPadding takes pixels,
        // so the padding is converted with the screen density.
        float dotPadding = dotSize / 8f * context.getResources().getDisplayMetrics().density;

        // Loop through all day dots to set size, padding, and visibility/color based on date
        for (int i = 0; i < 35; i++) {
            // 35 slots cover the longest month of 31 days. The ids are looked up by name day_dot_1
            // to day_dot_35, and any name missing from the layout yields 0.
            @SuppressLint("DiscouragedApi") int dotId = context.getResources().getIdentifier(
                    "day_dot_" + (i + 1),
                    "id",
                    context.getPackageName()
            );

            // Slots with no matching view are skipped instead of failing.
            if (dotId != 0) {
                // Set dot size dynamically
                views.setViewLayoutWidth(dotId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(dotId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewPadding(dotId,
                        (int) dotPadding,
                        (int) dotPadding,
                        (int) dotPadding,
                        (int) dotPadding);

                // Show/hide and color the dots based on month days
                if (i + 1 > maxDayOfMonth) {
                    // INVISIBLE rather than GONE, so unused slots still take space and the grid
                    // keeps its shape in shorter months.
                    views.setInt(dotId, "setVisibility", View.INVISIBLE);
                } else {
                    views.setInt(dotId, "setVisibility", View.VISIBLE);
                    // Past days and today use the same white dot. Only days after today are grey.
                    if (i + 1 < dayOfMonth) {
                        views.setImageViewResource(dotId, R.drawable.white_dot_r2);
                    } else if (i + 1 == dayOfMonth) {
                        views.setImageViewResource(dotId, R.drawable.white_dot_r2);
                    } else {
                        views.setImageViewResource(dotId, R.drawable.grey_dot_r2);
                    }
                    // Only dots for days in this month are tinted. Hidden slots keep whatever
                    // filter they already had.
                    views.setInt(dotId, "setColorFilter", tintColor);
                }
            }
        }

        final Intent calendarIntent = CalendarIntentHelper.getCalendarIntent(context);
        // A tap opens configuration in reconfigure mode. The calendar intent travels inside as the
        // single-tap action, labelled for the configuration screen.
        final Intent updateIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        updateIntent.putExtra("reconfigure", true);
        updateIntent.putExtra("single_tap_action", calendarIntent);
        updateIntent.putExtra("action_label", "Open Calendar");

        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, updateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.main_month, pendingIntent);

        // Apply updated views to the widget instance
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                                AppWidgetManager appWidgetManager,
                                                int appWidgetId,
                                                Bundle newOptions) {
        final Context appContext = context.getApplicationContext();
        // The resize is scheduled before the redraw. newOptions is passed on directly because it
        // already holds the new size.
        WidgetConfigureActivity.scheduleResize(appWidgetId, appContext);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context,
                                int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance is removed. Clearing the field after unregistering lets a
        // later onUpdate register the receiver again.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("MonthDaysCountWidgetTAG", "Time receiver was not registered");
            }
        }
    }
}
