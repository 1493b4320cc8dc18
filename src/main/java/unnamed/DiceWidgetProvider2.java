/*
 * Runs a home-screen dice widget: a tap broadcasts a spin action, onReceive picks the result and
 * total rotation, and spin redraws every instance of this provider. Each step below 20 shows a
 * random animation frame at an eased angle, and a later step shows the result face upright. State
 * lives in static fields (handler, currentResult, rotation) plus an isSpinning flag in the
 * DiceWidgetR preferences, because each broadcast may reach a new provider instance. Each
 * non-final spin step posts a WidgetRefreshTask3 to the shared handler 50 ms later. updateWidget
 * and createRemoteViews both pick between an unlicensed layout and the dice layout from a boolean
 * preference keyed by this class's simple name.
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
import com.renroza.liquidglass.widgets.services.DiceSoundService;

import java.util.Random;

public final class DiceWidgetProvider2 extends AppWidgetProvider {
    /**
     * Static so a later broadcast, which may reach a new provider instance, can cancel steps
     * posted by an earlier spin; it stays null until the first spin action, and onReceive tests
     * for that null.
     */
    public static Handler handler;
    public static final Random random;
    /**
     * Face shown when idle, from 1 to 6; updateWidget indexes resultFrames with it minus one, so a
     * value outside 1 to 6 would go out of bounds.
     */
    public static int currentResult;
    /**
     * Offset added to the eased angle; spin sets it at step 19 and resets it to 0 when the result
     * is shown.
     */
    public static float rotation;
    /**
     * Six drawables each: animFrames are drawn in random order while spinning, and resultFrames is
     * read at index result minus one once spinning ends.
     */
    public static final int[] animFrames;
    public static final int[] resultFrames;

    static {
        Color.parseColor("#000000");
        Color.parseColor("#f5ca00");
        random = new Random();
        currentResult = 1;
        rotation = 0.0f;
        animFrames = new int[]{R.drawable.dice_anim_1, R.drawable.dice_anim_2, R.drawable.dice_anim_3, R.drawable.dice_anim_4, R.drawable.dice_anim_5, R.drawable.dice_anim_6};
        resultFrames = new int[]{R.drawable.dice_result_1, R.drawable.dice_result_2, R.drawable.dice_result_3, R.drawable.dice_result_4, R.drawable.dice_result_5, R.drawable.dice_result_6};
    }

    /**
     * Builds the base views for spin steps. If the boolean under this class's simple name is false
     * or absent, it returns the unlicensed layout with a tap routed to LicenseGate.recoveryIntent.
     * Otherwise it returns the dice layout, showing the extra background view (0, VISIBLE) or
     * removing it (8, GONE) per improve_visibility.
     */
    public static RemoteViews createRemoteViews(Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DiceWidgetProvider2.class.getSimpleName(), false)) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return remoteViews;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.dice_widget_r);
        remoteViews.setViewVisibility(R.id.background_image_improve, PreferenceManager.getDefaultSharedPreferences(context).getBoolean("improve_visibility", false) ? 0 : 8);
        return remoteViews;
    }

    /**
     * Redraws one widget at rest: same layout choice as createRemoteViews, then the current face
     * upright and a tap that sends the spin action back to this provider. options may be null,
     * which skips sizing; the thresholds default to 145 and 200 when unset.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews remoteViews;
        if (!prefs.getBoolean(DiceWidgetProvider2.class.getSimpleName(), false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.dice_widget_r);
            if (prefs.getBoolean("improve_visibility", false)) {
                remoteViews.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }
        if (options != null) {
            int minWidth = options.getInt("appWidgetMinWidth");
            int minHeight = options.getInt("appWidgetMinHeight");
            // The computed size is not applied to the views
            if (minHeight < minHeightThreshold) {
                Math.min(minWidth, maxWidthForScaling);
            } else {
                Math.min(minWidth, minHeight);
            }
        }
        // currentResult 1 to 6 maps to index 0 to 5; for example, result 4 shows resultFrames[3].
        int resultIndex = currentResult - 1;
        remoteViews.setImageViewResource(R.id.dice_image, resultFrames[resultIndex]);
        remoteViews.setViewVisibility(R.id.dice_image, View.VISIBLE);
        remoteViews.setFloat(R.id.dice_image, "setRotation", 0.0f);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one PendingIntent
        // whose extras are replaced on each call; FLAG_IMMUTABLE stops the sender from filling in
        // the intent.
        remoteViews.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getBroadcast(context, 0, StringFormatter.createActionIntent(context, DiceWidgetProvider2.class, "com.example.darkglass.widgetspro.componants.game.DICE_ANIMATION_SPIN"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Runs one animation step: a step of 20 or more ends the spin, and a lower step draws a frame.
     * result must be 1 to 6 because it indexes resultFrames at result minus one, and totalRotation
     * is the full eased sweep in degrees.
     */
    public final void spin(float totalRotation, int step, int result, Context context) {
        if (step >= 20) {
            // Clears the busy flag so onReceive accepts the next tap.
            context.getSharedPreferences("DiceWidgetR", Context.MODE_PRIVATE).edit().putBoolean("isSpinning", false).apply();
            LogHelper.logDebugIndexed(result, "Dice animation completed, showing final result: ", "DiceWidgetR");
            // Stored so later redraws through updateWidget, on update or resize, keep showing this
            // face.
            currentResult = result;
            rotation = 0.0f;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, DiceWidgetProvider2.class);
            int resultImage = resultFrames[result - 1];
            MiscUtils.logStringInt("Showing final result image for: ", ", Rotation: 0\u00b0 (straight)", result, "DiceWidgetR");
            int count = appWidgetIds.length;
            int index = 0;
            // Every instance gets the result face, upright, and its tap on widget_container again,
            // since the step views below set no tap there.
            while (index < count) {
                int appWidgetId = appWidgetIds[index];
                RemoteViews remoteViews = DiceWidgetProvider2.createRemoteViews(context);
                remoteViews.setImageViewResource(R.id.dice_image, resultImage);
                remoteViews.setViewVisibility(R.id.dice_image, View.VISIBLE);
                remoteViews.setFloat(R.id.dice_image, "setRotation", 0.0f);
                remoteViews.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getBroadcast(context, 0, StringFormatter.createActionIntent(context, DiceWidgetProvider2.class, "com.example.darkglass.widgetspro.componants.game.DICE_ANIMATION_SPIN"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
                ++index;
            }
        } else {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, DiceWidgetProvider2.class);
            // Picks one of the six frames independently on each step, so the same frame can
            // repeat.
            int frameIndex = random.nextInt(6);
            int frameImage = animFrames[frameIndex];
            // Ease-out cubic progress over 20 steps
            float angle = (float)step / 20.0f;
            // Worked example: step 10 gives p = 0.5 and 1 - 0.5^3 = 0.875; with totalRotation 1800
            // and rotation 0 the angle is 1575 mod 360 = 135 degrees. Motion is fast at first and
            // slows near the end.
            angle = 1.0f - (float)Math.pow(1.0f - angle, 3.0);
            angle = (angle * totalRotation + rotation) % 360.0f;
            // Step 19 is the last drawn frame (1 - 0.05^3 = 0.999875 of the sweep), so its angle
            // is saved; step 20 then resets rotation to 0.
            if (step == 19) {
                rotation = angle;
            }
            MiscUtils.logBuilderWithTag(StringFormatter.buildWithNumber(step, "Step ", "/20 - Image: ").append(frameIndex + 1).append(", Rotation: ").append(angle), "\u00b0", "DiceWidgetR");
            int count = appWidgetIds.length;
            for (int index = 0; index < count; ++index) {
                int appWidgetId = appWidgetIds[index];
                RemoteViews remoteViews = DiceWidgetProvider2.createRemoteViews(context);
                remoteViews.setImageViewResource(R.id.dice_image, frameImage);
                remoteViews.setViewVisibility(R.id.dice_image, View.VISIBLE);
                remoteViews.setFloat(R.id.dice_image, "setRotation", angle);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
            }
            // Posted to the static handler, so onDisabled or a new spin can drop it with
            // removeCallbacksAndMessages.
            handler.postDelayed(new WidgetRefreshTask3(this, context, step, result, totalRotation, 1), 50L);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        // Passes the resize to WidgetConfigureActivity.scheduleResize with the application
        // context, then redraws this widget with the new options bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, bundle);
        DiceWidgetProvider2.updateWidget(context, appWidgetManager, appWidgetId, bundle);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Drops queued spin steps so none redraw after the last instance is gone; handler is still
        // null if no spin ever started.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Clears the whole DiceWidgetR preferences file, isSpinning included.
        context.getSharedPreferences("DiceWidgetR", Context.MODE_PRIVATE).edit().clear().apply();
        // A failure to stop the sound service is logged rather than thrown.
        try {
            context.stopService(new Intent(context, DiceSoundService.class));
        }
        catch (Exception exception) {
            LogHelper.logErrorWithMessage(exception, new StringBuilder("Error stopping sound service: "), "DiceWidgetR");
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // A fresh start is idle: the flag is cleared and the die shows face 1 upright.
        StringFormatter.putBooleanPref(context, "DiceWidgetR", Context.MODE_PRIVATE, "isSpinning", false);
        currentResult = 1;
        rotation = 0.0f;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Taps during a spin are ignored; the flag is set before any animation starts. A flag left
        // from an earlier process has no handler behind it and is ignored.
        if ("com.example.darkglass.widgetspro.componants.game.DICE_ANIMATION_SPIN".equals(intent.getAction()) && (!context.getSharedPreferences("DiceWidgetR", Context.MODE_PRIVATE).getBoolean("isSpinning", false) || handler == null)) {
            StringFormatter.putBooleanPref(context, "DiceWidgetR", Context.MODE_PRIVATE, "isSpinning", true);
            Log.d("DiceWidgetR", "Starting dice animation for 1 second");
            // A failure to start the sound is logged, and the spin still runs.
            try {
                intent = new Intent(context, DiceSoundService.class);
                intent.setAction("ACTION_PLAY_DICE_ROLL_SOUND");
                context.startService(intent);
                Log.d("DiceWidgetR", "1-second dice roll sound started");
            }
            catch (Exception exception) {
                LogHelper.logErrorWithMessage(exception, new StringBuilder("Error starting dice roll sound: "), "DiceWidgetR");
            }
            // Drops any steps still queued on the previous handler before it is replaced.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // result is 1 to 6. totalRotation lies in [1440, 2880) degrees, 4 to under 8 turns;
            // for example, nextFloat 0.5 gives (2 + 4) * 360 = 2160.
            int result = random.nextInt(6) + 1;
            float totalRotation = (random.nextFloat() * 4.0f + 4.0f) * 360.0f;
            Log.d("DiceWidgetR", "Final result will be: " + result + ", Total rotation: " + totalRotation + "\u00b0");
            // The no-argument Handler binds to the calling thread's Looper; onReceive runs on the
            // main thread, so steps run there too.
            handler = new Handler();
            // Step 0 is drawn at once; later steps come from the posted tasks.
            this.spin(totalRotation, 0, result, context);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts ThemeCheckerService through ServiceHelper.startServiceIfNotStarted before
        // redrawing each requested widget with its current options.
        ServiceHelper.startServiceIfNotStarted(context, DiceWidgetProvider2.class, ThemeCheckerService.class);
        int count = appWidgetIds.length;
        for (int i = 0; i < count; ++i) {
            int appWidgetId = appWidgetIds[i];
            DiceWidgetProvider2.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
