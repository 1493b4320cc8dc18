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
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask2;
import unnamed.WidgetUpdateReceiver5;
import unnamed.WidgetUtils;

/**
 * Wide date bar: the time on the left, the weekday and the full date beside it, over the blurred
 * wallpaper. A time receiver registered at runtime redraws it every minute.
 */
public class DateWidget2R extends AppWidgetProvider {

    /**
     * Shared by every instance. Null means not registered in this process yet.
     */
    public static WidgetUpdateReceiver5 reference;

    /**
     * WidgetUpdateReceiver5 sends every kind outside 0 to 28 to this family, so 29 is used.
     */
    public static void registerTimeReceiver(Context context) {
        if (reference == null) {
            reference = new WidgetUpdateReceiver5(29);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // The export flag overload exists only from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(reference, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(reference, filter);
            }
        }
    }

    /**
     * For each instance, renders the blurred hint on its own thread when a capture region is
     * saved, or shows the hint text with a reconfigure tap otherwise.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DateWidget2R.class);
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
                HandlerThread thread = new HandlerThread(StringFormatter.concat("DateWidget2RHintBlur-", widgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintTask2(appContext, x, y, (int) width, (int) height, widgetId, thread, 27));
            } else {
                RemoteViews hintView = new RemoteViews(appContext.getPackageName(), R.layout.date_widget2_r);
                hintView.setViewVisibility(R.id.total_text, View.GONE);
                hintView.setViewVisibility(R.id.current_day, View.GONE);
                hintView.setViewVisibility(R.id.current_date, View.GONE);
                hintView.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                hintView.setOnClickPendingIntent(R.id.digi_oval, createTapIntent(widgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, widgetId, hintView);
            }
        }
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
     * Builds and pushes one instance. Without options no size is known, so only the layout,
     * background and tap are pushed.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The licence flag is keyed by this class's simple name and reads false when absent.
        if (!prefs.getBoolean("DateWidget2R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), R.layout.date_widget2_r);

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
        views.setViewVisibility(R.id.total_text, View.VISIBLE);
        views.setViewVisibility(R.id.current_day, View.VISIBLE);
        views.setViewVisibility(R.id.current_date, View.VISIBLE);
        int textTint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.battery_hint_text, View.GONE);
        views.setInt(R.id.total_text, "setColorFilter", textTint);
        views.setInt(R.id.current_day, "setColorFilter", textTint);
        views.setInt(R.id.current_date, "setColorFilter", textTint);

        if (options != null) {
            // The texts scale with the height; at 110 dp the time is 44, the weekday 19.8 and the
            // date 15.4.
            float height = WidgetSize.height(options, 110);
            String timeFormat = prefs.getBoolean("enable_24_hour_clock", false) ? "HH:mm" : "hh:mm";
            String time = WidgetUtils.formatNow(new SimpleDateFormat(timeFormat, Locale.getDefault()));
            String weekday = WidgetUtils.formatNow(new SimpleDateFormat("EEEE", Locale.getDefault())).toUpperCase();
            String date = WidgetUtils.formatNow(new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())).toUpperCase();
            views.setImageViewBitmap(R.id.total_text, TextBitmapCreator.createTextBitmap(context, time, height * 0.40f, 0x40, 17, false));
            views.setImageViewBitmap(R.id.current_day, TextBitmapCreator.createTextBitmap(context, weekday, height * 0.18f, 0x40, 17, false));
            views.setImageViewBitmap(R.id.current_date, TextBitmapCreator.createTextBitmap(context, date, height * 0.14f, 0x40, 18, false));
            views.setViewLayoutMargin(R.id.total_text, RemoteViews.MARGIN_START, height * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
        }

        views.setOnClickPendingIntent(R.id.digi_oval, createTapIntent(appWidgetId, context));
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
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, DateWidget2R.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DateWidget2R.class, ThemeCheckerService.class);
        // A restarted process starts with a null field and onEnabled does not run again.
        if (reference == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
