package com.renroza.liquidglass.widgets.componants.creative;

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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClockTickReceiver;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater2;
import unnamed.WidgetUpdateCallback;
import unnamed.WidgetUtils;

/**
 * Home-screen widget showing time, date, weekday, battery and current temperature as text bitmaps
 * over a blurred, tinted wallpaper crop: the sibling of AllinfoWidgetR on the same allinfo_widget
 * layout, with the text sized from the widget's own size (no saved responsive height). Without
 * the "AllinfoWidget" flag every update pushes the unlicensed layout instead. Weather answers come
 * back through WidgetUpdateCallback kinds 2 (data) and 3 (error).
 */
public class AllinfoWidget extends AppWidgetProvider {

    private static final String ACTION_WIDGET_UPDATE = "com.renroza.liquidglass.widgets.WIDGET_UPDATE";

    /**
     * Shared by all instances in the process; null means none is registered. It is cleared only
     * in onDisabled.
     */
    public static ClockTickReceiver timeReceiver;

    /** Hides every text and backing view, leaving room for the update hint. */
    public static void hideClockViews(RemoteViews views) {
        views.setViewVisibility(R.id.time, View.GONE);
        views.setViewVisibility(R.id.time_bg, View.GONE);
        views.setViewVisibility(R.id.date, View.GONE);
        views.setViewVisibility(R.id.date_bg, View.GONE);
        views.setViewVisibility(R.id.day, View.GONE);
        views.setViewVisibility(R.id.day_bg, View.GONE);
        views.setViewVisibility(R.id.battery, View.GONE);
        views.setViewVisibility(R.id.date_month_bg, View.GONE);
        views.setViewVisibility(R.id.weather, View.GONE);
        views.setViewVisibility(R.id.weather_bg, View.GONE);
    }

    /**
     * Tapping the oval opens the configure activity in reconfigure mode, with the weather app
     * intent as its single-tap action.
     */
    public static void setClickIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, AllinfoWidget.class);
        Intent configIntent = WidgetUtils.createIntentForWidget(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", weatherIntent);
        configIntent.putExtra("action_label", "Open Weather");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.digi_oval, WidgetTapIntents.getActivity(context, appWidgetId,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    /**
     * For each placed widget: without a saved crop rectangle it shows only the hint text;
     * otherwise a dedicated thread builds the hint blur from that crop (WidgetHintUpdater2 kind
     * 21).
     */
    public static void refreshAllWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, AllinfoWidget.class);
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            int cropX = WidgetConfigureActivity.getSavedX(widgetId, context);
            int cropY = WidgetConfigureActivity.getSavedY(widgetId, context);
            float cropW = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float cropH = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            if (cropX < 0 || cropY < 0 || cropW <= 0f || cropH <= 0f) {
                RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.allinfo_widget);
                hideClockViews(rv);
                rv.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                setClickIntent(appCtx, rv, widgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), widgetId, rv);
                continue;
            }
            HandlerThread thread = new HandlerThread(StringFormatter.formatIdKey("AllinfoWidgetHintBlur-", widgetId));
            thread.start();
            new Handler(thread.getLooper()).post(new WidgetHintUpdater2(
                    appCtx, cropX, cropY, (int) cropW, (int) cropH, widgetId, thread, 21));
        }
    }

    /**
     * TIME_TICK cannot be declared in the manifest, so the receiver is registered at run time on
     * the application context, once per process.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new ClockTickReceiver(7);
            IntentFilter filter = WidgetUtils.buildIntentFilter(
                    Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else context.getApplicationContext().registerReceiver(timeReceiver, filter);
        }
    }

    /** A half-hourly, non-waking alarm that refreshes the weather; rescheduling replaces it. */
    public static void scheduleUpdates(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, updatePendingIntent(context));
    }

    private static PendingIntent updatePendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0,
                StringFormatter.createBroadcastIntent(context, AllinfoWidget.class, ACTION_WIDGET_UPDATE),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static boolean isLicensed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AllinfoWidget", false);
    }

    private static RemoteViews unlicensedViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        return views;
    }

    /**
     * Styles an inflated widget: blurred wallpaper background, its two tint layers, the icon tint
     * (dimmer for date and battery, as in AllinfoWidgetR) and the tap.
     */
    public static void applyBlurAndTint(Context context, RemoteViews views, int appWidgetId) {
        Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        BlurConfig cfg = BlurConfig.load(context);
        if (bgBitmap != null) {
            int color = cfg.getDarkLightColor();
            if (color != Color.TRANSPARENT) {
                bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                Canvas canvas = new Canvas(bgBitmap);
                Paint tintPaint = WidgetHelpers.createColorPaint(color);
                tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(tintPaint);
            }
            views.setImageViewBitmap(R.id.background_image, bgBitmap);
            int bgTintColor = cfg.getTintColor();
            if (bgTintColor != Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", bgTintColor);
            }
        }
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

        int iconTint = cfg.getIconTintColor();
        views.setInt(R.id.time, "setColorFilter", iconTint);
        views.setInt(R.id.day, "setColorFilter", iconTint);
        views.setInt(R.id.weather, "setColorFilter", iconTint);
        views.setInt(R.id.time_bg, "setColorFilter", iconTint);
        views.setInt(R.id.date_bg, "setColorFilter", iconTint);
        views.setInt(R.id.day_bg, "setColorFilter", iconTint);
        views.setInt(R.id.date_month_bg, "setColorFilter", iconTint);
        views.setInt(R.id.weather_bg, "setColorFilter", iconTint);
        views.setInt(R.id.date, "setColorFilter", AllinfoWidgetR.dimTintColor(iconTint, cfg.iconTintAlpha));
        views.setInt(R.id.battery, "setColorFilter", AllinfoWidgetR.dimTintColor(iconTint, cfg.iconTintAlpha));
        setClickIntent(context, views, appWidgetId);
    }

    /**
     * Draws weekday, day of month, time and battery, and the weather slot when weatherText is not
     * null, at 9% of the widget's size (its width capped by "widget_max_width_for_scaling" when it
     * is shorter than "widget_min_height_threshold", else its smaller side).
     */
    private static void drawTexts(Context context, RemoteViews views, Bundle options, String weatherText) {
        if (options == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);
        String timeFormat = prefs.getBoolean("enable_24_hour_clock", false) ? "HH:mm" : "hh:mm";
        Date now = new Date();
        String dayOfWeek = new SimpleDateFormat("EEEE", Locale.getDefault()).format(now);
        String dateOfMonth = new SimpleDateFormat("dd", Locale.getDefault()).format(now);
        String currentTime = new SimpleDateFormat(timeFormat, Locale.getDefault()).format(now);
        String batteryInfo = StringFormatter.formatWithSuffix(AllinfoWidgetR.getBatteryLevel(context), "%");

        int widgetWidth = WidgetSize.width(options);
        int widgetHeight = WidgetSize.height(options);
        int size = widgetHeight < minHeightThreshold
                ? Math.min(widgetWidth, maxWidth)
                : Math.min(widgetWidth, widgetHeight);
        float textSize = size * 0.09f;

        views.setImageViewBitmap(R.id.day, TextBitmapCreatorL.createTextBitmap(context,
                dayOfWeek.toUpperCase(), textSize, 64, Gravity.CENTER, false, 0.12f));
        views.setImageViewBitmap(R.id.date, TextBitmapCreator.createTextBitmap(context,
                dateOfMonth, textSize, 64, Gravity.CENTER_VERTICAL, false));
        views.setImageViewBitmap(R.id.time, TextBitmapCreator.createTextBitmap(context,
                currentTime.toUpperCase(), textSize, 64, Gravity.CENTER, false));
        views.setImageViewBitmap(R.id.battery, TextBitmapCreator.createTextBitmap(context,
                batteryInfo, textSize, 64, Gravity.CENTER_VERTICAL, false));
        if (weatherText != null) {
            views.setImageViewBitmap(R.id.weather, TextBitmapCreator.createTextBitmap(context,
                    weatherText, textSize, 64, Gravity.CENTER, false));
        }
    }

    /**
     * Full redraw with a "..." weather placeholder, pushed at once, then a weather request whose
     * answer redraws the widget (updateFromWeatherJson or updateWithErrorState).
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        if (!isLicensed(context)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews(context));
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.allinfo_widget);
        String location = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE)
                .getString(StringFormatter.formatIdKey("location", appWidgetId),
                        WeatherIntentHelp.getDefaultWeatherLocation(context));
        drawTexts(context, views, options, "...");
        applyBlurAndTint(context, views, appWidgetId);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0,
                WeatherProxy.weatherUrl(location, 3, false), null,
                new WidgetUpdateCallback(appWidgetId, 2, appWidgetManager, context, location),
                new WidgetUpdateCallback(appWidgetId, 3, appWidgetManager, context, location)));
    }

    /** Minute refresh: day, date, time and battery; the last temperature stays (partial update). */
    public static void updateTimeOnly(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        if (!isLicensed(context)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews(context));
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.allinfo_widget);
        drawTexts(context, views, options, null);
        applyBlurAndTint(context, views, appWidgetId);
        WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, views);
    }

    /** Redraws with a blank weather slot after a failed weather request for this widget. */
    public static void updateWithErrorState(int appWidgetId, AppWidgetManager appWidgetManager, Context context,
                                            Bundle options, String location) {
        if (!isLicensed(context)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews(context));
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.allinfo_widget);
        drawTexts(context, views, options, " ");
        applyBlurAndTint(context, views, appWidgetId);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        Log.d("AllinfoWidget", "Widget " + appWidgetId + " updated with error state for " + location);
    }

    /**
     * Draws the fetched current temperature (°C, or °F with "show_temp_fahrenheit"). A response
     * without the expected sections throws before anything is pushed; the caller then shows the
     * error state.
     */
    public static void updateFromWeatherJson(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                             JSONObject response, Bundle options) throws JSONException {
        if (!isLicensed(context)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews(context));
            return;
        }
        JSONObject current = response.getJSONObject("current");
        double tempC = current.getDouble("temp_c");
        boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("show_temp_fahrenheit", false);
        int currentTemp = (int) (useFahrenheit
                ? Math.round(WidgetHelpers.scaleAndOffset(tempC, 9.0, 5.0, 32.0))
                : Math.round(tempC));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.allinfo_widget);
        drawTexts(context, views, options, String.format(Locale.getDefault(),
                useFahrenheit ? "%d\u00b0F" : "%d\u00b0C", currentTemp));
        applyBlurAndTint(context, views, appWidgetId);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, AllinfoWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        if (timeReceiver == null) registerTimeReceiver(context);
        scheduleUpdates(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction() != null ? intent.getAction() : "";
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        switch (action) {
            case ACTION_WIDGET_UPDATE:
                for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, AllinfoWidget.class)) {
                    updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
                break;
            case Intent.ACTION_TIME_TICK:
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_TIMEZONE_CHANGED:
            case Intent.ACTION_DATE_CHANGED:
                for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, AllinfoWidget.class)) {
                    updateTimeOnly(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
                break;
            case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
            case "com.example.weatherwidget.LOCATION_UPDATED":
                // Only the widget ids listed in the extra are redrawn.
                int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (ids != null) {
                    for (int appWidgetId : ids) {
                        updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(updatePendingIntent(context));
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
