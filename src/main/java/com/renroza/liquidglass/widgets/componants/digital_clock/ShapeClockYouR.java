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
import android.graphics.Color;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorTD;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask6;

/**
 * App widget provider for a square clock: a large hour/minute bitmap above a "DAY, DD MMM" line,
 * drawn over the blurred wallpaper. All instances share one runtime time receiver and are redrawn
 * together on each time broadcast.
 */
public class ShapeClockYouR extends AppWidgetProvider {

    /**
     * Static, so there is one receiver per process for every instance of this widget. It is null
     * again in a fresh process, which is why onUpdate re-checks it.
     */
    public static BatteryDateReceiver clockReceiver;

    /**
     * Registers on the application context so the receiver outlives this provider call.
     * ACTION_TIME_TICK is only delivered to receivers registered at runtime, so the minute refresh
     * depends on this. Calling it twice is a no-op while the field is set.
     */
    public static void registerTimeReceiver(Context context) {
        if (clockReceiver == null) {
            clockReceiver = new BatteryDateReceiver(28);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);

            // The overload that takes the RECEIVER_NOT_EXPORTED flag exists only from API 33;
            // older releases use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(clockReceiver,
                        filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, filter);
            }
        }
    }

    /**
     * Redraws every instance through the capture path when a capture region is saved, otherwise
     * through the hint layout. The sizing prefs are read per widget, with defaults of 145 and 200.
     */
    public static void refreshAllWidgets(Context context) {
        android.appwidget.AppWidgetManager widgetManager = android.appwidget.AppWidgetManager
                .getInstance(context);

        int[] widgetIds = WidgetUtils.getWidgetIds(widgetManager, context, ShapeClockYouR.class);

        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                int HEIGHT_THRESHOLD = sp.getInt("widget_min_height_threshold", 145);
                int MAX_WIDTH_FOR_SCALING = sp.getInt("widget_max_width_for_scaling", 200);
                Bundle options = widgetManager.getAppWidgetOptions(widgetId);
                int width = WidgetSize.width(options);
                int height = WidgetSize.height(options);
                int smallestSize;
                // Short widgets take their width capped at the scaling limit; taller ones take the
                // smaller side. With the defaults, 250x120 gives 200 and 180x300 gives 180.
                if (height < HEIGHT_THRESHOLD) {
                    smallestSize = Math.min(width, MAX_WIDTH_FOR_SCALING);
                } else {
                    smallestSize = Math.min(width, height);
                }

                // Capture check
                int cx = WidgetConfigureActivity.getSavedX(widgetId, context);
                int cy = WidgetConfigureActivity.getSavedY(widgetId, context);
                float cw = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float ch = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appCtx = context.getApplicationContext();

                // A saved region counts only with non-negative X/Y and positive width/height.
                // Written as !(cw <= 0), so a NaN width or height still passes; rewriting it as cw
                // > 0 would reject NaN.
                if (cx >= 0 && cy >= 0 && !(cw <= 0) && !(ch <= 0)) {
                    // Each widget gets its own named background thread so the blur work stays off
                    // the calling thread. The thread itself is handed to the task along with its
                    // looper.
                    HandlerThread t = new HandlerThread(
                            StringFormatter.concat("ShapeClockRHintBlur-", widgetId));
                    t.start();
                    new Handler(t.getLooper()).post(new WidgetHintTask6(
                            appCtx, cx, cy, (int) cw, (int) ch, smallestSize, widgetId, t, 22));
                } else {
                    // No saved region: the time and date views are hidden and only the hint text
                    // shows. Tapping opens the configure screen in square mode so a region can be
                    // picked.
                    RemoteViews rv = new RemoteViews(appCtx.getPackageName(),
                            R.layout.shape_clock_you_r);
                    rv.setViewVisibility(R.id.current_time, View.GONE);
                    rv.setViewVisibility(R.id.date_bg, View.GONE);
                    rv.setViewVisibility(R.id.date, View.GONE);
                    rv.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    // The date background stays sized to the computed square even while hidden,
                    // keeping the layout the same size as the normal view.
                    rv.setViewLayoutWidth(R.id.date_bg, (float) smallestSize,
                            TypedValue.COMPLEX_UNIT_DIP);
                    rv.setViewLayoutHeight(R.id.date_bg, (float) smallestSize,
                            TypedValue.COMPLEX_UNIT_DIP);

                    rv.setOnClickPendingIntent(R.id.digi_oval,
                            createSquareTapIntent(widgetId, appCtx, smallestSize));

                    WidgetCaptureUpdates.update(widgetManager, widgetId, rv);
                }
            }
        }
    }

    static {
        Color.parseColor("#f5ca00");
    }

    /**
     * Builds the tap intent used while the hint is shown. It opens the configure activity for
     * reconfiguration in square mode with the size in dp. The system clock intent travels as an
     * extra for the activity's single-tap action.
     */
    public static PendingIntent createSquareTapIntent(int appWidgetId, Context context, int sizeDp) {
        Intent nativeClockIntent = ClockIntentHelper.getClockIntent(context);

        Intent activityIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class,
                "appWidgetId");
        activityIntent.putExtra("reconfigure", true);
        activityIntent.putExtra("square_mode", true);
        activityIntent.putExtra("square_size_dp", sizeDp);
        activityIntent.putExtra("single_tap_action", nativeClockIntent);
        activityIntent.putExtra("action_label", "Open Clock");
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a new
        // size reaches the activity. API 31+ requires an explicit mutability flag; MUTABLE is
        // chosen here.
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);

    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance is removed. The field is cleared only after a successful
        // unregister. The exception is swallowed because the receiver may never have been
        // registered in this process.
        super.onDisabled(context);
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver might not be registered
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws with the new options bundle first, then schedules the resize handling for this
        // widget id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions to onUpdate and the other callbacks. Any of
        // the four time broadcasts then redraws every instance with its current options.
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED
                .equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            android.appwidget.AppWidgetManager widgetManager = android.appwidget.AppWidgetManager
                    .getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(widgetManager, context,
                    ShapeClockYouR.class);

            for (int widgetId : widgetIds) {
                Bundle options = widgetManager.getAppWidgetOptions(widgetId);
                updateWidget(context, widgetManager, widgetId, options);
            }
        }

    }

    @Override
    public final void onUpdate(Context context,
            android.appwidget.AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker service if needed. The receiver is re-registered here because
        // the static field is lost when the process restarts.
        ServiceHelper.startServiceIfNotStarted(context, ShapeClockYouR.class,
                ThemeCheckerService.class);
        if (clockReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds and pushes the full view for one widget. Without the "ShapeClockYouR" pref, the
     * alternate layout is shown and its tap opens the license recovery intent.
     */
    public static void updateWidget(Context context,
            android.appwidget.AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle options) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int HEIGHT_THRESHOLD = sp.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING = sp.getInt("widget_max_width_for_scaling", 200);
        RemoteViews rv;
        boolean isShapeClockYouVisible = sp.getBoolean("ShapeClockYouR", false);

        if (!isShapeClockYouVisible) {
            rv = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            rv = new RemoteViews(context.getPackageName(),
                    R.layout.shape_clock_you_r);

            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(
                    context, appWidgetId);
            // Without a cached blur bitmap, no background image is set and the layout keeps its
            // own background.
            if (blurredBitmap != null) {

                BlurConfig config = BlurConfig.load(context);
                int backgroundTintColor = config.getDarkLightColor();
                if (backgroundTintColor != 0) {
                    // A mutable copy is needed because Canvas needs a mutable bitmap. Drawing into
                    // the copy also leaves the loaded bitmap untouched.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint colorOverlayPaint = WidgetHelpers.createColorPaint(backgroundTintColor);
                    // SRC_ATOP paints the color only over non-transparent pixels, so the bitmap's
                    // alpha shape is kept. A color of 0 means no overlay.
                    colorOverlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(colorOverlayPaint);
                }

                rv.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tint = config.getTintColor();
                // 0 means no tint, leaving any earlier color filter unchanged.
                if (tint != 0) {
                    rv.setInt(R.id.background_image, "setColorFilter", tint);
                }

            }

            rv.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            rv.setViewVisibility(R.id.current_time, View.VISIBLE);
            rv.setViewVisibility(R.id.date_bg, View.VISIBLE);
            // The helper makes the date visible and returns the tint color, which is then applied
            // to the time and date background as well.
            int tint = WidgetHelper.setVisibilityAndGetTintColor(context, rv, R.id.date,
                    View.VISIBLE);
            rv.setInt(R.id.current_time, "setColorFilter", tint);
            rv.setInt(R.id.date_bg, "setColorFilter", tint);

        }

        // With null options, no sizing, tap action or time bitmaps are set; only the layout and
        // background are pushed.
        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            int smallestSize;
            if (height < HEIGHT_THRESHOLD) {
                smallestSize = Math.min(width, MAX_WIDTH_FOR_SCALING);
            } else {
                smallestSize = Math.min(width, height);
            }

            // Normal mode - normal tap action
            Intent nativeClockIntent = ClockIntentHelper.getClockIntent(context);
            Intent clockIntent = WidgetUtils.createWidgetIntent(
                    appWidgetId, context,
                    WidgetConfigureActivity.class,
                    "appWidgetId");
            clockIntent.putExtra("reconfigure", true);
            clockIntent.putExtra("single_tap_action",
                    nativeClockIntent);
            clockIntent.putExtra("action_label", "Open Clock");
            clockIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    clockIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            rv.setOnClickPendingIntent(R.id.digi_oval, pendingIntent);

            // Check if 24-hour clock is enabled in settings
            String hourFormat;
            // "hh" gives 12-hour digits with no AM/PM marker; "HH" gives 00–23.
            if (sp.getBoolean("enable_24_hour_clock", false)) {
                hourFormat = "HH"; // 24-hour format
            } else {
                hourFormat = "hh"; // 12-hour format
            }

            String hour = WidgetUtils.formatNow(
                    new SimpleDateFormat(hourFormat, Locale.getDefault()));
            String minit = WidgetUtils.formatNow(
                    new SimpleDateFormat("mm", Locale.getDefault()));
            String date = WidgetUtils.formatNow(
                    new SimpleDateFormat("dd MMM", Locale.getDefault()));
            String day = WidgetUtils.formatNow(
                    new SimpleDateFormat("EEE", Locale.getDefault()));

            // Day and date in the default locale, upper-cased, e.g. "MON, 05 JAN".
            String fullDate = day.toUpperCase() + ", " + date.toUpperCase();

            // Text size scales with the square: at 200 dp the date text is 14.
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    fullDate,
                    smallestSize * 0.07f,
                    64,
                    16,
                    false);

            // Hour and minute are drawn as one split bitmap at 0.45 of the square, 90 at 200 dp.
            Bitmap clockBitmap = TextBitmapCreatorTD.createSplitTextBitmap(
                    context,
                    hour,
                    minit,
                    smallestSize * 0.45f,
                    26,
                    26,
                    16,
                    22,
                    false,
                    false);

            rv.setViewLayoutHeight(R.id.digi_oval, smallestSize,
                    TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.digi_oval, smallestSize,
                    TypedValue.COMPLEX_UNIT_DIP);

            // Pushes the date below the clock: 74 dp at a 200 dp square.
            float top = smallestSize * 0.37f;
            rv.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, top, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutHeight(R.id.date_bg, smallestSize,
                    TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.date_bg, smallestSize,
                    TypedValue.COMPLEX_UNIT_DIP);

            rv.setImageViewBitmap(R.id.current_time, clockBitmap);
            rv.setImageViewBitmap(R.id.date, dateBitmap);

        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);

    }
}
