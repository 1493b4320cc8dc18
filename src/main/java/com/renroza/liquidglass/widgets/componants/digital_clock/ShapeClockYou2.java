/*
 * Draws a square digital clock widget with the hour and minute as two separate bitmaps, pushed
 * apart vertically by margins, over a blurred wallpaper background. One static receiver for time
 * broadcasts is registered on the application context in onEnabled or onUpdate and released in
 * onDisabled. onReceive, onUpdate and resize events all call updateWidget, which builds
 * RemoteViews and sends them through WidgetCaptureUpdates. refreshWidgets either posts a capture
 * task to a new HandlerThread when a capture rectangle is saved, or shows a hint layout. A boolean
 * preference picks the clock layout or a licensing layout.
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

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask8;

public class ShapeClockYou2 extends AppWidgetProvider {

    /**
     * Shared by all instances of this provider; it is null until registerTimeReceiver runs and
     * again after onDisabled unregisters it.
     */
    public static BatteryDateReceiver clockReceiver;

    /**
     * Uses the application context because a manifest receiver's context cannot register
     * receivers. The null check keeps repeated calls from registering twice.
     */
    public static void registerTimeReceiver(Context context) {
        if (clockReceiver == null) {
            clockReceiver = new BatteryDateReceiver(16);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);

            // The flagged overload exists only from API 33. System time broadcasts still reach a
            // receiver marked not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(clockReceiver,
                        filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, filter);
            }
        }
    }

    /**
     * Redraws every instance, picking a background capture task or a hint layout for each one
     * based on its saved capture rectangle.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(widgetManager, context, ShapeClockYou2.class);
        // A null id array ends the refresh early with nothing drawn.
        if (widgetIds == null)
            return;

        for (int widgetId : widgetIds) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            int HEIGHT_THRESHOLD = sp.getInt("widget_min_height_threshold", 145);
            int MAX_WIDTH_FOR_SCALING = sp.getInt("widget_max_width_for_scaling", 200);
            Bundle options = widgetManager.getAppWidgetOptions(widgetId);
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            int smallestSize;
            // Height below the threshold caps the square at MAX_WIDTH_FOR_SCALING. With the
            // defaults, 300x100 gives 200, and 180x220 gives 180.
            if (height < HEIGHT_THRESHOLD) {
                smallestSize = Math.min(width, MAX_WIDTH_FOR_SCALING);
            } else {
                smallestSize = Math.min(width, height);
            }

            int cx = WidgetConfigureActivity.getSavedX(widgetId, context);
            int cy = WidgetConfigureActivity.getSavedY(widgetId, context);
            float cw = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float ch = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();

            // A capture counts only with non-negative coordinates and positive sizes. Note that
            // this task takes widgetId before smallestSize, the reverse of the hint task's order.
            if (cx >= 0 && cy >= 0 && !(cw <= 0) && !(ch <= 0)) {
                HandlerThread t = new HandlerThread(
                        StringFormatter.concat("ShapeClock2HintBlur-", widgetId));
                t.start();
                new Handler(t.getLooper()).post(new WidgetUpdateTask8(
                        appCtx, cx, cy, (int) cw, (int) ch, widgetId, smallestSize, t, 23));
            } else {
                // Hint state: both time images are hidden and the hint text is shown. The tap
                // still opens the configuration screen.
                RemoteViews rv = new RemoteViews(appCtx.getPackageName(),
                        R.layout.shape_clock_you2_r);
                rv.setViewVisibility(R.id.imageHour, View.GONE);
                rv.setViewVisibility(R.id.imageMinute_t, View.GONE);
                rv.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                rv.setOnClickPendingIntent(R.id.digi_oval,
                        createTapIntent(widgetId, appCtx));
                WidgetCaptureUpdates.update(widgetManager, widgetId, rv);
            }
        }
    }

    /**
     * Builds the tap action that opens WidgetConfigureActivity for reconfiguration, passing the
     * system clock intent as the single-tap action. FLAG_UPDATE_CURRENT refreshes the extras of
     * any existing matching PendingIntent.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent nativeClockIntent = ClockIntentHelper.getClockIntent(context);


                Intent activityIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                        WidgetConfigureActivity.class,
                        "appWidgetId");
                activityIntent.putExtra("reconfigure", true);
                activityIntent.putExtra("single_tap_action",
                        nativeClockIntent);
                activityIntent.putExtra("action_label",
                        "Open Clock");
                activityIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                return WidgetTapIntents.getActivity(
                        context,
                        appWidgetId,
                        activityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

    }

    @Override
    public final void onEnabled(Context context) {
        // Runs when the first instance is placed, so time broadcasts drive redraws from then on.
        super.onEnabled(context);
        registerTimeReceiver(context);

    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget saved data for the removed ids is handed to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver not registered
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws with the new size first, then schedules the configuration activity's resize
        // handling.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The super call dispatches the standard widget broadcasts to the other callbacks before
        // the time actions are checked.
        super.onReceive(context, intent);

        if (Intent.ACTION_TIME_CHANGED
                .equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_TICK.equals(intent.getAction())
                ) {

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(widgetManager, context,
                    ShapeClockYou2.class);

            for (int widgetId : widgetIds) {
                Bundle options = widgetManager.getAppWidgetOptions(widgetId);
                updateWidget(context, widgetManager, widgetId, options);
            }

        }

    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs",
                Context.MODE_PRIVATE);
        // Static fields reset when the process restarts, so every update makes sure the theme
        // service runs and the receiver is registered.
        ServiceHelper.startServiceIfNotStarted(context, ShapeClockYou2.class,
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
     * Builds one widget's RemoteViews. It picks the layout by the preference flag, applies the
     * blur, tint and visibility overlay, then sizes the square, draws the hour and minute bitmaps
     * and sets the tap action when options are present. The views are always pushed at the end.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle options) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int HEIGHT_THRESHOLD = sp.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING = sp.getInt("widget_max_width_for_scaling", 200);
        RemoteViews rv;
        boolean isShapeClockYou2Visible = sp.getBoolean("ShapeClockYou2", false);

        // The flag defaults to false, which shows the licensing layout. The sizing block below
        // still runs against whichever layout was chosen.
        if (!isShapeClockYou2Visible) {
            rv = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            rv = new RemoteViews(context.getPackageName(),
                    R.layout.shape_clock_you2_r);

            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The copy makes the bitmap mutable, which Canvas requires, and leaves the
                    // loaded bitmap untouched.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP limits the colour wash to pixels the wallpaper already covers, so
                    // transparent areas stay clear.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                rv.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tint = config.getTintColor();
                // Zero means no tint, so fully transparent black cannot be used as a tint.
                if (tint != 0) {
                    rv.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
            boolean improveVisibility = sp.getBoolean("improve_visibility", false);
            // The improve_visibility preference shows or hides an extra overlay view behind the
            // digits.
            if (improveVisibility) {
                rv.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.background_image_improve, View.GONE);
            }

            rv.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            rv.setViewVisibility(R.id.imageHour, View.VISIBLE);
            // The helper makes the minute image visible and returns the theme tint, which both
            // digit images then share.
            int tint = WidgetHelper.setVisibilityAndGetTintColor(context, rv, R.id.imageMinute_t, View.VISIBLE);
            rv.setInt(R.id.imageHour, "setColorFilter", tint);
            rv.setInt(R.id.imageMinute_t, "setColorFilter", tint);

        }

        // Without options, no sizing, digits or tap action are set before the push.
        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            int smallestSize;
            if (height < HEIGHT_THRESHOLD) {
                smallestSize = Math.min(width, MAX_WIDTH_FOR_SCALING);
            } else {
                smallestSize = Math.min(width, height);
            }

            // Native clock tap intent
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
            // HH gives 00 to 23, and hh gives 01 to 12 with no AM/PM marker.
            if (sp.getBoolean("enable_24_hour_clock", false)) {
                hourFormat = "HH"; // 24-hour format
            } else {
                hourFormat = "hh"; // 12-hour format
            }

            String hour = WidgetUtils.formatNow(
                    new SimpleDateFormat(hourFormat, Locale.getDefault()));
            String minit = WidgetUtils.formatNow(
                    new SimpleDateFormat("mm", Locale.getDefault()));

            // Text size is 32% of the square, truncated to a whole number and never below 1. For
            // example, 200 gives 64, 151 gives 48, and 2 gives 0, which is raised to 1.
            float textSize = Math.max(1, (int) (smallestSize * 0.32f));
            // Hour and minute use identical size and style arguments so the two digit pairs match.
            Bitmap hBitmap = TextBitmapCreatorL.createTextBitmap(
                    context,
                    hour,
                    textSize,
                    70,
                    17,
                    false,
                    0.10f);

            Bitmap miniBitmap = TextBitmapCreatorL.createTextBitmap(
                    context,
                    minit,
                    textSize,
                    70,
                    17,
                    false,
                    0.10f);

            rv.setViewLayoutHeight(R.id.digi_oval, smallestSize,
                    TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.digi_oval, smallestSize,
                    TypedValue.COMPLEX_UNIT_DIP);
            // This value sets vertical margins, 40% of the square, or 80 dp at 200. The bottom
            // margin lifts the hour image and the top margin lowers the minute image, which
            // separates the two rows.
            int left = (int) (smallestSize * 0.40f);

            rv.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, left, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP, left, TypedValue.COMPLEX_UNIT_DIP);
            rv.setImageViewBitmap(R.id.imageHour, hBitmap);
            rv.setImageViewBitmap(R.id.imageMinute_t, miniBitmap);

        }

        // Sends the result on every path, including the licensing layout and the case with null
        // options.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);

    }

}
