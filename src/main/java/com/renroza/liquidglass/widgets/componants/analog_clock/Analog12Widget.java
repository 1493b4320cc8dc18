/*
 * Draws a home-screen analog clock widget over a blurred wallpaper bitmap, with the current time
 * also drawn as a text bitmap. The launcher callbacks onUpdate and onAppWidgetOptionsChanged both
 * lead to updateWidget, which builds one RemoteViews per widget id and pushes it through
 * WidgetCaptureUpdates. One static time-tick receiver is registered on the application context
 * from onEnabled or onUpdate and removed in onDisabled. updateAllWidgets rebuilds every placed
 * instance from its saved on-screen geometry. It either hands the work to a background thread or
 * shows a hint placeholder whose tap intent comes from createTapIntent.
 */
package com.renroza.liquidglass.widgets.componants.analog_clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.ClockTickReceiver;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask6;

public class Analog12Widget extends AppWidgetProvider {

    /**
     * Shared by every instance of this provider in the process. Null means no receiver is
     * registered, and registerTimeReceiver and onUpdate test for that to avoid registering twice.
     * Being static, it starts out null again when the process is recreated, so onUpdate registers
     * anew.
     */
    public static ClockTickReceiver clockReceiver;

    /**
     * A resize changes the board size, the tap intent's square_size_dp and the time text size, so
     * the whole view is rebuilt from the new options before WidgetConfigureActivity.scheduleResize
     * is called.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle options) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
        updateWidget(context, appWidgetManager, appWidgetId, options);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes the full view for one widget id. A boolean preference named after this
     * class chooses between the locked layout, whose tap opens LicenseGate's recovery intent, and
     * the clock layout. Both paths end at the single WidgetCaptureUpdates.update call at the
     * bottom. When options is null, the clock is still tinted, but sizing, the configure tap
     * intent and the time bitmap are skipped.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle options) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Read threshold values from preferences
        int minHeightThreshold = sharedPref.getInt("widget_min_height_threshold", 145);
        // With the defaults, a widget under 145 dp tall counts as short, and a short widget's
        // board grows to at most 200 dp.
        int maxWidthForScaling = sharedPref.getInt("widget_max_width_for_scaling", 200);

        boolean unlicensed = !sharedPref.getBoolean("Analog12Widget", false);
        RemoteViews view;

        if (unlicensed) {
            view = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            view.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
        view = new RemoteViews(context.getPackageName(), R.layout.analog12_widget_you);
        ClockIntentHelper.setupClockIntent(context, view, R.id.ana_6);

        Bitmap baseLiquidBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (baseLiquidBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int darkLightColor = config.getDarkLightColor();
            if (darkLightColor != 0) {
                // A Canvas needs a mutable bitmap, so the blur is copied first. SRC_ATOP paints
                // the dark/light colour only where the blur already has pixels, so transparent
                // areas stay clear.
                baseLiquidBitmap = baseLiquidBitmap.copy(baseLiquidBitmap.getConfig(), true);
                Canvas canvas = new Canvas(baseLiquidBitmap);
                Paint paint = WidgetHelpers.colorPaint(darkLightColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            view.setImageViewBitmap(R.id.background_image, baseLiquidBitmap);
            // Zero means no wallpaper tint. Any other value is applied as an ImageView colour
            // filter instead of being drawn into the bitmap.
            int tintWallpaperColor = config.getTintColor();
            if (tintWallpaperColor != 0) {
                view.setInt(R.id.background_image, "setColorFilter", tintWallpaperColor);
            }
        }

        // Blend the icon tint over white according to its alpha
        BlurConfig iconBlurConfig = BlurConfig.load(context);
        // The config is loaded again here because the load above runs only when a blur bitmap
        // exists.
        int iconTintColor = iconBlurConfig.getIconTintColor();
        int tintColor = 0xFFFFFFFF; // Default white color

        if (iconTintColor != 0) { // Icon tint is enabled
            // Each channel passes white's value with weight 1 − alpha, plus the tint's value
            // already scaled by alpha. For 0x80FF0000, alpha is 128/255 ≈ 0.502: red gets 255
            // weighted 0.498 plus 128.0, and green gets 255 weighted 0.498 plus 0. An opaque tint
            // gives white a weight of 0. The result's alpha is fixed at 255.
            float alpha = Color.alpha(iconTintColor) / 255f;
            int red = WidgetUtils.blendChannel(Color.red(0xFFFFFFFF), 1 - alpha, Color.red(iconTintColor) * alpha);
            int green = WidgetUtils.blendChannel(Color.green(0xFFFFFFFF), 1 - alpha, Color.green(iconTintColor) * alpha);
            int blue = WidgetUtils.blendChannel(Color.blue(0xFFFFFFFF), 1 - alpha, Color.blue(iconTintColor) * alpha);
            tintColor = Color.argb(Color.alpha(0xFFFFFFFF),
                    red,
                    green,
                    blue);
        }

        // Tint the clock's dial and hands
        ColorStateList hourColorStateList = WidgetUtils.applyTintList(tintColor, view, R.id.a_second, "setDialTintList", tintColor);
        // The list returned by the dial call is reused for the hour hand, and the list from the
        // minute-hand call is reused for the second hand, so every part is tinted from the same
        // tintColor.
        view.setColorStateList(R.id.a_second, "setHourHandTintList", hourColorStateList);
        ColorStateList minuteColorStateList = WidgetUtils.applyTintList(tintColor, view, R.id.a_second, "setMinuteHandTintList", tintColor);
        view.setColorStateList(R.id.a_second, "setSecondHandTintList", minuteColorStateList);

        // Undoes the placeholder state that updateAllWidgets may have left: the hint text is
        // hidden and the clock is shown again.
        view.setViewVisibility(R.id.mobile_data_hint_text,  View.GONE);
        view.setViewVisibility(R.id.a_second, View.VISIBLE);
        // Unlike the hands, the time image is filtered with the raw icon tint, alpha included, not
        // with the blended colour.
        view.setInt(R.id.current_time, "setColorFilter", iconTintColor);
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            // Short widgets are sized by their width, capped by the scaling limit
            int maxBoardSize = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);

            // Example: a 250×120 dp widget is short (120 < 145), so the board is min(250, 200) =
            // 200 dp. A 160×180 dp widget is not, so the board is min(160, 180) = 160 dp.
            float boardSize = maxBoardSize;
            view.setViewLayoutHeight(R.id.ana_6, boardSize, TypedValue.COMPLEX_UNIT_DIP);
            view.setViewLayoutWidth(R.id.ana_6, boardSize, TypedValue.COMPLEX_UNIT_DIP);
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            // Opens the configure screen as a reconfigure in square mode at the current board
            // size, carrying the clock intent and its label as the single-tap action.
            // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these new extras.
            Intent configIntent = WidgetUtils.intentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("square_mode", true);
            configIntent.putExtra("square_size_dp", maxBoardSize);
            configIntent.putExtra("single_tap_action", clockIntent);
            configIntent.putExtra("action_label", "Open Clock");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    configIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            view.setOnClickPendingIntent(R.id.ana_6, configPendingIntent);
            // No separator is used: 21:05 becomes "2105" in 24-hour mode and "0905" in 12-hour
            // mode. The image is fixed when it is drawn and changes only when this method runs
            // again.
            String timeFormat = sharedPref.getBoolean("enable_24_hour_clock", false) ? "HHmm" : "hhmm";
            SimpleDateFormat formatter = new SimpleDateFormat(timeFormat, Locale.getDefault());
            String date = WidgetUtils.formatCurrentTime(formatter);
            // The text size is 45% of the board, e.g. 90 for a 200 dp board.
            Bitmap bitmap = TextBitmapCreator.createTextBitmap(context, date, boardSize * 0.45f, 68, 36,  false);
            view.setImageViewBitmap(R.id.current_time, bitmap);

        }
        }

        // Runs for the locked layout too, and also when options is null.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, view);
    }

    /**
     * Builds the same configure intent that updateWidget attaches, from just an id and a board
     * size. updateAllWidgets uses it so a tap on the placeholder still opens configuration.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context, int maxBoardSize) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent configIntent = WidgetUtils.intentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("square_mode", true);
        configIntent.putExtra("square_size_dp", maxBoardSize);
        configIntent.putExtra("single_tap_action", clockIntent);
        configIntent.putExtra("action_label", "Open Clock");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    /**
     * Does nothing while the static field is set. Registration uses the application context
     * because the context given to a manifest receiver cannot register receivers. On API 33 and
     * later the not-exported flag blocks broadcasts from other apps, while the system's time
     * broadcasts still arrive.
     */
    public static void registerTimeReceiver(Context context) {
        if (clockReceiver == null) {
            clockReceiver = new ClockTickReceiver(10);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext()
                        .registerReceiver(clockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, filter);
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
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The field is cleared only after a successful call, and the exception is
        // swallowed so disabling never fails.
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled fires only when the first instance is added, which is why onUpdate also
        // registers the receiver.
        registerTimeReceiver(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, Analog12Widget.class, ThemeCheckerService.class);
        if (clockReceiver == null) {
            registerTimeReceiver(context);
        }
        // Each id is rebuilt with the manager's current options for it.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Rebuilds every placed instance from geometry saved by WidgetConfigureActivity. When a
     * position and size were saved, a new HandlerThread per widget runs WidgetHintTask6 with that
     * geometry, the board size, the id and the thread itself. Otherwise a placeholder shows the
     * hint text in place of the clock.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog12Widget.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                int minHeightThreshold = sharedPref.getInt("widget_min_height_threshold", 145);
                int maxWidthForScaling = sharedPref.getInt("widget_max_width_for_scaling", 200);
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                Bundle options = widgetManager.getAppWidgetOptions(appWidgetId);
                int minWidth = WidgetSize.width(options);
                int minHeight = WidgetSize.height(options);
                // Uses the same sizing rule as updateWidget, so the task and the placeholder get
                // the board size the live view would use.
                int maxBoardSize = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling)
                        : Math.min(minWidth, minHeight);
                int widgetX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int widgetY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widgetWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float widgetHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // A negative coordinate, or a saved width or height of zero or less, sends the
                // widget to the placeholder.
                if (widgetX >= 0 && widgetY >= 0 && !(widgetWidth <= 0) && !(widgetHeight <= 0)) {
                    HandlerThread backgroundThread =
                            new HandlerThread(StringFormatter.concat("AnalogHintBlur-", appWidgetId));
                    // A fresh thread is started for each qualifying widget on every call, and its
                    // looper backs the Handler that runs the task.
                    backgroundThread.start();
                    Handler backgroundHandler = new Handler(backgroundThread.getLooper());
                    backgroundHandler.post(new WidgetHintTask6(
                            appContext, widgetX, widgetY, (int)widgetWidth, (int)widgetHeight,
                            maxBoardSize, appWidgetId, backgroundThread, 0));
                } else {
                    // The placeholder is sized to the same square board. The next updateWidget run
                    // shows the clock and hides the hint again.
                    RemoteViews placeholder = new RemoteViews(appContext.getPackageName(), R.layout.analog12_widget_you);
                    placeholder.setViewVisibility(R.id.a_second, View.GONE);
                    placeholder.setViewVisibility(R.id.background_image_improve, View.GONE);
                    placeholder.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    placeholder.setViewLayoutWidth(R.id.ana_6, maxBoardSize,
                            TypedValue.COMPLEX_UNIT_DIP);
                    placeholder.setViewLayoutHeight(R.id.ana_6, maxBoardSize,
                            TypedValue.COMPLEX_UNIT_DIP);
                    PendingIntent configPendingIntent = createTapIntent(appWidgetId, appContext, maxBoardSize);
                    placeholder.setOnClickPendingIntent(R.id.ana_6, configPendingIntent);
                    WidgetCaptureUpdates.update(widgetManager, appWidgetId, placeholder);
                }
            }
        }
    }

}
