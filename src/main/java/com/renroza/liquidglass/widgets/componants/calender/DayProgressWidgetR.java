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

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask2;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetUtils;

/**
 * Day progress in the same layout as DayProgressWidget: the share of today that has passed as a
 * percentage and a rounded bar, with the hours and minutes left until midnight. A time receiver
 * registered at runtime redraws it every minute.
 */
public class DayProgressWidgetR extends AppWidgetProvider {

    /**
     * Shared by every instance. Null means not registered in this process yet.
     */
    public static WidgetUpdateReceiver3 reference;

    /**
     * ACTION_TIME_TICK reaches only receivers registered at runtime. WidgetUpdateReceiver3 case 1
     * redraws this family on the four time actions.
     */
    public static void registerTimeReceiver(Context context) {
        if (reference == null) {
            reference = new WidgetUpdateReceiver3(1);
            IntentFilter intentFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // The export flag overload exists only from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(reference, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(reference, intentFilter);
            }
        }
    }

    /**
     * For each instance, renders the blurred hint on its own thread when a capture region is
     * saved, or shows the hint text with a reconfigure tap otherwise.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DayProgressWidgetR.class);
        if (widgetIds == null) return;
        for (int id : widgetIds) {
            int hintX = WidgetConfigureActivity.getSavedX(id, context);
            int hintY = WidgetConfigureActivity.getSavedY(id, context);
            float hintW = WidgetConfigureActivity.getSavedWidth(id, context);
            float hintH = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // A negative position or a non-positive size means no position was saved.
            if (hintX >= 0 && hintY >= 0 && !(hintW <= 0) && !(hintH <= 0)) {
                HandlerThread t = new HandlerThread(StringFormatter.concat("DayProgressRHintBlur-", id));
                t.start();
                new Handler(t.getLooper()).post(
                        new WidgetHintTask2(appCtx, hintX, hintY, (int) hintW, (int) hintH, id, t, 29));
            } else {
                RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.day_progress_widget_r);
                rv.setViewVisibility(R.id.progressBar, View.GONE);
                rv.setViewVisibility(R.id.remaining, View.GONE);
                rv.setViewVisibility(R.id.remaining_time_text, View.GONE);
                rv.setViewVisibility(R.id.today_text, View.GONE);
                rv.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                rv.setOnClickPendingIntent(R.id.widget_container, createTapIntent(id, appCtx));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, rv);
            }
        }
    }

    /**
     * Opens the configure screen for reconfiguration with the calendar as the single-tap action.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent launchConfig = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        launchConfig.putExtra("reconfigure", true);
        launchConfig.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
        launchConfig.putExtra("action_label", "Open Calendar");
        launchConfig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, launchConfig,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize job is scheduled before the redraw, which uses the new option sizes directly.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (reference != null) {
            try {
                context.getApplicationContext().unregisterReceiver(reference);
                reference = null;
            } catch (IllegalArgumentException ignored) {
                // Not registered in this process
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, DayProgressWidgetR.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DayProgressWidgetR.class, ThemeCheckerService.class);
        if (reference == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is keyed by this class's simple name and is false when absent.
        boolean licensed = prefs.getBoolean("DayProgressWidgetR", false);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews remoteViews;
        if (!licensed) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
            return;
        }
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.day_progress_widget_r);
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBitmap != null) {
            BlurConfig blurConfig = BlurConfig.load(context);
            int darkLightColor = blurConfig.getDarkLightColor();
            // The overlay is drawn on a mutable copy; SRC_ATOP tints only existing pixels.
            if (darkLightColor != 0) {
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            remoteViews.setImageViewBitmap(R.id.background_image, blurBitmap);
            int tintColor = blurConfig.getTintColor();
            if (tintColor != 0) {
                remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        remoteViews.setViewVisibility(R.id.progressBar, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.remaining, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.remaining_time_text, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.today_text, View.VISIBLE);
        // One tint, chosen by the helper, is applied to every text and bar image.
        int tint = WidgetHelper.setVisibilityAndGetTintColor(context, remoteViews, R.id.battery_hint_text, View.GONE);
        remoteViews.setInt(R.id.progressBar, "setColorFilter", tint);
        remoteViews.setInt(R.id.remaining, "setColorFilter", tint);
        remoteViews.setInt(R.id.remaining_time_text, "setColorFilter", tint);
        remoteViews.setInt(R.id.today_text, "setColorFilter", tint);

        // Without an options bundle no size is known: sizing and drawing are skipped.
        if (bundle != null) {
            int widgetWidth = WidgetSize.width(bundle);
            int widgetHeight = WidgetSize.height(bundle);
            // Short widgets use their width capped at the scaling limit; taller ones the smaller
            // side. With the defaults, 320x110 dp gives 200 and 180x200 dp gives 180.
            float size = widgetHeight < minHeightThreshold
                    ? Math.min(widgetWidth, maxWidthForScaling)
                    : Math.min(widgetWidth, widgetHeight);
            remoteViews.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);

            Calendar now = Calendar.getInstance();
            int percentage = DayProgressWidget.dayPercent(now);
            String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(now.getTime());

            remoteViews.setImageViewBitmap(R.id.today_text,
                    TextBitmapCreator.createTextBitmap(context, weekday, 0.117f * size, 64, 17, false));
            remoteViews.setImageViewBitmap(R.id.remaining,
                    TextBitmapWithOutPadding.createTextBitmap(context, percentage + "%", size * 0.2f, 67, 17, false));
            remoteViews.setImageViewBitmap(R.id.remaining_time_text,
                    TextBitmapWithOutPadding.createTextBitmap(context, DayProgressWidget.remainingText(now).toUpperCase(), 0.067f * size, 67, 18, false));

            // The bar is drawn in pixels, so dp sizes are scaled by density. Math.max keeps both
            // sides at least 1 px, which createBitmap needs.
            float density = context.getResources().getDisplayMetrics().density;
            int barWidth = Math.max(1, (int) (0.8f * size * density));
            int barHeight = Math.max(1, (int) (0.162f * size * density));
            float r = barHeight * 0.5f;
            Bitmap barBitmap = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888);
            Canvas barCanvas = new Canvas(barBitmap);
            Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            barPaint.setColor(context.getColor(R.color.white30));
            barCanvas.drawRoundRect(new RectF(0f, 0f, barWidth, barHeight), r, r, barPaint);
            // The fill is never narrower than the bar's height, so a round cap always shows.
            float fillW = Math.min(barWidth, Math.max(barHeight, barWidth * percentage / 100f));
            barPaint.setColor(Color.WHITE);
            barCanvas.drawRoundRect(new RectF(0f, 0f, fillW, barHeight), r, r, barPaint);
            remoteViews.setImageViewBitmap(R.id.progressBar, barBitmap);
        }
        remoteViews.setOnClickPendingIntent(R.id.widget_container, createTapIntent(appWidgetId, context));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }
}
