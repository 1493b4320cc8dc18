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

import unnamed.CalendarLaunchSpec;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetUtils;

public class MonthProgressWidgetR extends AppWidgetProvider {

    static {
        Color.parseColor("#ff2c4b");
    }

    public static CalendarLaunchSpec receiver;

    /**
     * ACTION_TIME_TICK reaches only receivers registered at runtime. The static field keeps
     * registration to one per process, and the application context keeps it alive beyond a single
     * broadcast.
     */
    public static void registerTimeReceiver(Context context) {
        if (receiver == null) {
            receiver = new CalendarLaunchSpec(6);
            IntentFilter intentFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // The overload that takes an export flag exists only from API 33. Older releases use
            // the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, intentFilter);
            }
        }
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MonthProgressWidgetR.class);
        if (widgetIds == null) return;
        for (int id : widgetIds) {
            int hintX = WidgetConfigureActivity.getSavedX(id, context);
            int hintY = WidgetConfigureActivity.getSavedY(id, context);
            float hintW = WidgetConfigureActivity.getSavedWidth(id, context);
            float hintH = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // A negative position or a non-positive size means no position was saved for this
            // widget. Only saved ones get a background blur job.
            if (hintX >= 0 && hintY >= 0 && !(hintW <= 0) && !(hintH <= 0)) {
                // Each widget gets its own named thread. The thread is handed to the job together
                // with its looper.
                HandlerThread t = new HandlerThread(StringFormatter.appendInt("MonthProgressRHintBlur-", id));
                t.start();
                new Handler(t.getLooper()).post(
                        new WidgetHintUpdater4(appCtx, hintX, hintY, (int) hintW, (int) hintH, id, t, 21));
            } else {
                RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.month_progress_widget_r);
                // No saved widget position: show the hint text and open the configuration on tap
                rv.setViewVisibility(R.id.progressBar, View.GONE);
                rv.setViewVisibility(R.id.month_text, View.GONE);
                rv.setViewVisibility(R.id.percentage_day, View.GONE);
                rv.setViewVisibility(R.id.remaining_days_text, View.GONE);
                rv.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent launchConfig = WidgetUtils.createWidgetIntent(id, appCtx, WidgetConfigureActivity.class, "appWidgetId");
                MiscUtils.putCalendarExtras(launchConfig, "reconfigure", true, appCtx, "single_tap_action");
                // This is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP. NEW_TASK is needed
                // because the activity is started from outside any activity.
                launchConfig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = WidgetTapIntents.getActivity(appCtx, id, launchConfig, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                rv.setOnClickPendingIntent(R.id.containert, pendingIntent);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, rv);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                                AppWidgetManager appWidgetManager,
                                                int appWidgetId,
                                                Bundle newOptions) {
        // The resize job is scheduled before the redraw, which uses the new option sizes directly.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] iArr) {
        super.onDeleted(context, iArr);
        WidgetCleanup.onDeleted(context, iArr);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // unregisterReceiver throws if the receiver is not registered in this context. In that
        // case the field is left non-null.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException ignored) {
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
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, MonthProgressWidgetR.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,MonthProgressWidgetR.class, ThemeCheckerService.class);
        if (receiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        int tintColor;
        RemoteViews remoteViews;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is keyed by this class's simple name and is false when absent.
        // Unlicensed widgets get a layout whose tap opens the license recovery intent.
        boolean licensed = prefs.getBoolean("MonthProgressWidgetR", false);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        int widgetHeight;
        int widgetWidth;
        float size;
        String monthName;
        Bitmap monthNameBitmap;
        float basePadding;
        int remainingDays;
        float sMaxI;
        if (!licensed) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), R.layout.month_progress_widget_r);
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                Bitmap bitmap = blurBitmap;
                int darkLightColor = blurConfig.getDarkLightColor();
                // The overlay is drawn on a mutable copy because Canvas needs a mutable bitmap,
                // and the loaded bitmap stays untouched. SRC_ATOP tints only the pixels that
                // already exist, so transparent corners stay transparent.
                if (darkLightColor != 0) {
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                remoteViews2.setImageViewBitmap(R.id.background_image, bitmap);
                int tintColor2 = blurConfig.getTintColor();
                if (tintColor2 != 0) {
                    remoteViews2.setInt(R.id.background_image, "setColorFilter", tintColor2);
                }
            }
            remoteViews2.setViewVisibility(R.id.battery_hint_text, View.GONE);
            remoteViews2.setViewVisibility(R.id.progressBar, View.VISIBLE);
            remoteViews2.setViewVisibility(R.id.month_text, View.VISIBLE);
            remoteViews2.setViewVisibility(R.id.percentage_day, View.VISIBLE);
            // One tint color, chosen by the helper, is applied to every text and bar image. This
            // keeps them matched against the background.
            tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, remoteViews2, R.id.remaining_days_text, 0);
            remoteViews2.setInt(R.id.month_text, "setColorFilter", tintColor);
            remoteViews2.setInt(R.id.percentage_day, "setColorFilter", tintColor);
            remoteViews2.setInt(R.id.remaining_days_text, "setColorFilter", tintColor);
            remoteViews2.setInt(R.id.progressBar, "setColorFilter", tintColor);
            remoteViews = remoteViews2;
        }
        // Without an options bundle no size is known. Sizing, text and bar drawing are skipped,
        // and only the tap action is set.
        if (bundle != null) {
            widgetWidth = WidgetSize.width(bundle);
            widgetHeight = WidgetSize.height(bundle);
            // Short widgets use their width capped at maxWidthForScaling; taller ones use the
            // smaller side so the layout stays square. With the defaults, 320x110 dp gives 200 and
            // 180x200 dp gives 180.
            if (widgetHeight < minHeightThreshold) {
                sMaxI = Math.min(widgetWidth, maxWidthForScaling);
            } else {
                sMaxI = Math.min(widgetWidth, widgetHeight);
            }
            size = sMaxI;
            remoteViews.setViewLayoutHeight(R.id.containert, size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.containert, size, TypedValue.COMPLEX_UNIT_DIP);
            monthName = WidgetUtils.formatNow(new SimpleDateFormat("MMMM", Locale.getDefault()));
            // All text and margins scale with size. At size 200 the month name is drawn at 23.4.
            monthNameBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    monthName,
                    0.117f * size,
                    64,
                    17,
                    false
            );
            remoteViews.setImageViewBitmap(R.id.month_text, monthNameBitmap);
            float basePadding2 = 0.13f * size;
            // With size 200 this gives a 26 dp start margin and a 63 dp bottom margin.
            remoteViews.setViewLayoutMargin(R.id.remaining_days_text, RemoteViews.MARGIN_START, basePadding2, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.remaining_days_text, RemoteViews.MARGIN_BOTTOM, 0.315f * size, TypedValue.COMPLEX_UNIT_DIP);
            basePadding = 0.12f * size;
            remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, basePadding, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, basePadding, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, basePadding, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.month_text, RemoteViews.MARGIN_START, 0.087f * size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.month_text, RemoteViews.MARGIN_TOP, 0.042f * size, TypedValue.COMPLEX_UNIT_DIP);
            Calendar instance = Calendar.getInstance();
            // Field 5 is Calendar.DAY_OF_MONTH, and getActualMaximum gives this month's length. On
            // 15 April that is day 15 of 30, which percentOf turns into the integer shown with a
            // "%".
            int i = instance.get(5);
            int actualMaximum = instance.getActualMaximum(5);
            int percentage = WidgetHelpers.percentOf(i, actualMaximum, 100.0f);
            Calendar instance2 = Calendar.getInstance();
            int dayOfMonth = instance2.get(5);
            // The remaining-days count comes from a second Calendar read. On the 31st of a 31-day
            // month it is 0 and shows "Last day"; on the 29th it is 2 and shows "2 DAYS
            // REMAINING".
            remainingDays = instance2.getActualMaximum(5) - dayOfMonth;
            String string = remainingDays == 0 ? "Last day" : remainingDays == 1 ? "1 day" : StringFormatter.prependInt(remainingDays, " days Remaining");
            remoteViews.setViewLayoutMargin(R.id.percentage_day, RemoteViews.MARGIN_START, basePadding2, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.percentage_day, RemoteViews.MARGIN_BOTTOM, 0.395f * size, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap percentageBitmap = TextBitmapWithOutPadding.createTextBitmap(
                    context,
                    MiscUtils.appendAndBuild(new StringBuilder(), percentage, "%"),
                    size * 0.115f,
                    67,
                    17,
                    false
            );
            remoteViews.setImageViewBitmap(R.id.percentage_day, percentageBitmap);
            int whiteColor = context.getColor(R.color.white30);
            float displayDensity = context.getResources().getDisplayMetrics().density;
            // The bar is drawn in pixels, so dp sizes are scaled by density. With size 200 and
            // density 2.75 the bar is 440 x 89 px with a corner radius of 44.5. Math.max keeps
            // both sides at least 1 px, which createBitmap needs.
            int barWidth = Math.max(1, (int)(0.8f * size * displayDensity));
            int barHeight = Math.max(1, (int)(0.162f * size * displayDensity));
            float percent = percentage / 100.0f;
            // This clamp keeps the fill within 0–100% of the bar, whatever percentOf returns.
            if (percent < 0f) percent = 0f;
            if (percent > 1f) percent = 1f;
            float r = barHeight * 0.5f;
            Bitmap barBitmap = Bitmap.createBitmap(barWidth > 0 ? barWidth : 1, barHeight > 0 ? barHeight : 1, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(barBitmap);
            Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            RectF bg = new RectF(0f, 0f, barWidth, (float) barHeight);
            barPaint.setColor(whiteColor);
            canvas2.drawRoundRect(bg, r, r, barPaint);
            // The fill is never narrower than the bar's height, so even at 0% a full round cap
            // shows. It is then capped at the bar width so 100% never overdraws the track.
            float fillW = Math.max((float) barHeight, barWidth * percent);
            if (fillW > (float) barWidth) fillW = barWidth;
            RectF fg = new RectF(0f, 0f, fillW, (float) barHeight);
            barPaint.setColor(Color.WHITE);
            canvas2.drawRoundRect(fg, r, r, barPaint);

            remoteViews.setImageViewBitmap(R.id.progressBar, barBitmap);

            Bitmap remainingBitmap = TextBitmapWithOutPadding.createTextBitmap(
                    context,
                    string.toUpperCase(),
                    0.067f * size,
                    67,
                    18,
                    false
            );
            remoteViews.setImageViewBitmap(R.id.remaining_days_text, remainingBitmap);
        }
        // Taps open the configuration activity in reconfigure mode. It carries the calendar intent
        // as the single-tap action to run.
        Intent calIntent = CalendarIntentHelper.getCalendarIntent(context);
        Intent launchConfig = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        launchConfig.putExtra("reconfigure", true);
        launchConfig.putExtra("single_tap_action", calIntent);
        launchConfig.putExtra("action_label", "Open Calendar");
        launchConfig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent calPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, launchConfig, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.containert, calPendingIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }
}
