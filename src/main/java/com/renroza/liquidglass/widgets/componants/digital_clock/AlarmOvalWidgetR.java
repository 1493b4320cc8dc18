package com.renroza.liquidglass.widgets.componants.digital_clock;

import android.app.AlarmManager;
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
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.ClockTickReceiver;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater2;
import unnamed.WidgetUtils;

/**
 * Alarm oval: an alarm icon and the time of the next alarm the system reports through
 * AlarmManager, or "No Alarm" when none is set.
 */
public class AlarmOvalWidgetR extends AppWidgetProvider {

    /**
     * Shared by every instance. Null means not registered in this process yet.
     */
    public static ClockTickReceiver spec;

    /**
     * Registers once per process on the application context. A new next alarm, and any time,
     * date or zone change, can change what the oval shows.
     */
    public static void registerAlarmReceiver(Context context) {
        if (spec == null) {
            spec = new ClockTickReceiver(6);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // The export flag overload exists only from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(spec, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(spec, filter);
            }
        }
    }

    /**
     * The time of the next alarm, "HH:mm" or "hh:mm a", with the short weekday when it is not
     * today, for example "07:30 AM" or "MON 07:30". Empty when no alarm is set.
     */
    public static String nextAlarmText(Context context, boolean is24Hour) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo nextAlarm = alarmManager == null ? null : alarmManager.getNextAlarmClock();
        if (nextAlarm == null) {
            return "";
        }
        Date when = new Date(nextAlarm.getTriggerTime());
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String time = new SimpleDateFormat(is24Hour ? "HH:mm" : "hh:mm a", Locale.getDefault()).format(when);
        if (dayFormat.format(when).equals(dayFormat.format(new Date()))) {
            return time.toUpperCase();
        }
        return (new SimpleDateFormat("EEE", Locale.getDefault()).format(when) + " " + time).toUpperCase();
    }

    /**
     * Hides the icon and the alarm time and shows the hint text.
     */
    public static void hideAlarmViews(RemoteViews views) {
        views.setViewVisibility(R.id.alarm_icon, View.GONE);
        views.setViewVisibility(R.id.alarm_time, View.GONE);
        views.setViewVisibility(R.id.alarm_hint_text, View.VISIBLE);
    }

    /**
     * For each instance, renders the blurred hint on its own thread when a capture region is
     * saved, or shows the hint text with a reconfigure tap otherwise.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmOvalWidgetR.class);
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
                HandlerThread thread = new HandlerThread(StringFormatter.concat("AlarmOvalRHintBlur-", widgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintUpdater2(appContext, x, y, (int) width, (int) height, widgetId, thread, 20));
            } else {
                RemoteViews hintView = new RemoteViews(appContext.getPackageName(), R.layout.alarm_oval_widget_r);
                hideAlarmViews(hintView);
                hintView.setOnClickPendingIntent(R.id.alarm_hint_text, createTapIntent(widgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, widgetId, hintView);
            }
        }
    }

    /**
     * Opens the configure screen for reconfiguration with the clock app as the single-tap action.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", ClockIntentHelper.getClockIntent(context));
        configIntent.putExtra("action_label", "Open Clock");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Builds and pushes one instance. Without options the alarm text is not drawn.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The licence flag is keyed by this class's simple name and reads false when absent.
        if (!prefs.getBoolean("AlarmOvalWidgetR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), R.layout.alarm_oval_widget_r);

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
        views.setViewVisibility(R.id.alarm_icon, View.VISIBLE);
        views.setViewVisibility(R.id.alarm_time, View.VISIBLE);
        int textTint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.alarm_hint_text, View.GONE);
        views.setInt(R.id.alarm_icon, "setColorFilter", textTint);
        views.setInt(R.id.alarm_time, "setColorFilter", textTint);

        if (options != null) {
            // Everything scales with the oval's height; at 72 dp the icon is 36 and the text 21.6.
            float height = Math.min(WidgetSize.height(options, 72), 72);
            views.setViewLayoutHeight(R.id.digi_oval, height, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.alarm_icon, height * 0.5f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.alarm_icon, height * 0.5f, TypedValue.COMPLEX_UNIT_DIP);
            String alarmText = nextAlarmText(context, prefs.getBoolean("enable_24_hour_clock", false));
            if (alarmText.isEmpty()) {
                alarmText = "No Alarm";
            }
            Bitmap alarmBitmap = TextBitmapCreatorL.createTextBitmap(context, alarmText, height * 0.30f, 64, 17, false);
            views.setImageViewBitmap(R.id.alarm_time, alarmBitmap);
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
        if (spec != null) {
            try {
                context.getApplicationContext().unregisterReceiver(spec);
                spec = null;
            } catch (IllegalArgumentException ignored) {
                // Not registered in this process
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerAlarmReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmOvalWidgetR.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, AlarmOvalWidgetR.class, ThemeCheckerService.class);
        // A restarted process starts with a null field and onEnabled does not run again.
        if (spec == null) {
            registerAlarmReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
