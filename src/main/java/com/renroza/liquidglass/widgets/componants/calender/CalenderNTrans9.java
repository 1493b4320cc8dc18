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

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask6;
import unnamed.WidgetUpdateReceiver5;
import unnamed.WidgetUtils;

/**
 * Big time tile: the time drawn large with the date below it, inside a square digi_oval sized
 * from the widget. A time receiver registered at runtime redraws it every minute.
 */
public class CalenderNTrans9 extends AppWidgetProvider {

    /**
     * Shared by every instance. Null means not registered in this process yet.
     */
    public static WidgetUpdateReceiver5 timeReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, CalenderNTrans9.class, ThemeCheckerService.class);
        // The static field is empty again after a process restart, so onUpdate registers too.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // Scheduled after the redraw, so the resize works from the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Rebuilds and pushes one instance. A null newOptions skips sizing, the text bitmaps and the
     * configure tap, but the view is still pushed.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int heightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The boolean stored under the provider's own name picks the layout. The default false
        // shows the unlicensed layout.
        if (!sharedPreferences.getBoolean("CalenderNTrans9", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.calender_n_trans9_r);
            // When newOptions is not null, this click handler on digi_oval is replaced by the
            // configure intent set below.
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.digi_oval);

            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkOverlay = config.getDarkLightColor();
                // A colour of 0 means no overlay. Canvas needs a mutable copy.
                if (darkOverlay != 0) {
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkOverlay);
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
            // Reverses what the hint path hides, because both use this layout.
            views.setViewVisibility(R.id.current_time, View.VISIBLE);
            views.setViewVisibility(R.id.date_bg, View.VISIBLE);
            views.setViewVisibility(R.id.date, View.VISIBLE);
            int textTint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.mobile_data_hint_text, View.GONE);
            views.setInt(R.id.current_time, "setColorFilter", textTint);
            views.setInt(R.id.date, "setColorFilter", textTint);
        }

        if (newOptions != null) {
            int width = WidgetSize.width(newOptions);
            int height = WidgetSize.height(newOptions);
            // Short widgets use their width capped at maxWidthForScaling; taller ones use the
            // smaller side. With the defaults, 300x120 gives 200 and 180x160 gives 160.
            int minSize = height < heightThreshold
                    ? Math.min(width, maxWidthForScaling)
                    : Math.min(width, height);

            views.setViewLayoutWidth(R.id.digi_oval, minSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.digi_oval, minSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.date_bg, minSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_bg, minSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setOnClickPendingIntent(R.id.digi_oval, buildCalendarTapIntent(appWidgetId, context, minSize));

            // "hh:mm" has no AM/PM marker; "HH:mm" runs 00-23.
            String timeFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false) ? "HH:mm" : "hh:mm";
            String time = WidgetUtils.formatNow(new SimpleDateFormat(timeFormat, Locale.getDefault()));
            String date = WidgetUtils.formatNow(new SimpleDateFormat("EEE, dd MMM", Locale.getDefault())).toUpperCase();

            // For minSize 160 the time is 48 and the date 14.4.
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, time, minSize * 0.30f, 0x40, 17, false);
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, date, minSize * 0.09f, 0x40, 18, false);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, minSize * 0.30f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.current_time, timeBitmap);
            views.setImageViewBitmap(R.id.date, dateBitmap);
        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * Registers WidgetUpdateReceiver5 case 5 once per process on the application context, since
     * ACTION_TIME_TICK reaches only receivers registered at runtime.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver5(5);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // RECEIVER_NOT_EXPORTED exists only from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only these four time actions trigger a full redraw.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            for (int id : WidgetUtils.getWidgetIds(mgr, context, CalenderNTrans9.class)) {
                updateWidget(context, mgr, id, mgr.getAppWidgetOptions(id));
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
                // Not registered in this process
            }
        }
    }

    /**
     * Redraws every instance from its saved crop. With no valid crop it shows the hint text;
     * otherwise it hands the blur to a background thread.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderNTrans9.class);
        if (appWidgetIds == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int heightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            int minSize = height < heightThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appCtx = context.getApplicationContext();
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                // No crop data yet: show the hint, keeping the square size and the tap.
                RemoteViews hintView = new RemoteViews(appCtx.getPackageName(), R.layout.calender_n_trans9_r);
                hintView.setViewVisibility(R.id.current_time, View.GONE);
                hintView.setViewVisibility(R.id.date_bg, View.GONE);
                hintView.setViewVisibility(R.id.date, View.GONE);
                hintView.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                hintView.setViewLayoutWidth(R.id.digi_oval, minSize, TypedValue.COMPLEX_UNIT_DIP);
                hintView.setViewLayoutHeight(R.id.digi_oval, minSize, TypedValue.COMPLEX_UNIT_DIP);
                hintView.setOnClickPendingIntent(R.id.digi_oval, buildCalendarTapIntent(appWidgetId, appCtx, minSize));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, hintView);
            } else {
                HandlerThread ht = new HandlerThread("CalenderNTrans9HintBlur-" + appWidgetId);
                ht.start();
                new Handler(ht.getLooper()).post(
                        new WidgetHintTask6(appCtx, x, y, (int) w, (int) h, minSize, appWidgetId, ht, 11));
            }
        }
    }

    /**
     * Opens the configure screen in square mode, carrying the calendar intent as the single-tap
     * action.
     */
    public static PendingIntent buildCalendarTapIntent(int appWidgetId, Context context, int minSize) {
        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("square_mode", true);
        configIntent.putExtra("square_size_dp", minSize);
        configIntent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
        configIntent.putExtra("action_label", "Open Calendar");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
