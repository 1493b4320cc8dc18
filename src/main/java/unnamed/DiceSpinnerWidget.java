/*
 * Runs a home-screen dice spinner. A tap broadcasts a spin action; onReceive marks a spin as
 * running and starts a Handler-driven animation; animateSpin then redraws every instance frame by
 * frame with an eased rotation until a fixed frame count, stores the resting angle and picks a
 * face from it. The running flag lives in a private preferences file, while the static
 * currentRotation and animationHandler hold the angle and the frame timer for the process.
 * updateWidget builds the full layout with size and click target, and every redraw reuses
 * createViews and applyArrowColor.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import java.util.Random;

public final class DiceSpinnerWidget extends AppWidgetProvider {

    private static final String KEY_IS_SPINNING = "isSpinning";
    private static final String SPIN_ACTION = "com.renroza.glass.widgetspro.componants.game.DICE_SPIN";
    public static final Random random = new Random();
    /**
     * Resting angle in degrees, so each spin starts where the last one stopped. It stays fixed
     * during a spin and is replaced only on the last frame, so every frame offsets from the same
     * base; being static, it returns to 0 when the process restarts.
     */
    public static float currentRotation = 0f;
    /**
     * Frame timer, created fresh for each spin; its queued frames are dropped when a new spin
     * starts or the widget is disabled.
     */
    public static Handler animationHandler;

    public static final int defaultIconColor = Color.parseColor("#000000");
    /**
     * Fallbacks used when the widget_icon_color and widget_bg_color preferences are unset.
     */
    public static final int defaultBackgroundColor = Color.parseColor("#f5ca00");

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DiceSpinnerWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Starts from a stopped state when the first instance is added, so a flag left set earlier
        // cannot block taps.
        StringFormatter.saveBoolean(context, "DiceSpinnerWidget", Context.MODE_PRIVATE,
                KEY_IS_SPINNING, false);
        currentRotation = 0f;
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Drops queued frames so no redraw runs after the last instance is removed; the whole
        // private file, spin flag included, is then cleared.
        if (animationHandler != null) {
            animationHandler.removeCallbacksAndMessages(null);
        }
        context.getSharedPreferences("DiceSpinnerWidget", Context.MODE_PRIVATE).edit().clear()
                .apply();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (SPIN_ACTION.equals(intent.getAction())) {
            SharedPreferences prefs = context.getSharedPreferences("DiceSpinnerWidget",
                    Context.MODE_PRIVATE);
            boolean isSpinning = prefs.getBoolean(KEY_IS_SPINNING, false);
            // Ignores taps while a spin is running in this process. The flag is cleared only on
            // the final animation step; a flag left from an earlier process has no handler behind it.
            if (isSpinning && animationHandler != null) return;
            // Set before any frame is posted, so a second tap during the animation is rejected by
            // the check above.
            StringFormatter.saveBoolean(context, "DiceSpinnerWidget", Context.MODE_PRIVATE,
                    KEY_IS_SPINNING, true);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getAppWidgetIds(
                    appWidgetManager, context, DiceSpinnerWidget.class);
            // All instances spin together: each is first shown at the current resting angle before
            // motion starts.
            for (int appWidgetId : ids) {
                RemoteViews views = createViews(context);
                views.setViewVisibility(R.id.dice_image, View.VISIBLE);
                views.setViewVisibility(R.id.dice_top_arrow, View.VISIBLE);
                views.setImageViewResource(R.id.dice_image, R.drawable.dice);
                views.setImageViewResource(R.id.dice_top_arrow, R.drawable.dice_top_arrow);
                applyArrowColor(context, views);
                views.setFloat(R.id.dice_image, "setRotation", currentRotation);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
            // Cancels frames left from an earlier spin so two animations never write to the
            // widgets at once.
            if (animationHandler != null) {
                animationHandler.removeCallbacksAndMessages(null);
            }
            // nextFloat is in [0,1), so spins falls in [4,8) and totalRotation in [1440,2880)
            // degrees; for example, 0.5 gives 6 spins and 2160 degrees.
            float spins = 4f + random.nextFloat() * 4f;
            float totalRotation = 360f * spins;
            // new Handler() binds to the looper of the calling thread, which for a broadcast
            // receiver is the main thread.
            animationHandler = new Handler();
            animateSpin(context, 0, totalRotation);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int thresholdHeight = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        String widgetClassName = DiceSpinnerWidget.class.getSimpleName();
        // The flag keyed by this class's simple name picks the layout: when false, a placeholder
        // whose unlicensed area opens LicenseGate's recovery intent; when true, the dice layout
        // with the optional visibility backdrop.
        if (!prefs.getBoolean(widgetClassName, false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.dice_spinner_widget);
            if (prefs.getBoolean("improve_visibility", false)) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }
        float sideLength;
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets use the width capped by maxWidthScaling, others the smaller side. With
            // the defaults, 250 x 110 dp gives 200 and 180 x 300 gives 180.
            sideLength = minHeight < thresholdHeight ? Math.min(minWidth, maxWidthScaling)
                    : Math.min(minWidth, minHeight);
            views.setViewLayoutHeight(R.id.widget_container, sideLength, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, sideLength, TypedValue.COMPLEX_UNIT_DIP);
        }
        views.setImageViewResource(R.id.dice_image, R.drawable.dice);
        views.setImageViewResource(R.id.dice_top_arrow, R.drawable.dice_top_arrow);
        views.setViewVisibility(R.id.dice_image, View.VISIBLE);
        views.setViewVisibility(R.id.dice_top_arrow, View.VISIBLE);
        applyArrowColor(context, views);
        views.setFloat(R.id.dice_image, "setRotation", currentRotation);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all instances share one broadcast
        // PendingIntent.
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0,
                StringFormatter.createIntent(context, DiceSpinnerWidget.class, SPIN_ACTION),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_container, clickIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Makes the same layout choice as updateWidget but without size, backdrop or click setup. Of
     * the animation redraws, only the final step sets the spin click again.
     */
    public static RemoteViews createViews(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String widgetClassName = DiceSpinnerWidget.class.getSimpleName();
        if (!prefs.getBoolean(widgetClassName, false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        else return new RemoteViews(context.getPackageName(), R.layout.dice_spinner_widget);
    }

    /**
     * Tints only the arrow, forcing alpha to 255, so a translucent preference such as 0x80FF0000
     * becomes opaque 0xFFFF0000.
     */
    public static void applyArrowColor(Context context, RemoteViews views) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int iconColor = prefs.getInt("widget_icon_color", defaultIconColor);
        int backgroundColor = prefs.getInt("widget_bg_color", defaultBackgroundColor);
        boolean isBlackWhiteMode = prefs.getBoolean("black_white_mode", false);
        int customColor = prefs.getInt("black_white_mode_color", Color.BLACK);
        Log.d("DiceSpinnerWidget",
                "Original Colors - Icon: " + String.format("#%08X", iconColor) + ", Background: " + String.format(
                        "#%08X", backgroundColor) + ", BlackWhite Mode: " + isBlackWhiteMode);
        int finalColor = Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
        // The arrow is tinted with the opaque background color
        views.setInt(R.id.dice_top_arrow, "setColorFilter",
                Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
        Log.d("DiceSpinnerWidget", "Applied Final Color to Arrow - Color: " + String.format("#%08X", finalColor));
    }

    public final void animateSpin(final Context context, final int step, final float totalRotation) {
        // 187 frames at 16 ms each take about 2992 ms, the three seconds named in the log.
        final int maxSteps = 187;
        // Runs one step after the last drawn frame: it clears the spin flag, reads the face from
        // the stored angle, and redraws every instance with the click target attached.
        if (step >= maxSteps) {
            StringFormatter.saveBoolean(context, "DiceSpinnerWidget", Context.MODE_PRIVATE,
                    KEY_IS_SPINNING, false);
            Log.d("DiceSpinnerWidget", "Dice spinning completed after 3 seconds");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getAppWidgetIds(
                    appWidgetManager, context, DiceSpinnerWidget.class);
            // Java's % keeps the sign of the dividend, so a negative angle is shifted into
            // [0,360).
            float normalizedRotation = currentRotation % 360;
            if (normalizedRotation < 0) normalizedRotation += 360;
            // Six 60-degree sectors map to faces 1 to 6: an angle of 200 gives sector 3, face 4;
            // an angle of 359 gives sector 5, face 6.
            int segment = 360 / 6;
            int line = (int) (normalizedRotation / segment);
            int[] numbers = {1, 2, 3, 4, 5, 6};
            int finalNumber = numbers[line % 6];

            Log.d("DiceSpinnerWidget", "Dice stopped at angle: " + currentRotation + "\u00b0, Result: " + finalNumber);

            for (int appWidgetId : ids) {
                RemoteViews views = createViews(context);
                views.setViewVisibility(R.id.dice_image, View.VISIBLE);
                views.setViewVisibility(R.id.dice_top_arrow, View.VISIBLE);
                views.setImageViewResource(R.id.dice_image, R.drawable.dice);
                views.setImageViewResource(R.id.dice_top_arrow, R.drawable.dice_top_arrow);
                applyArrowColor(context, views);
                views.setFloat(R.id.dice_image, "setRotation", currentRotation);
                PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0,
                        StringFormatter.createIntent(context, DiceSpinnerWidget.class, SPIN_ACTION),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.widget_container, clickIntent);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(
                appWidgetManager, context, DiceSpinnerWidget.class);
        // Cubic ease-out over the frames, one frame every 16 ms
        float progress = step / (float) maxSteps;
        // The eased value rises fast, then flattens: 0 at step 0, about 0.873 at step 93, and
        // within a millionth of 1 at step 186.
        float easedProgress = 1f - (float) Math.pow(1f - progress, 3);
        // Each frame is computed from the fixed start angle, not from the previous frame, so a
        // late frame does not build up error.
        float animatedRotation = currentRotation + (totalRotation * easedProgress);
        // Only the shown angle is wrapped: from 30 degrees with a 2160-degree total, step 93 shows
        // (30 + 2160 * 0.873) % 360, about 116.
        float animatedNew = animatedRotation % 360;
        // The next-to-last frame stores its wrapped angle as the resting angle; the final step
        // reads it for the face, and the next spin starts from it.
        if (step == maxSteps - 1) currentRotation = animatedNew;
        for (int appWidgetId : ids) {
            RemoteViews views = createViews(context);
            views.setViewVisibility(R.id.dice_image, View.VISIBLE);
            views.setViewVisibility(R.id.dice_top_arrow, View.VISIBLE);
            views.setImageViewResource(R.id.dice_image, R.drawable.dice);
            views.setImageViewResource(R.id.dice_top_arrow, R.drawable.dice_top_arrow);
            applyArrowColor(context, views);
            views.setFloat(R.id.dice_image, "setRotation", animatedNew);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
        // Schedules a SpinStepRunnable carrying this instance, the step and the total on the
        // shared handler; onReceive and onDisabled cancel it through removeCallbacksAndMessages.
        animationHandler.postDelayed(new SpinStepRunnable(
                this, context, step, totalRotation, 1), 16);
    }
}
