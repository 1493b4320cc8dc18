/*
 * Drives a spin-the-bottle home-screen widget. A tap broadcasts ACTION_SPIN; onReceive marks a
 * spin as running in the TruthDareWidget preferences, starts a spin sound and calls animateSpin,
 * which redraws every instance about every 16 ms with an ease-out rotation, then shows a truth or
 * dare image chosen by the final angle and posts a follow-up task 3 seconds later. The static
 * rotation and handler are shared by all instances and live only as long as the process. Each view
 * build first reads a flag keyed by the class's simple name and, when it is false, uses another
 * layout whose unlicensedLayout view opens LicenseGate.recoveryIntent.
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
import com.renroza.liquidglass.widgets.componants.game.SoundService;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import java.util.Random;

public final class TruthDareWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "TruthAndDareWidget";
    /**
     * Action of the broadcast that a tap on the widget container sends back to this provider;
     * onReceive starts a spin only for it.
     */
    private static final String ACTION_SPIN = "com.renroza.glass.widgetspro.componants.game.SPIN";
    private static final String PREFS_NAME = "TruthDareWidget";
    /**
     * True while a spin chain runs so that taps during it are ignored; cleared at step 250 and in
     * onEnabled, and removed with the whole file in onDisabled.
     */
    private static final String KEY_IS_SPINNING = "isSpinning";
    public static final int colorIcon = Color.parseColor("#000000");
    /**
     * Defaults used when widget_icon_color or widget_bg_color has not been stored.
     */
    public static final int colorBackground = Color.parseColor("#f5ca00");
    public static final Random random = new Random();
    /**
     * Last settled bottle angle in degrees, in [0, 360) once a spin has finished; static, so all
     * instances share it and it returns to 0 when the process restarts.
     */
    public static float rotation = 0;
    /**
     * Created anew at each spin on the thread running onReceive; null until the first spin in this
     * process, which onReceive reads as no spin running.
     */
    public static Handler handler;
    /**
     * One frame of a spin: additionalRotation is the total extra angle for the whole spin, and
     * each call below 250 steps posts a SpinStepRunnable carrying the current step and
     * additionalRotation 16 ms later.
     */
    public final void animateSpin(Context context, int step, float additionalRotation) {
        int totalSteps = 250; // 4 seconds / 16ms per frame
        // Final frame: the spinning flag is cleared first, so a tap during the result display can
        // start a new spin, whose removeCallbacksAndMessages drops the pending 3 s task.
        if (step >= totalSteps) {
            StringFormatter.putBoolean(context, PREFS_NAME, 0, KEY_IS_SPINNING, false);
            Log.d(TAG, "Spinning completed after 4 seconds");
            // Update widget one final time to show result
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, TruthDareWidgetProvider.class);
            // Angles of 180 or more show the truth image, smaller ones the dare image; e.g. a
            // settled rotation of 200 gives truth_, 90 gives dare_.
            int drawableRes = rotation >= 180 ? R.drawable.truth_ : R.drawable.dare_;
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = createViews(context);
                views.setViewVisibility(R.id.bottle_image, View.VISIBLE);
                views.setViewVisibility(R.id.spin_overlay, View.GONE);
                views.setViewVisibility(R.id.result_image, View.VISIBLE);
                views.setImageViewResource(R.id.bottle_image, R.drawable.bottle);
                applyColors(context, views);
                views.setFloat(R.id.bottle_image, "setRotation", rotation);
                views.setImageViewResource(R.id.result_image, drawableRes);
                // The result image turns with the bottle so both point the same way.
                views.setFloat(R.id.result_image, "setRotation", rotation);
                Intent spinIntent = StringFormatter.createIntent(context, TruthDareWidgetProvider.class, ACTION_SPIN);
                // Request code 0 with the same intent gives every instance one shared
                // PendingIntent; FLAG_UPDATE_CURRENT updates an existing match instead of making a
                // new one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        spinIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
            // WidgetUpdateTask9 runs on the same handler 3 seconds after the result appears.
            handler.postDelayed(new WidgetUpdateTask9(this, context, 12), 3000);
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, TruthDareWidgetProvider.class);

        // Calculate next rotation step with easing
        float progress = (float) step / totalSteps;
        // Ease-out cubic: e.g. step 125 gives progress 0.5 and easing 1 - 0.5^3 = 0.875, so seven
        // eighths of the extra angle is done at half time.
        float easing = 1 - (float) Math.pow(1 - progress, 3);
        // Each frame starts again from the settled rotation rather than from the previous frame's
        // angle.
        float totalRotation = rotation + (additionalRotation * easing);
        // Example: rotation 100 plus 1500 * 0.875 = 1412.5 wraps to 1412.5 - 1080 = 332.5 degrees.
        totalRotation = totalRotation % 360;
        // rotation changes only on step 249, where easing is 1 - 0.004^3, about 0.99999994, so the
        // result frame reads the settled angle while earlier frames keep building on the starting
        // one.
        if (step == totalSteps - 1) {
            rotation = totalRotation;
        }

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = createViews(context);
            views.setViewVisibility(R.id.bottle_image, View.VISIBLE);
            views.setViewVisibility(R.id.spin_overlay, View.GONE);
            // The result image stays hidden while the bottle is moving.
            views.setViewVisibility(R.id.result_image, View.GONE);
            views.setImageViewResource(R.id.bottle_image, R.drawable.bottle);
            applyColors(context, views);
            views.setFloat(R.id.bottle_image, "setRotation", totalRotation);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }

        // Schedule next update
        handler.postDelayed(new SpinStepRunnable(this, context, step, additionalRotation, 3), 16);
    }
    /**
     * Tints the bottle with the stored background color at full opacity, e.g. a stored 0x80123456
     * becomes 0xFF123456.
     */
    public static void applyColors(Context context, RemoteViews views) {
        // Get the original color scheme from SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int iconColor = prefs.getInt("widget_icon_color", colorIcon);
        int bgColor = prefs.getInt("widget_bg_color", colorBackground);

        // Black and white mode is only logged; its color is read but not applied
        boolean isBlackWhiteModeEnabled = prefs.getBoolean("black_white_mode", false);
        prefs.getInt("black_white_mode_color", Color.BLACK);

        // Log original extracted colors
        Log.d(TAG, "Original Colors - Icon: " + String.format("#%08X", iconColor) +
                ", Background: " + String.format("#%08X", bgColor) +
                ", BlackWhite Mode: " + isBlackWhiteModeEnabled);

        // Prepare final colors with full opacity
        int finalIconColor, finalBgColor;
        // Extract RGB components for original icon color
        int red = Color.red(iconColor);
        int green = Color.green(iconColor);
        int blue = Color.blue(iconColor);
        finalIconColor = Color.argb(255, red, green, blue);

        // Extract RGB components for original background color
        red = Color.red(bgColor);
        green = Color.green(bgColor);
        blue = Color.blue(bgColor);
        finalBgColor = Color.argb(255, red, green, blue);

        views.setInt(R.id.bottle_image, "setColorFilter", finalBgColor);

        Log.d(TAG, "Applied Final Color to Bottle - Color: " + String.format("#%08X", finalIconColor));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive routes the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks; the spin action is not one of them and is handled below.
        super.onReceive(context, intent);
        if (ACTION_SPIN.equals(intent.getAction())) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // A null handler means the process restarted, so a stored true flag has no running chain.
            boolean isSpinning = handler != null && prefs.getBoolean(KEY_IS_SPINNING, false);

            if (!isSpinning) {
                // The flag is set before any drawing, so a tap handled after this one sees a spin
                // in progress and is ignored.
                StringFormatter.putBoolean(context, PREFS_NAME, 0, KEY_IS_SPINNING, true);
                try {
                    Intent soundIntent = new Intent(context, SoundService.class);
                    soundIntent.setAction("ACTION_PLAY_SPIN_SOUND");
                    context.startService(soundIntent);
                    Log.d(TAG, "4-second spin sound started");
                } catch (Exception e) {
                    // Any exception from starting the sound service is only logged; the spin still
                    // runs.
                    WidgetHelpers.logError(e, new StringBuilder("Error starting spin sound: "), TAG);
                }

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, TruthDareWidgetProvider.class);

                // Resets every instance to the plain bottle at the last settled angle, hiding the
                // start overlay and any earlier result before the first frame.
                for (int appWidgetId : appWidgetIds) {
                    RemoteViews views = createViews(context);
                    views.setViewVisibility(R.id.spin_overlay, View.GONE);
                    views.setViewVisibility(R.id.result_image, View.GONE);
                    views.setViewVisibility(R.id.bottle_image, View.VISIBLE);
                    views.setImageViewResource(R.id.bottle_image, R.drawable.bottle);  // Set back the normal bottle background
                    applyColors(context, views);
                    views.setFloat(R.id.bottle_image, "setRotation", rotation);
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }

                if (handler != null) {
                    // Drops frames and the delayed result task still queued from an earlier spin,
                    // so that chain stops before the new one starts.
                    handler.removeCallbacksAndMessages(null);
                }

                // nextFloat lies in [0, 1), so the extra angle is 3 to just under 6 full turns,
                // 1080 up to below 2160 degrees; e.g. 0.5 gives 1620.
                float additionalRotation = 360 * (3 + random.nextFloat() * 3);
                // A no-argument Handler binds to the looper of the current thread, which for a
                // broadcast receiver's onReceive is the main thread.
                handler = new Handler();
                animateSpin(context, 0, additionalRotation);
            }
        }
    }
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance is added: clears a leftover spinning flag and starts the
        // bottle at 0 degrees.
        StringFormatter.putBoolean(context, PREFS_NAME, 0, KEY_IS_SPINNING, false);
        rotation = 0;
    }
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance is removed: cancels queued frames and tasks, deletes the
        // whole TruthDareWidget preference file and stops the sound service.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        try {
            context.stopService(new Intent(context, SoundService.class));
        } catch (Exception e) {
            WidgetHelpers.logError(e, new StringBuilder("Error stopping sound service: "), TAG);
        }
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, TruthDareWidgetProvider.class, ThemeCheckerService.class);
        // Each instance is redrawn with its own options bundle, since sizes differ per instance.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Passes the resize to WidgetConfigureActivity.scheduleResize with the application
        // context, then redraws at once with the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
    /**
     * Returns the spin layout only when the flag under this class's simple name is true in default
     * preferences; callers then set the bottle and overlay views on whichever layout comes back.
     */
    public static RemoteViews createViews(Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TruthDareWidgetProvider.class.getSimpleName(), false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent pendingIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
            return views;
        }

        return new RemoteViews(context.getPackageName(), R.layout.truth_and_dare_widget);
    }

    /**
     * Full redraw used on update and resize: picks the layout by the same flag as createViews,
     * sizes the container as a square, shows the start overlay over the bottle at the current
     * rotation and wires a tap to ACTION_SPIN.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle newOptions) {
        // Load the background color and the size limits
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int bgColor = prefs.getInt("widget_bg_color", colorBackground);
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!prefs.getBoolean(TruthDareWidgetProvider.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent pendingIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.truth_and_dare_widget);
            boolean isImproveVisibilityOn = prefs.getBoolean("improve_visibility", false);
            if (isImproveVisibilityOn) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }
        views.setInt(R.id.bottle_image, "setColorFilter",  Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));

        // Without an options bundle the container keeps the size set in the layout.
        if (newOptions != null) {
            int widgetWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int widgetHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            float widgetSize;
            // Example with the defaults: a 250 x 110 dp widget is under 145 tall, so size =
            // min(250, 200) = 200; a 180 x 160 dp widget gives min(180, 160) = 160. The container
            // becomes size by size dp.
            if (widgetHeight < widgetMinHeightThreshold) {
                widgetSize = Math.min(widgetWidth, widgetMaxWidthForScaling);
            } else {
                widgetSize = Math.min(widgetWidth, widgetHeight);
            }
            views.setViewLayoutHeight(R.id.widget_container, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        views.setImageViewResource(R.id.bottle_image, R.drawable.bottle);
        // Unlike the spin frames, a redraw shows the spin_initial_state overlay and hides any
        // result; during a spin the next frame hides the overlay again.
        views.setImageViewResource(R.id.spin_overlay, R.drawable.spin_initial_state);
        views.setViewVisibility(R.id.bottle_image, View.VISIBLE);
        views.setViewVisibility(R.id.spin_overlay, View.VISIBLE);
        views.setViewVisibility(R.id.result_image, View.GONE);

        // Apply colors
        applyColors(context, views);

        // Keeps the last settled angle, so a redraw does not snap the bottle back to 0.
        views.setFloat(R.id.bottle_image, "setRotation", rotation);

        Intent spinIntent = StringFormatter.createIntent(context, TruthDareWidgetProvider.class, ACTION_SPIN);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                spinIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-instance cleanup for the removed ids is passed to WidgetCleanup after the base
        // handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
