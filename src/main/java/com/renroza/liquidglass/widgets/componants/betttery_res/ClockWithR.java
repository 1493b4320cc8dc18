package com.renroza.liquidglass.widgets.componants.betttery_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUpdateReceiver5;

/**
 * "Vertical Time": the hour drawn above the minute, over the blurred wallpaper panel, in a rounded
 * pill. One static receiver (WidgetUpdateReceiver5 kind 23) redraws every instance on
 * minute ticks and clock, date and zone changes.
 */
public class ClockWithR extends AppWidgetProvider {

    /**
     * Shared by all instances. Null means nothing is registered; onUpdate registers again after
     * the process is recreated.
     */
    public static WidgetUpdateReceiver5 widgetReceiver;

    /**
     * A tap opens the configure activity in reconfigure mode; the clock app is passed along as the
     * single-tap action.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent intent = new Intent(context, WidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", ClockIntentHelper.getClockIntent(context));
        intent.putExtra("action_label", "Open Clock");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Draws one instance. Without the licence flag (keyed by this class's simple name) only the
     * unlicensed layout is sent. With null options the time and sizes are skipped.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("ClockWithR", false);

        RemoteViews views;
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        views = new RemoteViews(context.getPackageName(), R.layout.clock_with_r);
        Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        BlurConfig config = BlurConfig.load(context);
        if (blurred != null) {
            int overlayColor = config.getDarkLightColor();
            if (overlayColor != Color.TRANSPARENT) {
                // Canvas needs a mutable bitmap; SRC_ATOP keeps transparent corners transparent.
                blurred = blurred.copy(blurred.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(blurred);
                Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }
            views.setImageViewBitmap(R.id.background_image, blurred);
            int tintColor = config.getTintColor();
            if (tintColor != Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.imageHour, View.VISIBLE);
        views.setViewVisibility(R.id.imageMinute, View.VISIBLE);
        int iconTint = config.getIconTintColor();
        views.setInt(R.id.imageHour, "setColorFilter", iconTint);
        views.setInt(R.id.imageMinute, "setColorFilter", iconTint);

        views.setOnClickPendingIntent(R.id.clock_widget_layout, createTapIntent(appWidgetId, context));

        if (options != null) {
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            // Like the other rounded pills, the height is capped by a setting that defaults to
            // 72 dp: a 110 dp cell gets 72, a 60 dp cell keeps 60.
            int height = Math.min(maxHeight, prefs.getInt("pref_oval_max_height", 72));
            if (height > 0) {
                boolean is24Hour = prefs.getBoolean("enable_24_hour_clock", false);
                Date now = new Date();
                String hour = new SimpleDateFormat(is24Hour ? "HH" : "hh", Locale.getDefault()).format(now);
                String minute = new SimpleDateFormat("mm", Locale.getDefault()).format(now);
                // The two numbers share the height: at 72 dp each is drawn at about 27.
                float textSize = height * 0.38f;
                views.setImageViewBitmap(R.id.imageHour,
                        TextBitmapCreator.createTextBitmap(context, hour, textSize, 64, Gravity.CENTER, true));
                views.setImageViewBitmap(R.id.imageMinute,
                        TextBitmapCreator.createTextBitmap(context, minute, textSize, 64, Gravity.CENTER, true));
                views.setViewLayoutHeight(R.id.clock_widget_layout, height, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Each instance is drawn with its own current options.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * After a wallpaper change: an instance without a saved capture rectangle gets the hint layout
     * with a tap to configure; the others get the hint over the new blur on a background thread
     * (WidgetHintUpdater6 kind 24).
     */
    public static void refreshHint(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ClockWithR.class));
        if (appWidgetIds == null) return;
        Context appContext = context.getApplicationContext();
        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.clock_with_r);
                views.setViewVisibility(R.id.imageHour, View.GONE);
                views.setViewVisibility(R.id.imageMinute, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.clock_widget_layout, createTapIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            } else {
                HandlerThread thread = new HandlerThread("ClockWithRHintBlur-" + appWidgetId);
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintUpdater6(appContext, x, y,
                        (int) width, (int) height, appWidgetId, thread, 24));
            }
        }
    }

    /**
     * Called when the wallpaper colours change; does the same as refreshHint.
     */
    public static void refreshAllWidgets(Context context) {
        refreshHint(context);
    }

    /**
     * Registers the shared time receiver once per process, on the application context, because a
     * manifest receiver's context may not register receivers and minute ticks reach only runtime
     * registrations.
     */
    public static void registerReceiver(Context context) {
        if (widgetReceiver == null) {
            widgetReceiver = new WidgetUpdateReceiver5(23);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(widgetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(widgetReceiver, filter);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, ClockWithR.class, ThemeCheckerService.class);
        registerReceiver(context);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        // The resize is scheduled first; the redraw uses newOptions, which carry the new size.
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
        if (widgetReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(widgetReceiver);
                widgetReceiver = null;
            } catch (IllegalArgumentException e) {
                android.util.Log.e("ClockWithRTAG", "Receiver was not registered");
            }
        }
    }
}
