/*
 * Home-screen widget that shows a dice with a top arrow and spins the dice when tapped.
 * updateWidget builds each instance's views, choosing a license-recovery layout when the license
 * flag is false, then applies colors and the stored rest angle and wires a tap to a DICE_SPIN
 * broadcast. onReceive handles that broadcast: it sets the isSpinning flag, creates a fresh static
 * Handler and starts spinStep. spinStep redraws every instance every 16 ms at an eased angle until
 * the final step stores the rest angle, clears the flag and restores the tap intent. The rotation,
 * Handler and flag are shared by all instances.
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
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import java.util.Random;

public final class DiceSpinnerWidget2 extends AppWidgetProvider {
    public static final int DEFAULT_ICON_COLOR = Color.parseColor("#000000"); // Black color
    /**
     * Its opaque form tints the top arrow when no widget_bg_color preference is set.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#1283ff");
    /**
     * Shared source of the random number of turns for each spin.
     */
    public static final Random random = new Random();
    /**
     * Stays null until the first spin in this process and is replaced on every new spin.
     */
    public static Handler Handler;
    /**
     * Held only in memory, so a fresh process starts at 0; it keeps the rest angle between spins
     * and changes only near the end of a spin.
     */
    public static float rotation = 0f; // Track current rotation

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules a resize through the configure activity, then redraws this instance with the
        // new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Builds the full view set for one instance and pushes it; onUpdate and option changes call it
     * with the instance's current options, which may be null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // The license flag is stored under this class's simple name in the default preferences and
        // defaults to false, so a missing entry shows the recovery layout.
        if (!prefs.getBoolean(DiceSpinnerWidget2.class.getSimpleName(), false)) {
            // Not licensed: show the license recovery layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            // Apply improve_visibility setting
            views = new RemoteViews(context.getPackageName(), R.layout.dice_spinner_widget_r);
            if (prefs.getBoolean("improve_visibility", false)) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }

        // Both limits are preferences, with defaults of 145 and 200.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Get widget size
        if (options != null) {
            int widgetMinWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int widgetMinHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Determine widget size/shape
            int currentWidgetSize;
            // Short widgets are sized by width capped at the scaling limit, taller ones by their
            // smaller side. With the defaults, 250 wide by 100 high gives min(250, 200) = 200,
            // while 250 by 180 gives 180.
            if (widgetMinHeight < minHeightThreshold) {
                currentWidgetSize = Math.min(widgetMinWidth, maxWidthForScaling);
            } else {
                currentWidgetSize = Math.min(widgetMinWidth, widgetMinHeight);
            }
        }

        // Set default images with resource IDs
        views.setImageViewResource(R.id.dice_image, R.drawable.dice);
        views.setImageViewResource(R.id.dice_top_arrow, R.drawable.dice_top_arrow);

        views.setViewVisibility(R.id.dice_image, View.VISIBLE);
        views.setViewVisibility(R.id.dice_top_arrow, View.VISIBLE);

        applyColors(context, views);
        // The stored rest angle is drawn, so a redraw between spins keeps showing the last result.
        views.setFloat(R.id.dice_image, "setRotation", rotation);

        // Request code 0 with FLAG_UPDATE_CURRENT gives all instances one shared PendingIntent for
        // the DICE_SPIN broadcast that onReceive handles.
        PendingIntent spinPendingIntent = PendingIntent.getBroadcast(context, 0,
                StringFormatter.createIntent(context, DiceSpinnerWidget2.class, "com.renroza.glass.widgetspro.componants.game.DICE_SPIN"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_container, spinPendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs when the first instance is added, so the spin flag and angle start fresh.
        StringFormatter.putBoolean(context, "DiceSpinnerWidgetR", Context.MODE_PRIVATE, "isSpinning", false);
        rotation = 0f; // Reset rotation for new widget
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (Handler != null) {
            // Drops any queued spin step so no frame is drawn after the last instance is removed.
            Handler.removeCallbacksAndMessages(null);
        }
        // Clears the whole DiceSpinnerWidgetR file, isSpinning included.
        context.getSharedPreferences("DiceSpinnerWidgetR", Context.MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start service for theme checking when widget updates are called
        ServiceHelper.startServiceIfNotStarted(context, DiceSpinnerWidget2.class, ThemeCheckerService.class);

        // Each instance is redrawn with its own current options.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the standard widget broadcasts still reach onUpdate,
        // onDeleted and the other callbacks.
        super.onReceive(context, intent);
        // Comparing from the constant side means a null action simply does not match.
        if ("com.renroza.glass.widgetspro.componants.game.DICE_SPIN".equals(intent.getAction())) {
            SharedPreferences prefs = context.getSharedPreferences("DiceSpinnerWidgetR", Context.MODE_PRIVATE);
            boolean isSpinning = prefs.getBoolean("isSpinning", false);

            // The stored flag acts as a lock across broadcasts. It is cleared only at the final
            // spin step, in onEnabled or in onDisabled; a flag left from an earlier process has no
            // Handler behind it and is ignored.
            if (isSpinning && Handler != null) {
                // Ignore click if already spinning
                return;
            }

            // The flag is set before any redraw so a second tap during the spin is rejected by the
            // check above.
            StringFormatter.putBoolean(context, "DiceSpinnerWidgetR", Context.MODE_PRIVATE, "isSpinning", true);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DiceSpinnerWidget2.class);

            // Maintain current image visibility and apply color updates
            for (int appWidgetId : appWidgetIds) {
                // First frame of the spin, drawn at the current rest angle; these frames set no
                // click intent.
                RemoteViews views = buildRemoteViews(context);

                views.setViewVisibility(R.id.dice_image, View.VISIBLE);
                views.setViewVisibility(R.id.dice_top_arrow, View.VISIBLE);

                views.setImageViewResource(R.id.dice_image, R.drawable.dice);
                views.setImageViewResource(R.id.dice_top_arrow, R.drawable.dice_top_arrow);

                applyColors(context, views);
                views.setFloat(R.id.dice_image, "setRotation", rotation);

                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }

            if (Handler != null) {
                // Cancels steps left from an earlier spin so that two chains never drive the same
                // views.
                Handler.removeCallbacksAndMessages(null);
            }

            // nextFloat lies in [0, 1), so a spin covers 4 up to just under 8 turns; for example,
            // 0.5 gives 6 turns, a target of 2160 degrees.
            float finalRotations = 4 + random.nextFloat() * 4; // 4-8 full rotations
            float targetRotation = finalRotations * 360f;

            // Handler() binds to the calling thread's looper; onReceive runs on the main thread,
            // so every step runs there too.
            Handler = new Handler();

            spinStep(context, 0, targetRotation);
        }
    }

    /**
     * Draws one animation frame, or finishes the spin once step reaches 187. Each frame's angle is
     * the unchanged start rotation plus an eased share of targetRotation, not a value accumulated
     * from frame to frame.
     */
    public void spinStep(Context context, int step, float targetRotation) {
        float duration = 187f; // Animation steps, posted 16 ms apart (about 3 seconds)
        if (step >= duration) {
            // Spinning stopped
            StringFormatter.putBoolean(context, "DiceSpinnerWidgetR", Context.MODE_PRIVATE, "isSpinning", false);
            Log.d("DiceSpinnerWidgetR", "Dice spinning completed after 3 seconds");

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DiceSpinnerWidget2.class);

            // Log the result
            float normalizedAngle = rotation % 360f;
            if (normalizedAngle < 0) normalizedAngle += 360f;
            // Each 60-degree sector maps to one face; for example, 200 degrees gives sector 3 and
            // result 4. The % 6 sends an angle that rounds up to 360 back to sector 0.
            int sector = (int) (normalizedAngle / 60f) % 6;
            int[] mapping = {1, 2, 3, 4, 5, 6};
            int result = mapping[sector];
            Log.d("DiceSpinnerWidgetR", "Dice stopped at angle: " + rotation + "°, Result: " + result);

            // The closing frame restores the tap intent on every instance, since the animation
            // frames set none.
            for (int appWidgetId : appWidgetIds) {
                // Update assets one last time to ensure consistency
                RemoteViews views = buildRemoteViews(context);

                views.setViewVisibility(R.id.dice_image, View.VISIBLE);
                views.setViewVisibility(R.id.dice_top_arrow, View.VISIBLE);
                views.setImageViewResource(R.id.dice_image, R.drawable.dice);
                views.setImageViewResource(R.id.dice_top_arrow, R.drawable.dice_top_arrow);

                applyColors(context, views);
                views.setFloat(R.id.dice_image, "setRotation", rotation);

                PendingIntent spinPendingIntent = PendingIntent.getBroadcast(context, 0,
                        StringFormatter.createIntent(context, DiceSpinnerWidget2.class, "com.renroza.glass.widgetspro.componants.game.DICE_SPIN"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_container, spinPendingIntent);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }

            // Returning without posting anything ends the chain.
            return;
        }

        // Easing function for smooth deceleration
        float progress = step / duration;
        progress = 1f - (float) Math.pow(1f - progress, 3.0); // Cubic ease-out for gradual slowdown
        float currentRotation = (rotation + progress * targetRotation) % 360f;

        // At step 186 the eased progress is within a millionth of 1, so the stored rest angle is
        // about (start + target) mod 360, which is the angle the final step scores and keeps.
        if (step == (int)(duration - 1)) {
            rotation = currentRotation;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DiceSpinnerWidget2.class);

        for (int appWidgetId : appWidgetIds) {
            // Update assets for smooth animation
            RemoteViews views = buildRemoteViews(context);

            views.setViewVisibility(R.id.dice_image, View.VISIBLE);
            views.setViewVisibility(R.id.dice_top_arrow, View.VISIBLE);
            views.setImageViewResource(R.id.dice_image, R.drawable.dice);
            views.setImageViewResource(R.id.dice_top_arrow, R.drawable.dice_top_arrow);

            applyColors(context, views);
            views.setFloat(R.id.dice_image, "setRotation", currentRotation);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }

        // Uses the static Handler set in onReceive before step 0; a SpinStepRunnable carrying this
        // step and target is posted 16 ms later.
        Handler.postDelayed(new SpinStepRunnable(this, context, step, targetRotation, 2), 16);
    }

    /**
     * Reads the icon and background colors from the default preferences; only the arrow tint
     * reaches the views.
     */
    public static void applyColors(Context context, RemoteViews views) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int iconColor = prefs.getInt("widget_icon_color", DEFAULT_ICON_COLOR);
        int backgroundColor = prefs.getInt("widget_bg_color", DEFAULT_BACKGROUND_COLOR);

        // Black/white mode settings are only logged
        boolean isBlackWhiteMode = prefs.getBoolean("black_white_mode", false);
        int blackWhiteModeColor = prefs.getInt("black_white_mode_color", Color.BLACK); // Default to black

        Log.d("DiceSpinnerWidgetR", "Original Colors - Icon: " + String.format("#%08X", iconColor) +
                ", Background: " + String.format("#%08X", backgroundColor) +
                ", BlackWhite Mode: " + isBlackWhiteMode);

        // Forcing alpha to 255 turns 0x80FF0000 into 0xFFFF0000; this value is only logged.
        int finalIconColor = Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
        // Tint the top arrow with the opaque background color
        views.setInt(R.id.dice_top_arrow, "setColorFilter", Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));

        Log.d("DiceSpinnerWidgetR", "Applied Final Color to Arrow - Color: " + String.format("#%08X", finalIconColor));
    }

    /**
     * Returns the recovery layout with its click intent when unlicensed. Otherwise it returns a
     * bare dice_spinner_widget layout, which callers fill with images, colors, rotation and click
     * intents.
     */
    public static RemoteViews buildRemoteViews(Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DiceSpinnerWidget2.class.getSimpleName(), false)) {
            // Not licensed: show the license recovery layout
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        return new RemoteViews(context.getPackageName(), R.layout.dice_spinner_widget);
    }
}
