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
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUpdateReceiver5;
import unnamed.WidgetUtils;

/**
 * Upright oval (one cell wide, two tall) that shows the short weekday over the blurred wallpaper.
 * The oval is twice as tall as it is wide and is sized from the smaller fit of the widget.
 */
public class CalenderOval extends AppWidgetProvider {

    /**
     * Shared by every instance. Null means not registered in this process yet.
     */
    public static WidgetUpdateReceiver5 ovalReceiver;

    /**
     * Registers at most once per process, on the application context. WidgetUpdateReceiver5 case
     * 7 redraws this family on the four time actions.
     */
    public static void registerTimeReceiver(Context context) {
        if (ovalReceiver == null) {
            ovalReceiver = new WidgetUpdateReceiver5(7);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // The export flag overload exists only from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(ovalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(ovalReceiver, filter);
            }
        }
    }

    /**
     * For each instance, renders the blurred hint on its own thread when a capture region is
     * saved, or shows the hint text with a reconfigure tap otherwise.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderOval.class);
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
                HandlerThread thread = new HandlerThread(StringFormatter.concat("CalenderOvalHintBlur-", widgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintUpdater6(appContext, x, y, (int) width, (int) height, widgetId, thread, 7));
            } else {
                RemoteViews hintView = new RemoteViews(appContext.getPackageName(), R.layout.calender_oval);
                hintView.setViewVisibility(R.id.day, View.GONE);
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
     * Builds and pushes one instance. Without options the oval keeps its layout size and no
     * weekday bitmap is drawn.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The licence flag is keyed by this class's simple name and reads false when absent.
        if (!prefs.getBoolean("CalenderOval", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), R.layout.calender_oval);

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
        views.setViewVisibility(R.id.day, View.VISIBLE);
        int textTint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.battery_hint_text, View.GONE);
        views.setInt(R.id.day, "setColorFilter", textTint);

        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            // The oval is half as wide as it is tall. A 70x150 dp widget gives a 70x140 oval, a
            // 100x150 one a 75x150 oval.
            float ovalWidth = Math.min(width, height * 0.5f);
            views.setViewLayoutWidth(R.id.digi_oval, ovalWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.digi_oval, ovalWidth * 2f, TypedValue.COMPLEX_UNIT_DIP);

            // Short weekday, for example "MON", drawn at 30% of the oval width.
            String weekday = WidgetUtils.formatNow(new SimpleDateFormat("EEE", Locale.getDefault())).toUpperCase();
            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, weekday, ovalWidth * 0.30f, 0x40, 17, false);
            views.setImageViewBitmap(R.id.day, dayBitmap);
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
        if (ovalReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(ovalReceiver);
                ovalReceiver = null;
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
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderOval.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, CalenderOval.class, ThemeCheckerService.class);
        // A restarted process starts with a null field and onEnabled does not run again.
        if (ovalReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
