/*
 * Renders a square digital clock widget whose hour and minute digits are drawn as bitmaps over a
 * wallpaper-blur background, sized from the host's reported widget bounds. updateWidget is the one
 * rendering path: onUpdate, the time broadcasts in onReceive and onAppWidgetOptionsChanged each
 * pass it a widget id plus an options bundle, and it pushes the finished RemoteViews through
 * WidgetCaptureUpdates. The static timeReceiver is registered on the application context from
 * onEnabled or onUpdate and unregistered in onDisabled. refreshAllWidgets is a separate path that
 * either posts a WidgetHintTask4 on a new thread or shows a hint text when no oval geometry has
 * been saved.
 */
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
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;

/**
 * The host creates a new AppWidgetProvider instance for each broadcast, so state that must last
 * between callbacks lives in static fields.
 */
public class ShapeClockYou6 extends AppWidgetProvider {
    /**
     * Static so it outlives the short-lived provider instances; null means this class holds no
     * registered receiver in the current process, and a restarted process begins at null again,
     * which is why onUpdate checks it.
     */
    public static BatteryDateReceiver timeReceiver = null;

    /**
     * Builds the tap action for the clock oval: a PendingIntent that opens WidgetConfigureActivity
     * for this widget in reconfigure mode, carrying the system clock intent as the single-tap
     * action plus its label. FLAG_UPDATE_CURRENT makes a repeat call refresh the extras of a
     * matching earlier PendingIntent instead of keeping stale ones; updateWidget builds the same
     * intent inline.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent targetIntent = ClockIntentHelper.getClockIntent(context);
        Intent baseIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class, "appWidgetId");
        baseIntent.putExtra("reconfigure", true);
        baseIntent.putExtra("single_tap_action", targetIntent);
        baseIntent.putExtra("action_label", "Open Clock");
        // NEW_TASK is required because the activity is started from outside any activity;
        // CLEAR_TOP clears activities above an existing instance of the configure activity in its
        // task.
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Creates and registers the shared receiver for minute ticks and for time, date and time zone
     * changes. It does nothing while timeReceiver is set, so calls from both onEnabled and
     * onUpdate register at most one receiver.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new BatteryDateReceiver(24);

            IntentFilter timeFilter = WidgetUtils.createActionFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // From API 33 the export flag is passed, and RECEIVER_NOT_EXPORTED stops other apps
            // from sending to the receiver while system time broadcasts still arrive. Older
            // versions use the two-argument overload. Registering on the application context lets
            // the receiver outlive the context of this broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter);
            }
        }
    }

    /**
     * Redraws every placed instance of this provider without calling updateWidget. For each id it
     * computes the square size, then branches on the oval geometry saved by
     * WidgetConfigureActivity. A null id array is skipped.
     */
    public static void refreshAllWidgets(Context context) {
        int[] allWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, ShapeClockYou6.class);
        if (allWidgetIds != null) {
            for (int widgetId : allWidgetIds) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The defaults 145 and 200 apply when these keys are unset.
                int heightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
                int maxWidthLimit = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);
                int widgetWidth = WidgetSize.width(widgetOptions);
                int widgetHeight = WidgetSize.height(widgetOptions);

                // Short widgets are capped by the width limit; taller ones fit the smaller side.
                // Example: width 250 with height 120 (below 145) gives min(250, 200) = 200; width
                // 250 with height 180 gives min(250, 180) = 180.
                int widgetSize;
                if (widgetHeight < heightThreshold) {
                    widgetSize = Math.min(widgetWidth, maxWidthLimit);
                } else {
                    widgetSize = Math.min(widgetWidth, widgetHeight);
                }

                int ovalX = WidgetConfigureActivity.getSavedX(widgetId, context);
                int ovalY = WidgetConfigureActivity.getSavedY(widgetId, context);
                float ovalWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float ovalHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();
                // Only a geometry with non-negative x and y and positive width and height goes to
                // the background task. A zero or negative value takes the hint layout. The float
                // sizes are truncated to int, so 120.9 becomes 120.
                if (ovalX >= 0 && ovalY >= 0 && !(ovalWidth <= 0) && !(ovalHeight <= 0)) {
                    // A new HandlerThread named after the widget id is started for each widget and
                    // passed to the task with the geometry and size, so this work runs off the
                    // calling thread.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("ShapeClock6HintBlur-", widgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new WidgetHintTask4(appContext, ovalX, ovalY, (int) ovalWidth, (int) ovalHeight, widgetId, widgetSize, thread, 1));
                } else {
                    // Without usable geometry both digit images are hidden and the hint text is
                    // shown, and tapping the oval still opens the configure flow through
                    // createTapIntent.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.shape_clock_you6_r);
                    views.setViewVisibility(R.id.imageHour, android.view.View.GONE);
                    views.setViewVisibility(R.id.imageMinute_t, android.view.View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.digi_oval, createTapIntent(widgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
                }
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * Starts ThemeCheckerService through ServiceHelper when it isn't already running, re-registers
     * the receiver if this process began with timeReceiver null, then renders each requested id
     * with its current options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        ServiceHelper.startServiceIfNotStarted(context, ShapeClockYou6.class, com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);
        if (timeReceiver == null) registerTimeReceiver(context);

        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
        }
    }

    /**
     * The base class first dispatches the standard widget actions. Then, on any of the four time
     * actions, every placed instance of this provider is redrawn, which keeps the digits current
     * each minute.
     */
    @Override
    public final void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);

        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou6.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, widgetOptions);
            }
        }
    }

    /**
     * Builds and pushes the whole RemoteViews for one widget. A boolean preference keyed by this
     * class name chooses between the material_you_for_2 layout, whose tap goes to
     * LicenseGate.recoveryIntent, and the clock layout with blurred background, optional overlay
     * and tint, and digit color. The tap action, digit bitmaps and sizes are set only when
     * newOptions is non-null. With null options the rest is still pushed.
     */
    public static void updateWidget(
            Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int heightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthLimit = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!sharedPrefs.getBoolean("ShapeClockYou6", false)) {
            // Show unlicensed layout
            views = new RemoteViews(context.getPackageName(), com.renroza.liquidglass.widgets.R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    com.renroza.liquidglass.widgets.R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            // Show full widget layout
            views = new RemoteViews(context.getPackageName(), com.renroza.liquidglass.widgets.R.layout.shape_clock_you6_r);
            // When no blur bitmap exists for this widget, the background image keeps its layout
            // default and no tint is applied.
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                // A dark/light color of 0 means no overlay. Otherwise the bitmap is copied as
                // mutable, because a Canvas can only draw into a mutable bitmap, and the copy
                // leaves the loaded bitmap unchanged. SRC_ATOP paints the color only over existing
                // pixels, so transparent areas stay clear.
                if (darkLightColor != 0) {
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(com.renroza.liquidglass.widgets.R.id.background_image, bitmap);
                // A tint of 0 leaves the image without a color filter. Any other value is applied
                // through the ImageView's setColorFilter.
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    views.setInt(com.renroza.liquidglass.widgets.R.id.background_image, "setColorFilter", tintColor);
                }
                 }
            boolean showVisibilityImage = sharedPrefs.getBoolean("improve_visibility", false);
            if (showVisibilityImage) {
                views.setViewVisibility(com.renroza.liquidglass.widgets.R.id.background_image_improve, android.view.View.VISIBLE);
            } else {
                views.setViewVisibility(com.renroza.liquidglass.widgets.R.id.background_image_improve, android.view.View.GONE);
            }
            // Hides the hint text that the refreshAllWidgets fallback may have shown and shows
            // both digit images. The color returned by WidgetHelper is applied to both images so
            // the hour and the minute match.
            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.GONE);
            views.setViewVisibility(R.id.imageHour, android.view.View.VISIBLE);
            int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.imageMinute_t, android.view.View.VISIBLE);
            views.setInt(R.id.imageHour, "setColorFilter", tintColor);
            views.setInt(R.id.imageMinute_t, "setColorFilter", tintColor);
        }
        if (newOptions != null) {
            int widgetWidth = WidgetSize.width(newOptions);
            int widgetHeight = WidgetSize.height(newOptions);

            // Same sizing rule as refreshAllWidgets, here driven by the options passed in, such as
            // the new bounds from onAppWidgetOptionsChanged.
            int widgetSize;
            if (widgetHeight < heightThreshold) {
                widgetSize = Math.min(widgetWidth, maxWidthLimit);
            } else {
                widgetSize = Math.min(widgetWidth, widgetHeight);
            }

            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent baseIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            baseIntent.putExtra("reconfigure", true);
            baseIntent.putExtra("single_tap_action", clockIntent);
            baseIntent.putExtra("action_label", "Open Clock");
            baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.digi_oval, pendingIntent);

            // "hh" gives 12-hour values 01 to 12 and "HH" gives 00 to 23. At 14:05 the hour is
            // "02" or "14" and the minute is "05".
            boolean is24HourFormat = sharedPrefs.getBoolean("enable_24_hour_clock", false);
            String hoursFormat = is24HourFormat ? "HH" : "hh";
            float marginPercent = 0.03f;
            String hour = WidgetUtils.formatDate(new SimpleDateFormat(hoursFormat, Locale.getDefault()));
            String minute = WidgetUtils.formatDate(new SimpleDateFormat("mm", Locale.getDefault()));
            // Digit size scales with the square side, so a size of 200 gives 200 × 0.336 = 67.2.
            float digitFontSize = widgetSize * 0.336f;
            float scaleFactor = 0.055f;
            Bitmap hourBmpWithOutPadding = TextBitmapWithOutPadding.createTextBitmap(context, hour, digitFontSize, 75, 17,
                    false, scaleFactor);
            Bitmap minuteBmpWithOutPadding = TextBitmapWithOutPadding.createTextBitmap(context, minute, digitFontSize, 75, 35, false,
                    scaleFactor);

            // The oval is set to a size-by-size square in dp. The margins also scale with size and
            // truncate: for 200 the hour gets a 71 dp bottom margin, the minute an 82 dp top
            // margin, and both a 6 dp start margin.
            views.setViewLayoutHeight(R.id.digi_oval, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.digi_oval, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, (int) (widgetSize * 0.355f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_START, (int) (widgetSize * marginPercent), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP, (int) (widgetSize * 0.41f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_START, (int) (widgetSize * marginPercent), TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.imageHour, hourBmpWithOutPadding);
            views.setImageViewBitmap(R.id.imageMinute_t, minuteBmpWithOutPadding);
        }
        // Every path through this method ends here, so each call pushes exactly one RemoteViews
        // for this id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Redraws at once with the new bounds, then asks WidgetConfigureActivity to schedule its
     * resize handling for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * After the base call, cleanup of per-widget data for the deleted ids is handed to
     * WidgetCleanup.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the last instance is removed. It unregisters the shared receiver and clears the
     * field so a later onEnabled registers a new one. If the application context doesn't hold the
     * receiver, unregisterReceiver throws IllegalArgumentException, which is swallowed and leaves
     * timeReceiver set.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
