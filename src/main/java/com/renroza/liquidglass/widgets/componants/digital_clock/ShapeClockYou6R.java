/*
 * Renders a variant of the square digital clock widget in which the oval's height can follow a
 * responsive height stored per widget, and the digits scale to the smaller of that height and the
 * computed square size. As in ShapeClockYou6, updateWidget is the one rendering path, fed by
 * onUpdate, time broadcasts in onReceive and onAppWidgetOptionsChanged. It reads the raw minimum
 * width and height from the options bundle. The static timeReceiver is registered on the
 * application context and removed in onDisabled. refreshAllWidgets either posts a WidgetHintTask4
 * on a new thread or shows a hint text when no oval geometry is saved.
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
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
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
 * The host creates a new provider instance per broadcast, so anything kept between callbacks is
 * static.
 */
public class ShapeClockYou6R extends AppWidgetProvider {

    /**
     * Static so it survives across provider instances; null means this class has no registered
     * receiver in the current process, which onUpdate re-checks after a process restart.
     */
    public static BatteryDateReceiver timeReceiver = null;

    /**
     * Builds the oval's tap PendingIntent: WidgetConfigureActivity for this id in reconfigure
     * mode, with the system clock intent as the single-tap action and a label. FLAG_UPDATE_CURRENT
     * refreshes the extras of a matching earlier PendingIntent. updateWidget builds the same
     * intent inline.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent targetIntent = ClockIntentHelper.getClockIntent(context);
        Intent baseIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class, "appWidgetId");
        baseIntent.putExtra("reconfigure", true);
        baseIntent.putExtra("single_tap_action", targetIntent);
        baseIntent.putExtra("action_label", "Open Clock");
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Registers one receiver for minute ticks and for time, date and time zone changes. The null
     * check makes calls from both onEnabled and onUpdate register at most once while the field
     * stays set.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new BatteryDateReceiver(25);

            IntentFilter timeFilter = WidgetUtils.createActionFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // On API 33 and later RECEIVER_NOT_EXPORTED is passed, so other apps can't send to the
            // receiver while system time broadcasts still arrive. Using the application context
            // lets the registration outlive this broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, timeFilter);
            }
        }
    }

    /**
     * Redraws every placed instance of this class outside updateWidget, choosing per widget
     * between the background task and the hint layout. A null id array is skipped.
     */
    public static void refreshAllWidgets(Context context) {
        int[] allWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, ShapeClockYou6R.class);
        if (allWidgetIds != null) {
            for (int widgetId : allWidgetIds) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                int heightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
                int maxWidthLimit = sharedPrefs.getInt("widget_max_width_for_scaling", 200);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);

                // Reads the minimum width and height straight from the options bundle; a missing
                // key reads as 0.
                int widgetWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int widgetHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                // Example: width 250 and height 120 (below the default 145) give min(250, 200) =
                // 200; width 250 and height 180 give 180.
                int widgetSize = (widgetHeight < heightThreshold)
                        ? Math.min(widgetWidth, maxWidthLimit)
                        : Math.min(widgetWidth, widgetHeight);

                int ovalX = WidgetConfigureActivity.getSavedX(widgetId, context);
                int ovalY = WidgetConfigureActivity.getSavedY(widgetId, context);
                float ovalWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float ovalHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();
                // Requires x and y of at least 0 and a width and height above 0. The float sizes
                // are truncated when passed on, so 99.7 becomes 99.
                if (ovalX >= 0 && ovalY >= 0 && !(ovalWidth <= 0) && !(ovalHeight <= 0)) {
                    // Each widget gets its own started HandlerThread, named with its id, and the
                    // thread is handed to the task together with the geometry and size.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("ShapeClock6HintBlur-", widgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new WidgetHintTask4(appContext, ovalX, ovalY, (int) ovalWidth, (int) ovalHeight, widgetId, widgetSize, thread, 2));
                } else {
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
     * Starts ThemeCheckerService through ServiceHelper if it isn't running, restores the receiver
     * when timeReceiver is null, then renders each requested id with its current options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        ServiceHelper.startServiceIfNotStarted(context, ShapeClockYou6R.class, com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);
        if (timeReceiver == null) registerTimeReceiver(context);

        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
        }
    }

    /**
     * After the base class handles the standard widget actions, any of the four time actions
     * triggers a redraw of every placed instance of this class.
     */
    @Override
    public final void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou6R.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, widgetOptions);
            }
        }
    }

    /**
     * Builds and pushes the full RemoteViews for one widget. A boolean preference keyed by this
     * class name picks the material_you_for_2 layout, which taps through to
     * LicenseGate.recoveryIntent, or the clock layout with background, tint and digit color. Size,
     * tap action and digit bitmaps are applied only for non-null options; otherwise the rest is
     * still pushed.
     */
    public static void updateWidget(
            Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int heightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthLimit = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!sharedPrefs.getBoolean("ShapeClockYou6R", false)) {
            views = new RemoteViews(context.getPackageName(), com.renroza.liquidglass.widgets.R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    com.renroza.liquidglass.widgets.R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {

            views = new RemoteViews(context.getPackageName(), com.renroza.liquidglass.widgets.R.layout.shape_clock_you6_r);
            // A null blur bitmap leaves the background at its layout default and skips both the
            // overlay and the tint.
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                // Zero means no overlay. The bitmap is first copied as mutable because Canvas
                // needs a mutable bitmap, and the loaded one stays unchanged. SRC_ATOP tints only
                // pixels that already exist, so transparency is kept.
                if (darkLightColor != 0) {
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(com.renroza.liquidglass.widgets.R.id.background_image, bitmap);
                // A tint of 0 applies no color filter to the background image.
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
            // Hides any hint text left by the refreshAllWidgets fallback, shows both digits and
            // gives them the same color filter, the value returned by WidgetHelper.
            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.GONE);
            views.setViewVisibility(R.id.imageHour, android.view.View.VISIBLE);
            int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.imageMinute_t, android.view.View.VISIBLE);
            views.setInt(R.id.imageHour, "setColorFilter", tintColor);
            views.setInt(R.id.imageMinute_t, "setColorFilter", tintColor);
        }
        // Unlike ShapeClockYou6, only the oval's height is set here and its width is never set, so
        // the width stays as the layout defines it.
        if (newOptions != null) {
            int widgetWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int widgetHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int widgetSize;
            if (widgetHeight < heightThreshold) {
                widgetSize = Math.min(widgetWidth, maxWidthLimit);
            } else {
                widgetSize = Math.min(widgetWidth, widgetHeight);
            }
            // A positive responsive height fixes the oval's height in dp; 0 or less makes it match
            // its parent instead.
            int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, ShapeClockYou6R.class.getName());
            if (heightDp > 0) {
                views.setViewLayoutHeight(R.id.digi_oval, heightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.digi_oval, android.view.ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }
            // Use the responsive height when it is smaller than the computed size
            int minTextSize = (heightDp > 0 && heightDp < widgetSize) ? heightDp : widgetSize;
            // Tap action is rebuilt on each update with the same extras and flags as
            // createTapIntent, so tapping the oval reaches WidgetConfigureActivity in reconfigure
            // mode.
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent baseIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            baseIntent.putExtra("reconfigure", true);
            baseIntent.putExtra("single_tap_action", clockIntent);
            baseIntent.putExtra("action_label", "Open Clock");
            baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.digi_oval, pendingIntent);

            // "hh" yields 01 to 12 and "HH" 00 to 23. At 14:05 that gives "02" or "14" with minute
            // "05".
            boolean is24HourFormat = sharedPrefs.getBoolean("enable_24_hour_clock", false);
            String hoursFormat = is24HourFormat ? "HH" : "hh";
            float marginPercent = 0.03f;
            String hour = WidgetUtils.formatDate(new SimpleDateFormat(hoursFormat, Locale.getDefault()));
            String minute = WidgetUtils.formatDate(new SimpleDateFormat("mm", Locale.getDefault()));
            // Worked example: widget size 200 with a responsive height of 150 uses 150, giving
            // font 50.4. A height of 250 or 0 keeps 200, giving 67.2.
            float digitFontSize = minTextSize * 0.336f;
            float scaleFactor = 0.055f;
            Bitmap hourBmpWithOutPadding = TextBitmapWithOutPadding.createTextBitmap(context, hour, digitFontSize, 75, 17,
                    false, scaleFactor);
            Bitmap minuteBmpWithOutPadding = TextBitmapWithOutPadding.createTextBitmap(context, minute, digitFontSize, 75,
                    35, false, scaleFactor);

            // Margins scale with the same value and truncate: for 150 the hour bottom margin is 53
            // dp, the minute top margin 61 dp, and both start margins 4 dp.
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, (int) (minTextSize * 0.355f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_START, (int) (minTextSize * marginPercent), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP, (int) (minTextSize * 0.41f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_START, (int) (minTextSize * marginPercent), TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.imageHour, hourBmpWithOutPadding);
            views.setImageViewBitmap(R.id.imageMinute_t, minuteBmpWithOutPadding);
        }
        // Every path ends here, so each call pushes exactly one RemoteViews for this id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Redraws immediately with the new bounds, then has WidgetConfigureActivity schedule its
     * resize handling for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * After the base call, per-widget cleanup for the deleted ids is delegated to WidgetCleanup.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the last instance is removed. It unregisters the shared receiver and resets the
     * field so a later onEnabled registers again. If the receiver isn't registered with the
     * application context, the IllegalArgumentException is swallowed and timeReceiver keeps its
     * value.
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
