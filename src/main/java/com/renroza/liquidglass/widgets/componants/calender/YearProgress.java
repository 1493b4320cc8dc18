/*
 * Draws a year-progress widget: a "Year" header, the percentage of the year elapsed, a rounded
 * progress bar drawn by hand and the days remaining. All of it sits in a square sized from the
 * host's dimensions. onUpdate, onAppWidgetOptionsChanged and the time broadcasts handled in
 * onReceive all call updateYearProgressWidget, which chooses a locked or a full layout from a
 * boolean preference. A static receiver, registered once on the application context, also listens
 * for minute ticks. refreshYearProgressHints either shows a hint view or posts blur work to a
 * HandlerThread per widget.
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
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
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
import unnamed.WidgetUpdateTask3;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.YearProgressTag;

public class YearProgress extends AppWidgetProvider {

    /**
     * Null means no runtime receiver is registered. Because the field is static, onUpdate
     * re-registers after a process restart, when onEnabled is not called again.
     */
    public static YearProgressTag timeTickReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, YearProgress.class, ThemeCheckerService.class);
        if (timeTickReceiver == null) {
            registerTimeTickReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateYearProgressWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeTickReceiver(context);
    }

    public static void registerTimeTickReceiver(Context context) {
        if (timeTickReceiver == null) {
            timeTickReceiver = new YearProgressTag(0);
            // ACTION_TIME_TICK is delivered only to receivers registered at runtime, which is why
            // registration happens here and not only through the manifest. It fires every minute.
            IntentFilter filter = WidgetUtils.fourActionFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On Android 13 and later RECEIVER_NOT_EXPORTED keeps other apps from sending to
                // it. System clock broadcasts still arrive.
                context.getApplicationContext().registerReceiver(timeTickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeTickReceiver, filter);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeTickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
                // The field is cleared only after a successful unregister. If
                // IllegalArgumentException is thrown, the field is left unchanged.
                timeTickReceiver = null;
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Any of the four clock actions redraws every instance of this provider. Other actions go
        // only to the superclass dispatch above.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, YearProgress.class);
            for (int id : widgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(id);
                updateYearProgressWidget(context, appWidgetManager, id, options);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    static {
        Color.parseColor("#09b0cb");
    }

    public static void updateYearProgressWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActivated = sharedPreferences.getBoolean("YearProgress", false);
        // Both thresholds come from preferences, with defaults of 145 and 200 dp. They decide how
        // the square side is chosen below.
        int minCellHeight = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxScalingWidth = sharedPreferences.getInt("widget_max_width_for_scaling", 100 * 2);

        RemoteViews views;
        if (!isActivated) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            // The full layout is used only when the "YearProgress" preference is true. Otherwise
            // the locked layout above is shown, with only a recovery tap.
            views = new RemoteViews(context.getPackageName(), R.layout.year_progress_r);
            Bitmap backgroundBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (backgroundBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLight = config.getDarkLightColor();
                if (darkLight != 0) {
                    // A mutable copy is made so that Canvas can draw on it. SRC_ATOP limits the
                    // overlay to the pixels the bitmap already has.
                    backgroundBitmap = backgroundBitmap.copy(backgroundBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(backgroundBitmap);
                    Paint darkOverlay = WidgetHelpers.createColorPaint(darkLight);
                    darkOverlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(darkOverlay);
                }
                views.setImageViewBitmap(R.id.background_image, backgroundBitmap);
                int tint = config.getTintColor();
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
            // These visibilities undo what refreshYearProgressHints sets in the same layout.
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);
            views.setViewVisibility(R.id.progressBar, View.VISIBLE);
            views.setViewVisibility(R.id.month_text, View.VISIBLE);
            views.setViewVisibility(R.id.percentage_day, View.VISIBLE);
            // The returned colour tints the header, the percentage, the remaining-days text and
            // the progress bar alike.
            int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.remaining_days_text, View.VISIBLE);

            views.setInt(R.id.month_text, "setColorFilter", textColor);
            views.setInt(R.id.percentage_day, "setColorFilter", textColor);
            views.setInt(R.id.remaining_days_text, "setColorFilter", textColor);
            views.setInt(R.id.progressBar, "setColorFilter", textColor);
        }

        if (options != null) {
            int widgetWidth = WidgetSize.width(options);
            int widgetHeight = WidgetSize.height(options);
            float targetSize;
            // A host shorter than the threshold is sized by its width, capped at the maximum. For
            // example, 250 by 110 gives min(250, 200) = 200, while 180 by 180 gives 180.
            if (widgetHeight < minCellHeight) {
                targetSize = Math.min(widgetWidth, maxScalingWidth);
            } else {
                targetSize = Math.min(widgetWidth, widgetHeight);
            }

            views.setViewLayoutHeight(R.id.containert, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.containert, targetSize, TypedValue.COMPLEX_UNIT_DIP);

            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            String currentYearText = WidgetUtils.formatNow(yearFormat);
            String headerText = WidgetHelpers.concatStrings("Year ", currentYearText);
            // The header text is 11.7% of the side, which is 23.4 at 200 dp.
            Bitmap headerBitmap = TextBitmapCreator.createTextBitmap(context, headerText, targetSize * 0.117f, 64, 17, false);
            views.setImageViewBitmap(R.id.month_text, headerBitmap);

            // At 200 dp these margins come to 26 and 63 for the remaining-days text, 24 on three
            // sides of the bar, and 17.4 and 8.4 for the header.
            views.setViewLayoutMargin(R.id.remaining_days_text, RemoteViews.MARGIN_START, targetSize * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.remaining_days_text, RemoteViews.MARGIN_BOTTOM, targetSize * 0.315f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, targetSize * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, targetSize * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, targetSize * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.month_text, RemoteViews.MARGIN_START, targetSize * 0.087f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.month_text, RemoteViews.MARGIN_TOP, targetSize * 0.042f, TypedValue.COMPLEX_UNIT_DIP);

            Calendar calendar = Calendar.getInstance();
            // DAY_OF_YEAR starts at 1 on January 1, and getActualMaximum gives 365 or 366 for the
            // current year. On the last day the two are equal.
            int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            int maxDaysInYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            int progressPercentage = WidgetHelpers.roundScaled(dayOfYear, maxDaysInYear, 100.0f);

            Calendar nowCal = Calendar.getInstance();
            int currentDayOfYear = nowCal.get(Calendar.DAY_OF_YEAR);
            int totalDaysInYear = nowCal.getActualMaximum(Calendar.DAY_OF_YEAR);
            // On December 31 of a 365-day year this is 0, which gives "Last day". On December 30
            // it is 1, which gives "1 day". On January 1 it is 364, which goes through
            // StringFormatter with " days Remaining".
            int remainingDays = totalDaysInYear - currentDayOfYear;
            String remainingDaysText;
            if (remainingDays == 0) {
                remainingDaysText = "Last day";
            } else if (remainingDays == 1) {
                remainingDaysText = "1 day";
            } else {
                remainingDaysText = StringFormatter.concatNumberText(remainingDays, " days Remaining");
            }

            views.setViewLayoutMargin(R.id.percentage_day, RemoteViews.MARGIN_START, targetSize * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.percentage_day, RemoteViews.MARGIN_BOTTOM, targetSize * 0.395f, TypedValue.COMPLEX_UNIT_DIP);
            // The percentage string is built by MiscUtils.appendNumberAndSuffix from the whole
            // percentage and "%", and drawn at 11.5% of the side.
            Bitmap dayBitmap = TextBitmapWithOutPadding.createTextBitmap(context, MiscUtils.appendNumberAndSuffix(new StringBuilder(), progressPercentage, "%"), targetSize * 0.115f, 64, 17, false);
            views.setImageViewBitmap(R.id.percentage_day, dayBitmap);

            // Rounded progress bar: track in the background color, filled part in white
            int bgColor = context.getColor(R.color.white30);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The bar is sized in pixels, so the dp-based side is multiplied by density. At 200 dp
            // and a density of 2.75 this gives 440 by 89.
            int barWidth = (int) (targetSize * 0.80f * metrics.density);
            int barHeight = (int) (targetSize * 0.162f * metrics.density);
            int progColor = 0xFFFFFFFF;
            float progress = (float) progressPercentage / 100.0f;
            // Bitmap.createBitmap rejects a width or height of zero, so very small sizes are
            // raised to 1 pixel.
            if (barWidth <= 0) barWidth = 1;
            if (barHeight <= 0) barHeight = 1;
            if (progress < 0f) progress = 0f;
            if (progress > 1f) progress = 1f;
            Bitmap bmp = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // A radius of half the height gives the track and the fill fully round ends.
            float radius = barHeight * 0.5f;
            paint.setColor(bgColor);
            RectF bgRect = new RectF(0, 0, barWidth, barHeight);
            canvas.drawRoundRect(bgRect, radius, radius, paint);
            float progWidth = barWidth * progress;
            // The fill is never narrower than its height, so even a small percentage draws a full
            // round cap. For example, 1% of 440 is 4.4, which is raised to 89.
            if (progWidth < barHeight) progWidth = barHeight;
            if (progWidth > barWidth) progWidth = barWidth;
            paint.setColor(progColor);
            RectF progRect = new RectF(0, 0, progWidth, barHeight);
            canvas.drawRoundRect(progRect, radius, radius, paint);
            views.setImageViewBitmap(R.id.progressBar, bmp);

            // The remaining-days text is the smallest text, at 6.7% of the side, which is 13.4 at
            // 200 dp.
            Bitmap remainingBitmap = TextBitmapWithOutPadding.createTextBitmap(context, remainingDaysText, targetSize * 0.067f, 67, 18, false);
            views.setImageViewBitmap(R.id.remaining_days_text, remainingBitmap);
        }

        Intent calIntent = CalendarIntentHelper.getCalendarIntent(context);
        Intent activityIntent = WidgetUtils.createWidgetIntent(
                appWidgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        activityIntent.putExtra("reconfigure", true);
        activityIntent.putExtra("single_tap_action", calIntent);
        activityIntent.putExtra("action_label", "Open Calendar");
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingCalIntent = WidgetTapIntents.getActivity(context, appWidgetId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The whole square container is the tap target. It opens the configure activity in
        // reconfigure mode and carries the calendar intent as "single_tap_action".
        views.setOnClickPendingIntent(R.id.containert, pendingCalIntent);


        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        // A resize is scheduled first, then the superclass runs, then the widget is redrawn at
        // once with the new bundle.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateYearProgressWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Works the same way as the oval calendar's hint refresh. When no region is saved, it hides
     * the progress views and shows battery_hint_text. Otherwise it posts the region to
     * WidgetUpdateTask3.
     */
    public static void refreshYearProgressHints(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(awm, context, YearProgress.class);
        if (ids == null) return;

        for (int appWidgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();

            // A negative position, or a width or height of zero or less, counts as no saved
            // region.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.year_progress_r);
                views.setViewVisibility(R.id.progressBar, View.GONE);
                views.setViewVisibility(R.id.month_text, View.GONE);
                views.setViewVisibility(R.id.percentage_day, View.GONE);
                views.setViewVisibility(R.id.remaining_days_text, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                Intent settingsIntent = WidgetUtils.createWidgetIntent(
                        appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                MiscUtils.putReconfigureExtras(settingsIntent, "reconfigure", true, appContext, "single_tap_action");
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                views.setOnClickPendingIntent(R.id.containert,
                        WidgetTapIntents.getActivity(appContext, appWidgetId, settingsIntent, flags));

                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                continue;
            }

            // Each widget gets its own named HandlerThread. The thread and the region, with float
            // sizes cut to ints, are passed into WidgetUpdateTask3 so the work runs off the
            // caller's thread.
            HandlerThread ht = new HandlerThread(StringFormatter.concatTextNumber("YearProgressHintBlur-", appWidgetId));
            ht.start();
            new Handler(ht.getLooper()).post(new WidgetUpdateTask3(
                    appContext, x, y, (int) w, (int) h,
                    appWidgetId, ht, 4));
        }
    }

}
