package com.renroza.liquidglass.widgets.componants.digital_clock;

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
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask3;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetUtils;

/**
 * Time bar: the hour and the minute as two large bitmaps side by side with the date under them,
 * over the blurred wallpaper. A time receiver registered at runtime redraws it every minute.
 */
public class DigitalClockVerticalR extends AppWidgetProvider {

    /**
     * Shared by every instance. Null means not registered in this process yet.
     */
    public static WidgetUpdateReceiver3 sConfig;

    /**
     * WidgetUpdateReceiver3 case 9 redraws this family on the four time actions. ACTION_TIME_TICK
     * reaches only receivers registered at runtime.
     */
    public static void registerTimeReceiver(Context context) {
        if (sConfig == null) {
            sConfig = new WidgetUpdateReceiver3(9);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // The export flag overload exists only from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(sConfig, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(sConfig, filter);
            }
        }
    }

    /**
     * Hides the time and date bitmaps and shows the hint text.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.imageHour, View.GONE);
        views.setViewVisibility(R.id.imageMinute, View.GONE);
        views.setViewVisibility(R.id.date, View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    /**
     * For each instance, renders the blurred hint on its own thread when a capture region is
     * saved, or shows the hint text with a reconfigure tap otherwise.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalClockVerticalR.class);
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
                HandlerThread thread = new HandlerThread(StringFormatter.concat("ClockVerticalRHintBlur-", widgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintTask3(appContext, x, y, (int) width, (int) height, widgetId, thread, 5));
            } else {
                RemoteViews hintView = new RemoteViews(appContext.getPackageName(), R.layout.digital_clock_vertical_r);
                showHintOnly(hintView);
                hintView.setOnClickPendingIntent(R.id.digi_oval, buildEditPendingIntent(widgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, widgetId, hintView);
            }
        }
    }

    /**
     * Opens the configure screen for reconfiguration with the clock app as the single-tap action.
     */
    public static PendingIntent buildEditPendingIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", ClockIntentHelper.getClockIntent(context));
        configIntent.putExtra("action_label", "Open Clock");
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
        if (!prefs.getBoolean("DigitalClockVerticalR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), R.layout.digital_clock_vertical_r);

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
        views.setViewVisibility(R.id.imageHour, View.VISIBLE);
        views.setViewVisibility(R.id.imageMinute, View.VISIBLE);
        views.setViewVisibility(R.id.date, View.VISIBLE);
        int textTint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.mobile_data_hint_text, View.GONE);
        views.setInt(R.id.imageHour, "setColorFilter", textTint);
        views.setInt(R.id.imageMinute, "setColorFilter", textTint);
        views.setInt(R.id.date, "setColorFilter", textTint);

        if (options != null) {
            // The digits scale with the height; at 110 dp each pair is drawn at 55 and the date
            // at 13.2.
            float height = WidgetSize.height(options, 110);
            String hourFormat = prefs.getBoolean("enable_24_hour_clock", false) ? "HH" : "hh";
            String hour = WidgetUtils.formatNow(new SimpleDateFormat(hourFormat, Locale.getDefault()));
            String minute = WidgetUtils.formatNow(new SimpleDateFormat("mm", Locale.getDefault()));
            String date = WidgetUtils.formatNow(new SimpleDateFormat("EEE, dd MMM", Locale.getDefault())).toUpperCase();
            views.setImageViewBitmap(R.id.imageHour, TextBitmapCreatorL.createTextBitmap(context, hour, height * 0.5f, 70, 17, false));
            views.setImageViewBitmap(R.id.imageMinute, TextBitmapCreatorL.createTextBitmap(context, minute, height * 0.5f, 70, 18, false));
            views.setImageViewBitmap(R.id.date, TextBitmapCreatorL.createTextBitmap(context, date, height * 0.12f, 64, 17, false));
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, height * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
        }

        views.setOnClickPendingIntent(R.id.digi_oval, buildEditPendingIntent(appWidgetId, context));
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
        if (sConfig != null) {
            try {
                context.getApplicationContext().unregisterReceiver(sConfig);
                sConfig = null;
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
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalClockVerticalR.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DigitalClockVerticalR.class, ThemeCheckerService.class);
        // A restarted process starts with a null field and onEnabled does not run again.
        if (sConfig == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
