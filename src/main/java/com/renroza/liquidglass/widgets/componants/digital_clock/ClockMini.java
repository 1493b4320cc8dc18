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
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUpdateReceiver5;
import unnamed.WidgetUtils;

/**
 * One-cell square clock. The time is a TextClock (am), so it keeps itself current; only the date
 * bitmap needs a redraw, which the date-change receiver triggers. IconSquare sizes square_box.
 */
public class ClockMini extends AppWidgetProvider {

    /**
     * Shared by every instance in the process. Null means not registered yet; a new process
     * starts with null, so onUpdate registers again.
     */
    public static WidgetUpdateReceiver5 widgetReceiver;

    /**
     * WidgetUpdateReceiver5 case 10 redraws this family on DATE_CHANGED only, so only that action
     * is registered. Registered on the application context because a provider callback's context
     * cannot register receivers.
     */
    public static void registerDateReceiver(Context context) {
        if (widgetReceiver == null) {
            widgetReceiver = new WidgetUpdateReceiver5(10);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            // The export flag overload exists only from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(widgetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(widgetReceiver, filter);
            }
        }
    }

    /**
     * For each instance, renders the blurred hint on its own thread when a capture region is
     * saved. Otherwise shows the hint text over the square, tappable for reconfiguration.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockMini.class);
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
                HandlerThread thread = new HandlerThread(StringFormatter.concat("ClockMiniHintBlur-", widgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintUpdater6(appContext, x, y, (int) width, (int) height, widgetId, thread, 15));
            } else {
                RemoteViews hintView = new RemoteViews(appContext.getPackageName(), R.layout.clock_mini);
                hintView.setViewVisibility(R.id.date, View.GONE);
                hintView.setViewVisibility(R.id.am, View.GONE);
                hintView.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                // The side is computed once, so the size applied and the size the tap carries
                // are equal.
                int sideDp = IconSquare.sideDp(appContext, widgetId);
                IconSquare.apply(hintView, sideDp);
                hintView.setOnClickPendingIntent(R.id.square_box, createTapIntent(widgetId, appContext, sideDp));
                WidgetCaptureUpdates.update(appWidgetManager, widgetId, hintView);
            }
        }
    }

    /**
     * Opens the configure screen in square mode for reconfiguration, carrying the clock app
     * intent as the single-tap action.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context, int sideDp) {
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(configIntent, sideDp);
        configIntent.putExtra("single_tap_action", ClockIntentHelper.getClockIntent(context));
        configIntent.putExtra("action_label", "Open Clock");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Builds and pushes one instance. The unlicensed layout is pushed with a recovery tap when the
     * pref flag keyed by this class's name is absent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        if (!prefs.getBoolean("ClockMini", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), R.layout.clock_mini);
        int sideDp = IconSquare.sideDp(context, appWidgetId, options);
        IconSquare.apply(views, sideDp);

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

        views.setViewVisibility(R.id.am, View.VISIBLE);
        views.setViewVisibility(R.id.date, View.VISIBLE);
        int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.mobile_data_hint_text, View.GONE);
        views.setTextColor(R.id.am, textColor);
        views.setInt(R.id.date, "setColorFilter", textColor);

        // "hh:mm" is 12-hour without a marker and "HH:mm" is 00-23. Both formats are set so the
        // TextClock shows the chosen one whatever the system setting is.
        String timeFormat = prefs.getBoolean("enable_24_hour_clock", false) ? "HH:mm" : "hh:mm";
        views.setCharSequence(R.id.am, "setFormat12Hour", timeFormat);
        views.setCharSequence(R.id.am, "setFormat24Hour", timeFormat);

        // Weekday and day of month, for example "TUE 05". The text is 18% of the side.
        String dateText = WidgetUtils.formatNow(new SimpleDateFormat("EEE dd", Locale.getDefault())).toUpperCase();
        Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, dateText, sideDp * 0.18f, 0x40, 17, false);
        views.setImageViewBitmap(R.id.date, dateBitmap);

        views.setOnClickPendingIntent(R.id.square_box, createTapIntent(appWidgetId, context, sideDp));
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
        if (widgetReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(widgetReceiver);
                widgetReceiver = null;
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
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockMini.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, ClockMini.class, ThemeCheckerService.class);
        // A restarted process starts with a null field and onEnabled does not run again.
        if (widgetReceiver == null) {
            registerDateReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
