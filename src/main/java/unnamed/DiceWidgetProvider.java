/*
 * Runs a home-screen dice widget. Each widget is drawn with its current face, or with a license
 * prompt when the licensed flag is off. A tap broadcasts a spin action that plays a sound, picks a
 * result and animates 20 random frames with eased rotation. Frames are posted every 50 ms on a
 * static Handler. Static fields hold the face, the rotation and the handler across broadcasts. A
 * private "DiceWidget" preference file holds an isSpinning flag that blocks overlapping rolls.
 * When the roll ends, every widget is redrawn through updateWidget, which restores its size,
 * background and click target.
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
import com.renroza.liquidglass.widgets.services.DiceSoundService;

import java.util.Random;

public final class DiceWidgetProvider extends AppWidgetProvider {

    static {
        Color.parseColor("#000000");
        Color.parseColor("#f5ca00");
    }

    public static final Random random = new Random();
    /**
     * Face shown by updateWidget, kept between 1 and 6 because it indexes resultFrames at
     * currentFace - 1; being static, it is shared by every dice widget in the process.
     */
    public static int currentFace = 1;
    public static float currentRotation = 0f;
    /**
     * Schedules the animation steps; it stays null until the first spin, so onDisabled and
     * onReceive check it before use.
     */
    public static Handler animationHandler;

    public static final int[] animFrames = {R.drawable.dice_anim_1, R.drawable.dice_anim_2, R.drawable.dice_anim_3, R.drawable.dice_anim_4, R.drawable.dice_anim_5, R.drawable.dice_anim_6};
    public static final int[] resultFrames = {R.drawable.dice_result_1, R.drawable.dice_result_2, R.drawable.dice_result_3, R.drawable.dice_result_4, R.drawable.dice_result_5, R.drawable.dice_result_6};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker service before drawing, then redraws each requested widget with
        // the options the manager reports for it.
        ServiceHelper.startServiceIfNotStarted(context, DiceWidgetProvider.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled before the redraw, and the redraw uses newOptions directly
        // rather than re-reading them from the manager.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds the full RemoteViews for one widget and pushes it. The licensed path gets the dice
     * layout and the optional visibility overlay; the unlicensed path gets a layout whose tap
     * opens the license recovery intent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxSize = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        // The license flag is keyed by the class's simple name, "DiceWidgetProvider", in the
        // default preferences.
        if (!prefs.getBoolean(DiceWidgetProvider.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.dice_widget);
            if (prefs.getBoolean("improve_visibility", false)) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // The container is square. Short widgets use width capped by maxSize; taller ones use
            // the smaller of width and height. For example, a min height of 100 (below 145) with a
            // min width of 250 gives min(250, 200) = 200 dp, while a 150 x 180 widget gives 150
            // dp.
            float targetSize = minHeight < heightThreshold ? Math.min(minWidth, maxSize) : Math.min(minWidth, minHeight);
            float finalTargetSize = targetSize;
            views.setViewLayoutHeight(R.id.widget_container, finalTargetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, finalTargetSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        // Always show final result image (never show spinner)
        int finalFrameId = resultFrames[currentFace - 1];
        views.setImageViewResource(R.id.dice_image, finalFrameId);
        views.setViewVisibility(R.id.dice_image, View.VISIBLE);
        views.setFloat(R.id.dice_image, "setRotation", 0f);
        // Add click listener
        Intent intent = StringFormatter.buildActionIntent(context, DiceWidgetProvider.class, "com.renroza.darkglass.widgetspro.componants.game.DICE_ANIMATION_SPIN");
        // Request code 0 with FLAG_UPDATE_CURRENT means every dice widget shares one broadcast
        // PendingIntent; FLAG_IMMUTABLE keeps the intent from being altered by the launcher.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Bare layout for animation frames: it has no size, visibility overlay or spin click target,
     * which the final updateWidget redraw puts back.
     */
    public static RemoteViews createViews(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean(DiceWidgetProvider.class.getSimpleName(), false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        return new RemoteViews(context.getPackageName(), R.layout.dice_widget);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Writes isSpinning false into the same "DiceWidget" file that onReceive reads, and resets
        // the static face and rotation for the first widget.
        StringFormatter.setPrefBoolean(context, "DiceWidget", 0, "isSpinning", false);
        currentFace = 1;
        currentRotation = 0f;
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (animationHandler != null) {
            // Drops any pending animation steps so no frame is posted after the last widget is
            // removed.
            animationHandler.removeCallbacksAndMessages(null);
        }
        SharedPreferences prefs = context.getSharedPreferences("DiceWidget", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
        try {
            context.stopService(new Intent(context, DiceSoundService.class));
        } catch (Exception e) {
            // A failure to stop the sound service is only logged, so the rest of the teardown is
            // not affected.
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error stopping sound service: "), "DiceWidget");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.renroza.darkglass.widgetspro.componants.game.DICE_ANIMATION_SPIN".equals(intent.getAction())) {
            SharedPreferences prefs = context.getSharedPreferences("DiceWidget", Context.MODE_PRIVATE);
            // A roll starts unless one is running. A stored isSpinning of true with a null
            // handler, as after the process restarts mid-roll, does not block rolling forever.
            if (!prefs.getBoolean("isSpinning", false) || animationHandler == null) {
                StringFormatter.setPrefBoolean(context, "DiceWidget", 0, "isSpinning", true);
                Log.d("DiceWidget", "Starting dice animation for 1 second");
                try {
                    Intent soundIntent = new Intent(context, DiceSoundService.class);
                    soundIntent.setAction("ACTION_PLAY_DICE_ROLL_SOUND");
                    context.startService(soundIntent);
                    Log.d("DiceWidget", "1-second dice roll sound started");
                } catch (Exception e) {
                    WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error starting dice roll sound: "), "DiceWidget");
                }
                if (animationHandler != null) {
                    // Cancels leftover steps from any earlier roll before the new handler replaces
                    // the old one.
                    animationHandler.removeCallbacksAndMessages(null);
                }
                // Generate final result immediately (1-6)
                int finalResult = random.nextInt(6) + 1;
                // Random total rotation: 4 to 8 full spins
                float totalRotations = 4 + (random.nextFloat() * 4); // 4 to 8 rotations
                float totalRotation = totalRotations * 360f;
                Log.d("DiceWidget", "Final result will be: " + finalResult+", Total rotation: " + totalRotation + "°");
                // Start animation that decelerates smoothly
                animationHandler = new Handler();
                animateRoll(totalRotation, 0, finalResult, context);
            }
        }
    }

    /**
     * Draws one step of a roll, or finishes it once step reaches 20. With a 50 ms delay between
     * steps, a roll lasts about one second, matching the sound.
     */
    public final void animateRoll(float totalRotation, int step, int finalResult, Context context) {
        int TOTAL_STEPS = 20;
        if (step >= TOTAL_STEPS) {
            SharedPreferences prefs = context.getSharedPreferences("DiceWidget", Context.MODE_PRIVATE);
            // Clearing the flag first lets the next tap start a new roll even if the redraw below
            // fails.
            prefs.edit().putBoolean("isSpinning", false).apply();
            WidgetHelpers.logDebugIndexed(finalResult, "Dice animation completed, showing final result: ", "DiceWidget");
            // Set final result and reset rotation to 0
            currentFace = finalResult;
            currentRotation = 0f;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The final face goes to every dice widget, not only the one tapped, because all of
            // them share the static state.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DiceWidgetProvider.class);
            // Show final result image with straight rotation
            int finalFrameId = resultFrames[finalResult - 1];
            float finalRotation = 0f;
            MiscUtils.logStringInt("Showing final result image for: ", 
                    ", Rotation: 0° (straight)", finalResult, "DiceWidget");
            for (int appWidgetId : appWidgetIds) {
                // Full redraw keeps the container size, background setting and click listener
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        } else {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DiceWidgetProvider.class);
            // Use random images and rotations for spinning animation effect
            // Pick random image index (0-5) for random spinning
            int imageIndex = random.nextInt(6);
            int frameId = animFrames[imageIndex];
            // Smooth deceleration using cubic easing function
            // This creates a smooth transition from fast to slow
            float progress = (float) step / TOTAL_STEPS;
            // Cubic ease-out: 1 - (1 - t)^3 - smoother deceleration curve
            float easedProgress = 1f - (float) Math.pow(1f - progress, 3);
            // Calculate rotation based on eased progress
            float currentSegmentRotation = easedProgress * totalRotation;
            // Add to accumulated rotation for smooth continuation
            float absoluteRotation = (currentRotation + currentSegmentRotation) % 360f;
            if (step == TOTAL_STEPS - 1) {
                // Update accumulated rotation for next animation
                currentRotation = absoluteRotation;
            }
            
            // Log current step and rotation
            MiscUtils.logBuilderWithTag(StringFormatter.formatStep(step, "Step ", "/" + TOTAL_STEPS + " - Image: ").append(imageIndex + 1).append(", Rotation: ").append(absoluteRotation), "°", "DiceWidget");
            // Update widget with random image and absolute rotation
            for (int appWidgetId : appWidgetIds) {
                // Each frame sets only the image, its visibility and its rotation, so size and
                // click settings wait until the final redraw.
                RemoteViews views = createViews(context);
                views.setImageViewResource(R.id.dice_image, frameId);
                views.setViewVisibility(R.id.dice_image, View.VISIBLE);
                views.setFloat(R.id.dice_image, "setRotation", absoluteRotation);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
            // Schedule next step after 50ms
            animationHandler.postDelayed(new WidgetRefreshTask3(this, context, step, finalResult, totalRotation, 0), 50);
        }
    }

}
