/*
 * Home-screen widget for a spin-the-bottle game. A tap broadcasts the SPIN action, and `onReceive`
 * sets an `isSpinning` flag, starts a sound service and calls `animateSpin`. Each frame redraws
 * every instance and posts the next runnable 16 ms later; at step 250 the final frame shows a
 * truth or dare image chosen from the resting angle. Shared state is kept in the static
 * `rotation`, `handler` and `random` fields and in the private "TruthDareWidget" preferences.
 * Colors, size thresholds and the license flag come from the default preferences, and `buildViews`
 * is the starting point of every redraw.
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
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.game.SoundService;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import java.util.Random;

public final class TruthAndDareWidget extends AppWidgetProvider {
    
    public static final int defaultIconColor = Color.parseColor("#000000");
    public static final int defaultBackgroundColor = Color.parseColor("#1283ff");
    
    // Static variables to maintain state
    public static final Random random = new Random();
    /**
     * Resting angle in degrees. It is written only at the end of a spin, as a value reduced modulo
     * 360. Being static, it is lost when the process dies and is set back to 0 by `onEnabled`.
     */
    public static float rotation = 0f;
    /**
     * Null until the first spin in this process. Its presence is what lets the `isSpinning` flag
     * block taps, so a flag left true by a dead process can't lock the game.
     */
    public static Handler handler;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure the theme service runs before the instances are drawn.
        ServiceHelper.startServiceIfNotStarted(context, TruthAndDareWidget.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Draws the idle state: the bottle at the saved rotation, the spin overlay visible, the result
     * hidden, and a tap on the container broadcasting SPIN.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int bgColor = sp.getInt("widget_bg_color", defaultBackgroundColor);
        int minHeightThreshold = sp.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sp.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views = buildViews(context);
        
        // Tint the bottle with the background color
        views.setInt(R.id.bottle_image, "setColorFilter", Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
        
        // Get current options
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            
            int maxWidth;
            // Example: minWidth 180 and minHeight 120 (below 145) give min(180, 200) = 180, while
            // minHeight 160 gives min(180, 160) = 160.
            if (minHeight < minHeightThreshold) {
                maxWidth = Math.min(minWidth, maxWidthForScaling);
            } else {
                maxWidth = Math.min(minWidth, minHeight);
            }
        }

        // Start with default bottle image
        views.setImageViewResource(R.id.bottle_image, R.drawable.bottle);
        views.setImageViewResource(R.id.spin_overlay, R.drawable.spin_initial_state);
        views.setViewVisibility(R.id.bottle_image, View.VISIBLE);
        views.setViewVisibility(R.id.spin_overlay, View.VISIBLE);
        views.setViewVisibility(R.id.result_image, View.GONE);
        
        // Apply colors to bottle
        applyColors(context, views);
        
        // Apply current rotation
        views.setFloat(R.id.bottle_image, "setRotation", rotation);

        // Click listener to start spin
        Intent spinIntent = StringFormatter.createActionIntent(context, TruthAndDareWidget.class,
                "com.renroza.darkglass.widgetspro.componants.game.SPIN");
        // Request code 0 with the same action yields one shared `PendingIntent` for every
        // instance, and `FLAG_UPDATE_CURRENT` refreshes its extras. Recent Android versions
        // require an explicit mutability flag, hence `FLAG_IMMUTABLE`.
        PendingIntent spinPendingIntent = PendingIntent.getBroadcast(context, 0, spinIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_container, spinPendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    public static RemoteViews buildViews(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is stored under the class's simple name, "TruthAndDareWidget". A
        // missing or false value returns the unlicensed layout, whose tap opens the license
        // recovery intent.
        if (!sp.getBoolean(TruthAndDareWidget.class.getSimpleName(), false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.truth_and_dare_widget_r);
        // `improve_visibility` only toggles the extra background image behind the game.
        boolean improveVisibility = sp.getBoolean("improve_visibility", false);
        if (improveVisibility) {
            views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
        }
        return views;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts to `onUpdate`, `onDeleted`,
        // `onEnabled` and the other overrides, so it must run for every intent.
        super.onReceive(context, intent);
        
        // This action string must match the one placed in the click intents in `updateWidget` and
        // `animateSpin`.
        if ("com.renroza.darkglass.widgetspro.componants.game.SPIN".equals(intent.getAction())) {
            // Check if already spinning
            SharedPreferences prefs = context.getSharedPreferences("TruthDareWidget", Context.MODE_PRIVATE);
            // Taps are dropped while the flag is true and this process owns a handler. The flag is
            // cleared when animateSpin reaches its end, or by onEnabled or onDisabled.
            if (handler != null && prefs.getBoolean("isSpinning", false)) {
                return; // Ignore click if already spinning
            }
            
            // Mark as spinning
            StringFormatter.putBooleanPref(context, "TruthDareWidget", Context.MODE_PRIVATE, "isSpinning", true);
            
            // Play 4-second spin sound using existing SoundService
            try {
                Intent soundIntent = new Intent(context, SoundService.class);
                soundIntent.setAction("ACTION_PLAY_SPIN_SOUND");
                // `startService` can throw, for instance when a background start is refused. The
                // exception is logged and the spin goes on without sound.
                context.startService(soundIntent);
                Log.d("TruthAndDareWidgetR", "4-second spin sound started");
            } catch (Exception e) {
                WidgetUtils.logException(e, new StringBuilder("Error starting spin sound: "), "TruthAndDareWidgetR");
            }
            
            // Update widget to hide spin overlay and result image immediately
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every instance is redrawn, so all placed copies of the widget spin together.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TruthAndDareWidget.class);
            
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = buildViews(context);
                views.setViewVisibility(R.id.spin_overlay, View.GONE);
                views.setViewVisibility(R.id.result_image, View.GONE);
                views.setViewVisibility(R.id.bottle_image, View.VISIBLE);
                views.setImageViewResource(R.id.bottle_image, R.drawable.bottle);
                
                // Apply colors to bottle
                applyColors(context, views);
                views.setFloat(R.id.bottle_image, "setRotation", rotation);
                
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
            
            // Start smooth spinning animation with random rotations
            if (handler != null) {
                // Drops pending frames and the 3-second follow-up of any earlier spin before the
                // handler is replaced, so two animations never interleave.
                handler.removeCallbacksAndMessages(null);
            }
            
            // Random spin values: 3-6 full rotations
            float spins = 3 + random.nextFloat() * 3; // 3-6 rotations
            // `nextFloat()` is in [0, 1), so a spin covers 1080 to just under 2160 degrees. For
            // example, 0.5 gives 4.5 spins, which is 1620°.
            float totalRotationDegrees = spins * 360f;
            
            // The no-argument `Handler` binds to the looper of the receiving thread, so frames run
            // on that thread.
            handler = new Handler();
            animateSpin(context, 0, totalRotationDegrees);
        }
    }
    
    /**
     * Draws one frame from `step` and `totalRotation`, or the final result once `step` reaches
     * `maxSteps`.
     */
    public final void animateSpin(Context context, int step, float totalRotation) {
        int maxSteps = 250; // ~60fps for ~4 seconds
        // Example: step 125 gives progress 0.5.
        float progress = (float) step / maxSteps;
        
        if (step < maxSteps) {
            // Cubic ease-out
            float easeOutCubic = 1f - (float) Math.pow(1f - progress, 3);
            // The base is the static `rotation`, left unchanged until the last frame, so every
            // frame is measured from the starting angle. From 0 with 1620°, step 125 eases to
            // 0.875, giving 1417.5 % 360 = 337.5°.
            float currentRotation = (rotation + (totalRotation * easeOutCubic)) % 360f;
            
            // At step 249 the easing is almost exactly 1, so the saved angle is about (start +
            // total) % 360; from 0 with 1620°, that is 180°.
            if (step == maxSteps - 1) {
                // Save final rotation
                rotation = currentRotation;
            }
            
            // Update widget with current rotation
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TruthAndDareWidget.class);
            
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = buildViews(context);
                views.setViewVisibility(R.id.bottle_image, View.VISIBLE);
                views.setViewVisibility(R.id.spin_overlay, View.GONE);
                views.setViewVisibility(R.id.result_image, View.GONE);
                views.setImageViewResource(R.id.bottle_image, R.drawable.bottle);
                
                // Apply colors to bottle
                applyColors(context, views);
                
                // Apply current smooth rotation
                views.setFloat(R.id.bottle_image, "setRotation", currentRotation);
                
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
            
            // Schedule the next frame
            handler.postDelayed(new SpinStepRunnable(this, context, step, totalRotation, 4), 16); // 60fps timing
        } else {
            // Animation complete - stop at final rotation
            StringFormatter.putBooleanPref(context, "TruthDareWidget", Context.MODE_PRIVATE, "isSpinning", false);
            
            Log.d("TruthAndDareWidgetR", "Spinning completed after 4 seconds");
            
            // Final update
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TruthAndDareWidget.class);
            
            // Determine truth or dare based on final rotation
            // Below 180° it's Dare, from 180° on it's Truth
            int resultImage = rotation >= 180f ? R.drawable.truth_ : R.drawable.dare_;
            
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = buildViews(context);
                views.setViewVisibility(R.id.bottle_image, View.VISIBLE);
                views.setViewVisibility(R.id.spin_overlay, View.GONE);
                views.setViewVisibility(R.id.result_image, View.VISIBLE);
                views.setImageViewResource(R.id.bottle_image, R.drawable.bottle);
                
                // Apply colors to bottle
                applyColors(context, views);
                views.setFloat(R.id.bottle_image, "setRotation", rotation);
                
                // Show result based on rotation position
                views.setImageViewResource(R.id.result_image, resultImage);
                // The result image turns to the bottle's angle so it lines up with where the
                // bottle points.
                views.setFloat(R.id.result_image, "setRotation", rotation);
                
                // Set click listener for new spin
                Intent spinIntent = StringFormatter.createActionIntent(context, TruthAndDareWidget.class,
                        "com.renroza.darkglass.widgetspro.componants.game.SPIN");
                PendingIntent spinPendingIntent = PendingIntent.getBroadcast(context, 0, spinIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_container, spinPendingIntent);
                
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
            
            // Follow-up update after 3 seconds
            handler.postDelayed(new WidgetUpdateTask9(this, context, 13), 3000);
        }
    }

    /**
     * Tints the bottle with the stored background color from the default preferences, forced fully
     * opaque.
     */
    public static void applyColors(Context context, RemoteViews views) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int storedIconColor = prefs.getInt("widget_icon_color", defaultIconColor);
        int storedBgColor = prefs.getInt("widget_bg_color", defaultBackgroundColor);
        boolean blackWhiteMode = prefs.getBoolean("black_white_mode", false);
        prefs.getInt("black_white_mode_color", Color.BLACK);
        
        Log.d("TruthAndDareWidgetR", "Original Colors - Icon: " + String.format("#%08X", storedIconColor) + 
              ", Background: " + String.format("#%08X", storedBgColor) + 
              ", BlackWhite Mode: " + blackWhiteMode);
        
        int iconColor = storedIconColor;
        int bgColor = storedBgColor;
        
        // Force full alpha
        int finalIconColor = Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
        int finalBgColor = Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
        
        // Tint the bottle with the background color
        views.setInt(R.id.bottle_image, "setColorFilter", finalBgColor);
        
        Log.d("TruthAndDareWidgetR", "Applied Final Color to Bottle - Color: " + String.format("#%08X", finalIconColor));
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Initialize spinning state
        StringFormatter.putBooleanPref(context, "TruthDareWidget", Context.MODE_PRIVATE, "isSpinning", false);
        // Runs when the first instance is added, so a new game starts upright and unblocked.
        rotation = 0f;
    }
    
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (handler != null) {
            // Runs when the last instance is removed: pending frames and the follow-up are
            // cancelled first.
            handler.removeCallbacksAndMessages(null);
        }
        SharedPreferences prefs = context.getSharedPreferences("TruthDareWidget", Context.MODE_PRIVATE);
        // Clears the whole private "TruthDareWidget" store, `isSpinning` included.
        prefs.edit().clear().apply();
        
        // Stop spin sound if playing
        try {
            context.stopService(new Intent(context, SoundService.class));
        } catch (Exception e) {
            WidgetUtils.logException(e, new StringBuilder("Error stopping sound service: "), "TruthAndDareWidgetR");
        }
    }
}
