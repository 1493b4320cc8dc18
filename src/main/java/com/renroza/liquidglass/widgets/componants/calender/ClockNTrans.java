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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUpdateReceiver5;
import unnamed.WidgetUtils;

/**
 * Day stack: today's weekday large, the next four weekdays below it, the date and a TextClock
 * (time) that keeps itself current. Only the day bitmaps change with the date, so the receiver
 * listens for DATE_CHANGED alone.
 */
public class ClockNTrans extends AppWidgetProvider {

    /**
     * The ids of the four following days, in order: day1 is tomorrow.
     */
    public static final int[] NEXT_DAY_IDS = {R.id.day1, R.id.day2, R.id.day3, R.id.day4};

    /**
     * Shared by every instance. Null means not registered in this process yet.
     */
    public static WidgetUpdateReceiver5 dateReceiver;

    /**
     * WidgetUpdateReceiver5 case 12 redraws this family on DATE_CHANGED only.
     */
    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            dateReceiver = new WidgetUpdateReceiver5(12);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            // The export flag overload exists only from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateReceiver, filter);
            }
        }
    }

    /**
     * For each instance, renders the blurred hint on its own thread when a capture region is
     * saved, or shows the hint text with a reconfigure tap otherwise.
     */
    public static void updateHintBlurWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans.class);
        if (widgetIds == null) {
            return;
        }
        for (int widgetId : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();
            // A negative position or a non-positive size means no capture region was saved.
            if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                HandlerThread thread = new HandlerThread(StringFormatter.concat("ClockNTransHintBlur-", widgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintUpdater6(appContext, x, y, (int) width, (int) height, widgetId, thread, 17));
            } else {
                RemoteViews hintView = new RemoteViews(appContext.getPackageName(), R.layout.clock_n_trans_r);
                hideDayViews(hintView);
                hintView.setOnClickPendingIntent(R.id.containert, createTapIntent(widgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, widgetId, hintView);
            }
        }
    }

    /**
     * Hides the time, date and the five day views and shows the hint text.
     */
    public static void hideDayViews(RemoteViews views) {
        views.setViewVisibility(R.id.time, View.GONE);
        views.setViewVisibility(R.id.date, View.GONE);
        views.setViewVisibility(R.id.day, View.GONE);
        for (int id : NEXT_DAY_IDS) {
            views.setViewVisibility(id, View.GONE);
        }
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    /**
     * Opens the configure screen for reconfiguration with the calendar as the single-tap action.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
        configIntent.putExtra("action_label", "Open Calendar");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Builds and pushes one instance. Without options the stack keeps its layout size and no day
     * bitmaps are drawn.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        // The licence flag is keyed by this class's simple name and reads false when absent.
        if (!prefs.getBoolean("ClockNTrans", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans_r);

        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int darkLightColor = config.getDarkLightColor();
            // Zero means no dark/light overlay. Canvas needs a mutable copy.
            if (darkLightColor != 0) {
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP tints only pixels that are already drawn.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setImageViewBitmap(R.id.background_image, blurBitmap);
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        views.setViewVisibility(R.id.time, View.VISIBLE);
        views.setViewVisibility(R.id.date, View.VISIBLE);
        views.setViewVisibility(R.id.day, View.VISIBLE);
        for (int id : NEXT_DAY_IDS) {
            views.setViewVisibility(id, View.VISIBLE);
        }
        int textTint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.mobile_data_hint_text, View.GONE);
        views.setTextColor(R.id.time, textTint);
        views.setInt(R.id.date, "setColorFilter", textTint);
        views.setInt(R.id.day, "setColorFilter", textTint);
        for (int id : NEXT_DAY_IDS) {
            views.setInt(id, "setColorFilter", textTint);
        }

        // "hh:mm" is 12-hour without a marker and "HH:mm" is 00-23. Both formats are set so the
        // TextClock shows the chosen one whatever the system setting is.
        String timeFormat = prefs.getBoolean("enable_24_hour_clock", false) ? "HH:mm" : "hh:mm";
        views.setCharSequence(R.id.time, "setFormat12Hour", timeFormat);
        views.setCharSequence(R.id.time, "setFormat24Hour", timeFormat);

        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            // Short widgets use their width capped at the scaling limit; taller ones the smaller
            // side. With the defaults, 250x120 gives 200 and 180x200 gives 180.
            int size = height < minHeightThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);
            views.setViewLayoutWidth(R.id.containert, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.containert, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.time, TypedValue.COMPLEX_UNIT_DIP, size * 0.11f);

            // Today's weekday is drawn at 16% of the size, the next four at 8%, and the date at
            // 9%. At size 200 that is 32, 16 and 18.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            String today = weekdayFormat.format(calendar.getTime()).toUpperCase();
            views.setImageViewBitmap(R.id.day, TextBitmapCreator.createTextBitmap(context, today, size * 0.16f, 0x40, 17, false));
            SimpleDateFormat shortFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            for (int id : NEXT_DAY_IDS) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                String next = shortFormat.format(calendar.getTime()).toUpperCase();
                views.setImageViewBitmap(id, TextBitmapCreator.createTextBitmap(context, next, size * 0.08f, 0x40, 18, false));
            }
            String date = WidgetUtils.formatNow(new SimpleDateFormat("dd MMM", Locale.getDefault())).toUpperCase();
            views.setImageViewBitmap(R.id.date, TextBitmapCreator.createTextBitmap(context, date, size * 0.09f, 0x40, 17, false));
        }

        views.setOnClickPendingIntent(R.id.containert, createTapIntent(appWidgetId, context));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (dateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
            } catch (IllegalArgumentException ignored) {
                // Not registered in this process
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, ClockNTrans.class, ThemeCheckerService.class);
        // A restarted process starts with a null field and onEnabled does not run again.
        if (dateReceiver == null) {
            registerDateReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
