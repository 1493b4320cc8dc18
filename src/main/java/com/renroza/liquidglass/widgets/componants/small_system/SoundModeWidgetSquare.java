/*
 * Drives a square home-screen widget that shows the phone's ringer mode (silent, vibrate or
 * normal) and switches the mode when one of the three icons is tapped. Taps arrive in onReceive as
 * SET_SILENT, SET_VIBRATE or SET_NORMAL broadcasts, which change the ringer through AudioManager,
 * record the new mode in a private preferences file and redraw every instance through
 * updateAllWidgets and updateWidget. updateWidget builds the RemoteViews from the license flag and
 * size thresholds in the default preferences, from the blur and colour settings, and from the live
 * ringer mode. A repeating one-minute UPDATE_WIDGET alarm from schedulePeriodicUpdates also
 * triggers redraws. onUpdate also registers a RingerModeObserver for each widget, which stays in
 * the shared observers map until onDeleted or onDisabled unregisters it. The static hint methods
 * swap the mode icons for a tap-to-reconfigure message.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.MiscUtils;
import unnamed.RingerModeObserver;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask4;
import unnamed.WidgetUtils;

public class SoundModeWidgetSquare extends AppWidgetProvider {
    private static final String TAG = "SoundModeWidgetSquare";

    /**
     * Refresh period in milliseconds: 60000 puts the first alarm one minute after scheduling and
     * repeats it every minute, and the log in schedulePeriodicUpdates prints it as 60 seconds.
     */
    private static final int ALARM_INTERVAL = 60000;

    /**
     * Holds one observer per widget id, so that a later onUpdate can replace it and onDeleted or
     * onDisabled can unregister it. Being static, the map lives only as long as the process.
     */
    public static final ConcurrentHashMap<Integer, RingerModeObserver> observers = new ConcurrentHashMap<>();

    /**
     * Gives the active mode icon a darker shade of the tint. Red and green are scaled here, and
     * blue goes unscaled together with the factor to WidgetUtils.argbScaledBlue, which builds the
     * result. Example: 0xFF808080 with alpha 200 gives red = green = round(128 × 0.4) = 51. An
     * alpha of 60 or less, or a colour of 0, returns the input unchanged.
     */
    public static int darkenIconColor(int color, int tintAlpha) {
        // Only darken if we have the color and the icon tint alpha is above 60
        if (color != 0 && tintAlpha > 60) {
            // Darken by 60% to make it darker (0.4 of original brightness)
            float factor = 0.4f;

            int alpha = Color.alpha(color);
            int red = Math.round(Color.red(color) * factor);
            int green = Math.round(Color.green(color) * factor);
            int blue = Color.blue(color);

            return WidgetUtils.argbScaledBlue(blue, factor, alpha, red, green);
        }
        return color; // Return original color if no darkening needed
    }

    /**
     * Runs when the first instance is placed and starts the refresh alarm; onUpdate reschedules
     * the same alarm later.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(TAG, "Widget enabled");
        schedulePeriodicUpdates(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(TAG, "Widget disabled");

        // Clean up all observers
        for (RingerModeObserver observer : observers.values()) {
            unregisterObserver(context, observer);
        }
        observers.clear();

        // Cancel alarms
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Built with the same helper, the same action and request code 0 as in
        // schedulePeriodicUpdates, so this PendingIntent matches the one the alarm holds and
        // cancel removes it. Changing either side alone would leave the alarm running.
        Intent intent = StringFormatter.actionIntent(context, SoundModeWidgetSquare.class, "UPDATE_WIDGET");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        Log.d(TAG, "Periodic updates cancelled");
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.logDebugWithIndex(new StringBuilder("onUpdate called for "), appWidgetIds.length, " widgets", TAG);

        // Ensure the theme checker service is running
        ServiceHelper.startServiceIfNotStarted(
                context, SoundModeWidgetSquare.class,
                ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            // Update widget immediately with current size
            updateWidget(context, appWidgetManager, appWidgetId, options);

            // Replace any existing observer for this widget with a new one
            RingerModeObserver existingObserver = observers.get(appWidgetId);
            // Unregistering the old observer before the put overwrites its map entry stops the
            // resolver from keeping an unreachable second callback after repeated onUpdate calls.
            if (existingObserver != null) {
                unregisterObserver(context, existingObserver);
            }

            // The main-looper handler makes the observer's callbacks run on the main thread. The
            // observer goes into the map before registration, so if registration fails it is still
            // there for a later unregister.
            RingerModeObserver observer = new RingerModeObserver(
                    new Handler(Looper.getMainLooper()), context, appWidgetId);
            observers.put(appWidgetId, observer);

            try {
                // Both the ringer-mode and the ring-volume settings are watched, with
                // notifyForDescendants set to false, so only changes to these exact URIs are
                // reported. A null URI simply skips that registration.
                Uri ringerModeUri = Settings.System.getUriFor("mode_ringer");
                if (ringerModeUri != null) {
                    context.getContentResolver().registerContentObserver(
                            ringerModeUri, false, observer);
                }

                Uri volumeUri = Settings.System.getUriFor("volume_ring");
                if (volumeUri != null) {
                    context.getContentResolver().registerContentObserver(
                            volumeUri, false, observer);
                }

                Log.d(TAG, "Content observer registered for widget " + appWidgetId);
            } catch (Exception e) {
                // The failure is only logged and the loop goes on to the next widget; this widget
                // has already been drawn above.
                WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error registering content observer: "), TAG);
            }
        }

        // Cancels and re-sets the alarm, so repeated onUpdate calls still leave only one alarm.
        schedulePeriodicUpdates(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d(TAG, "onReceive: " + action);

        // For mode change actions, ensure immediate update
        boolean isModeChange = false;

        if ("SET_SILENT".equals(action) || "SET_VIBRATE".equals(action) || "SET_NORMAL".equals(action)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Changing the ringer mode can require Do Not Disturb policy access. Without that
            // access, the user is sent to the access settings screen with a toast, and the method
            // returns before any mode is set, so no redraw happens.
            if (!nm.isNotificationPolicyAccessGranted()) {
                Intent permissionIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context has no task of its
                // own to start an activity in.
                permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(permissionIntent);
                Toast.makeText(context, "Please allow DND access to change sound mode.", Toast.LENGTH_LONG).show();
                return;
            }

            // This is only a starting value: the outer if restricts the action to the three
            // strings, and each case assigns the matching mode.
            int newMode = AudioManager.RINGER_MODE_NORMAL;

            switch (action) {
                case "SET_SILENT":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    newMode = AudioManager.RINGER_MODE_SILENT;
                    break;
                case "SET_VIBRATE":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null && vibrator.hasVibrator()) {
                        // A 100 ms one-shot buzz confirms vibrate mode; a device without a
                        // vibrator skips it.
                        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    newMode = AudioManager.RINGER_MODE_VIBRATE;
                    break;
                case "SET_NORMAL":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    newMode = AudioManager.RINGER_MODE_NORMAL;
                    break;
            }

            // Save the mode to SharedPreferences
            SharedPreferences prefs = context.getSharedPreferences("SoundModeWidgetSquare", Context.MODE_PRIVATE);
            // Kept in the widget's own preferences file, separate from the default preferences
            // that hold the license flag and size thresholds; updateWidget later compares this
            // value with the live mode.
            prefs.edit().putInt("last_mode", newMode).apply();

            isModeChange = true;
        }

        // For mode changes, update all widgets immediately
        if (isModeChange) {
            // Both branches redraw every instance, not only the one that was tapped, because all
            // of them show the same system state.
            updateAllWidgets(context);
        } else if ("UPDATE_WIDGET".equals(action) ||
                "FORCE_UPDATE".equals(action)) {
            // For periodic or forced updates, update all widgets
            updateAllWidgets(context);
        }
    }

    /**
     * Redraws each instance of this provider with the size options the manager currently holds for
     * it.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidgetSquare.class);
        WidgetHelper.logDebugWithIndex(new StringBuilder("Updating "), appWidgetIds.length, " widgets", TAG);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        for (int widgetId : appWidgetIds) {
            // Clean up observers for deleted widgets
            RingerModeObserver observer = observers.remove(widgetId);
            if (observer != null) {
                unregisterObserver(context, observer);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Update widget with new size
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Also call resize helper for proper scaling
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes the RemoteViews for one widget. The license flag picks the layout, and the
     * licensed layout gets the blurred background and the reconfigure tap. Size, icons, colours
     * and tap broadcasts then follow from the live ringer mode. The push happens only inside the
     * options != null block, so with null options nothing is sent, not even the unlicensed layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId, Bundle options) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Heights below this value (dp, default 145) switch sizing to the width-based rule, and
        // the next value (default 200) caps that width.
        int HIDE = sp.getInt("widget_min_height_threshold", 145);
        int maxWidthForMinHeightScaling = sp.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        // Licensing gate
        if (!sp.getBoolean("SoundModeWidgetSquare", false)) {
            // The license flag is a boolean stored under the class name in the default
            // preferences. When it is false or absent, the unlicensed layout is used and a tap on
            // it opens LicenseGate's recovery intent.
            views = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.sound_mode_widget_square_r);
            // A null bitmap leaves the layout's own background in place, with no overlay or tint.
            Bitmap  blurred = WallpaperBlurHelper
                    .loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig cfg =
                        BlurConfig.load(context);
                // Color layer: effective BG colour for this widget
                int darkLight = cfg.getDarkLightColor();
                if (darkLight != 0) {
                    // copy with true returns a mutable bitmap, which a Canvas needs to draw on,
                    // and it keeps the overlay off the bitmap the loader returned.
                    blurred = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas =
                            new Canvas(blurred);
                    Paint overlay =
                            WidgetHelpers.createColorPaint(darkLight);
                    // SRC_ATOP paints the colour only where the blurred image already has pixels
                    // and keeps the image's alpha, so transparent areas stay transparent.
                    overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlay);
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                // A tint of 0 means none, so no colour filter is set.
                int tint = cfg.getTintColor();
                if (tint != 0) views.setInt(R.id.background_image,
                        "setColorFilter", tint);
            }
            // Hides the reconfigure hint that applyHintVisibility shows. The mode icons are made
            // visible again further down.
            views.setViewVisibility(R.id.sound_hint_text, View.GONE);
            Intent configureIntent = new Intent(context, WidgetConfigureActivity.class);
            configureIntent.putExtra("appWidgetId", appWidgetId);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tapping the widget body opens WidgetConfigureActivity for this id, with reconfigure
            // set to true and the same flags as createReconfigureIntent.
            views.setOnClickPendingIntent(R.id.root_main,
                    WidgetTapIntents.getActivity(context, appWidgetId,
                            configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        }

        // Without size options the widget is left as it is
        if (options != null) {
            int actualWidth = WidgetSize.width(options);
            int actualHeight = WidgetSize.height(options);

            // Initial size setup with threshold logic
            float initialSize;

            // Example with the default thresholds: 250×120 dp is below 145 high, so the size is
            // min(250, 200) = 200. A 180×160 dp widget uses min(180, 160) = 160. The root is then
            // set to that square in dp.
            if (actualHeight < HIDE) {
                // When height < threshold, use width but clamp to max for scaling
                initialSize = Math.min(actualWidth, maxWidthForMinHeightScaling);
            } else {
                // Width and height both follow normal rules
                initialSize = Math.min(actualWidth, actualHeight);
            }

            // Apply the size
            views.setViewLayoutHeight(R.id.root_main, initialSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.root_main, initialSize, TypedValue.COMPLEX_UNIT_DIP);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // What is drawn always follows this live system mode, never the saved one.
            int mode = audioManager.getRingerMode();

            // Sync the saved mode with the system mode when they differ
            SharedPreferences prefs = context.getSharedPreferences("SoundModeWidgetSquare", Context.MODE_PRIVATE);
            // -1 means no mode has been saved yet, so the mismatch check is skipped on first use.
            int lastSavedMode = prefs.getInt("last_mode", -1);

            // Whenever the saved and live modes differ, for example after the mode was changed
            // outside the widget, the saved value is overwritten with the live one. This does not
            // change what gets drawn.
            if (lastSavedMode != -1 && lastSavedMode != mode) {
                MiscUtils.logIntPair(mode, lastSavedMode, "Mode mismatch detected. System: ", ", Saved: ", TAG);
                context.getSharedPreferences("SoundModeWidgetSquare", Context.MODE_PRIVATE).edit().putInt("last_mode", mode).apply();
            }

            // Highlighting colors
            BlurConfig iconConfig =
                    BlurConfig.load(context);
            // The same tint goes on imageHour and, in the switch below, on every mode icon and
            // background. iconTintAlpha is used only in darkenIconColor, to decide whether the
            // active icon is darkened.
            int iconColor = iconConfig.getIconTintColor();
            views.setInt(R.id.imageHour, "setColorFilter", iconColor);
            int iconAlpha = iconConfig.iconTintAlpha;

            // Visibility management
            views.setViewVisibility(R.id.silent_area_main, View.VISIBLE);
            views.setViewVisibility(R.id.vibrate_area_main, View.VISIBLE);
            views.setViewVisibility(R.id.normal_area_main, View.VISIBLE);

            // Set default images
            views.setImageViewResource(R.id.silent_area_main, R.drawable.ic_silent_inactive);
            views.setImageViewResource(R.id.vibrate_area_main, R.drawable.ic_vibrate_inactive);
            views.setImageViewResource(R.id.normal_area_main, R.drawable.ic_normal_inactive);

            // Always set default background
            views.setImageViewResource(R.id.silent_area_main1, R.drawable.round_bg);
            views.setImageViewResource(R.id.vibrate_area_main1, R.drawable.round_bg);
            views.setImageViewResource(R.id.normal_area_main1, R.drawable.round_bg);

            // Each case swaps in the active icon and background for its mode and gives that icon
            // the darkened colour. Every other icon and all three backgrounds get the plain tint.
            // A mode outside the three cases keeps the defaults above, with no icon filters set
            // here.
            switch (mode) {
                case AudioManager.RINGER_MODE_SILENT:
                    views.setImageViewResource(R.id.silent_area_main, R.drawable.ic_silent_active);
                    views.setImageViewResource(R.id.silent_area_main1, R.drawable.rounded_active_silent);
                    views.setInt(R.id.silent_area_main,"setColorFilter",darkenIconColor(iconColor, iconAlpha));
                    views.setInt(R.id.vibrate_area_main,"setColorFilter",iconColor);
                    views.setInt(R.id.normal_area_main,"setColorFilter",iconColor);
                    views.setInt(R.id.silent_area_main1,"setColorFilter",iconColor);
                    views.setInt(R.id.vibrate_area_main1,"setColorFilter",iconColor);
                    views.setInt(R.id.normal_area_main1,"setColorFilter",iconColor);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    views.setImageViewResource(R.id.vibrate_area_main, R.drawable.ic_vibrate_active);
                    views.setImageViewResource(R.id.vibrate_area_main1, R.drawable.rounded_active_silent);
                    views.setInt(R.id.vibrate_area_main,"setColorFilter",darkenIconColor(iconColor, iconAlpha));
                    views.setInt(R.id.silent_area_main,"setColorFilter",iconColor);
                    views.setInt(R.id.normal_area_main,"setColorFilter",iconColor);
                    views.setInt(R.id.silent_area_main1,"setColorFilter",iconColor);
                    views.setInt(R.id.vibrate_area_main1,"setColorFilter",iconColor);
                    views.setInt(R.id.normal_area_main1,"setColorFilter",iconColor);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    views.setImageViewResource(R.id.normal_area_main, R.drawable.ic_normal_active);
                    views.setImageViewResource(R.id.normal_area_main1, R.drawable.rounded_active_silent);
                    views.setInt(R.id.normal_area_main,"setColorFilter",darkenIconColor(iconColor, iconAlpha));
                    views.setInt(R.id.silent_area_main1,"setColorFilter",iconColor);
                    views.setInt(R.id.vibrate_area_main1,"setColorFilter",iconColor);
                    views.setInt(R.id.normal_area_main1,"setColorFilter",iconColor);
                    views.setInt(R.id.vibrate_area_main,"setColorFilter",iconColor);
                    views.setInt(R.id.silent_area_main,"setColorFilter",iconColor);
                    break;
            }

            // Set up click intents; each call returns a fresh intent for the next mode
            Intent silentIntent = WidgetHelper.setClickAndCreateIntent(views, R.id.silent_area_main,
                    PendingIntent.getBroadcast(
                            context, 1,
                            StringFormatter.actionIntent(context, SoundModeWidgetSquare.class, "SET_SILENT"),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                    context, SoundModeWidgetSquare.class);

            // Request codes 1, 2 and 3 differ from each other and from the alarm's 0, and the
            // actions differ too, so FLAG_UPDATE_CURRENT on one PendingIntent never rewrites
            // another.
            Intent vibrateIntent = WidgetHelper.setClickAndCreateIntent(views, R.id.vibrate_area_main,
                    PendingIntent.getBroadcast(
                            context, 2,
                            silentIntent.setAction("SET_VIBRATE"),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                    context, SoundModeWidgetSquare.class);

            // The last area needs no follow-up intent, so the plain setOnClickPendingIntent is
            // used instead of the helper.
            views.setOnClickPendingIntent(R.id.normal_area_main,
                    PendingIntent.getBroadcast(
                            context, 3,
                            vibrateIntent.setAction("SET_NORMAL"),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            try {
                // A failed push is logged and not rethrown, so one failing widget does not stop
                // updateAllWidgets from drawing the others.
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                Log.d(TAG, "Widget " + appWidgetId + " updated successfully. Mode: " + mode);
            } catch (Exception e) {
                WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error updating widget: "), TAG);
            }
        }
    }

    /**
     * Cancels any earlier alarm for the matching PendingIntent and sets a fresh repeating one.
     * Calling this from onEnabled and from every onUpdate therefore still leaves a single alarm,
     * though each call restarts the one-minute wait. RTC alarms do not wake the device, and
     * repeating alarms are inexact on current Android versions, so refreshes can arrive late.
     */
    public static void schedulePeriodicUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.actionIntent(context, SoundModeWidgetSquare.class, "UPDATE_WIDGET");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(
                AlarmManager.RTC,
                System.currentTimeMillis() + ALARM_INTERVAL,
                ALARM_INTERVAL,
                pendingIntent);

        Log.d(TAG, "Periodic updates scheduled every " + (ALARM_INTERVAL / 1000) + " seconds");
    }

    // Helper method to unregister observer
    public static void unregisterObserver(Context context, RingerModeObserver observer) {
        // A null observer is ignored, and resolver exceptions are logged rather than thrown, so
        // the cleanup loops in onDisabled and onDeleted go on with the remaining observers.
        if (observer != null) {
            try {
                context.getContentResolver().unregisterContentObserver(observer);
                Log.d(TAG, "Content observer unregistered");
            } catch (Exception e) {
               WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error unregistering content observer: "), TAG);
            }
        }
    }

    /**
     * Hides all mode indicator icons and shows the "tap to re-configure" hint.
     */
    public static void applyHintVisibility(RemoteViews views) {
        // Hides both the icon view and the background view of each mode, so only the hint text is
        // left where the modes were.
        views.setViewVisibility(R.id.silent_area_main, View.GONE);
        views.setViewVisibility(R.id.silent_area_main1, View.GONE);
        views.setViewVisibility(R.id.vibrate_area_main, View.GONE);
        views.setViewVisibility(R.id.vibrate_area_main1, View.GONE);
        views.setViewVisibility(R.id.normal_area_main, View.GONE);
        views.setViewVisibility(R.id.normal_area_main1, View.GONE);
        views.setViewVisibility(R.id.sound_hint_text, View.VISIBLE);
    }

    /**
     * Returns an activity PendingIntent that opens WidgetConfigureActivity for this widget with
     * reconfigure set to true. NEW_TASK allows the start from outside an activity, and CLEAR_TOP
     * clears any activities above an already running instance.
     */
    public static PendingIntent createReconfigureIntent(int appWidgetId, Context context) {
        Intent intent = WidgetUtils.intentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        int unusedFlag = 5 & 1;
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Shows the re-configure hint on every widget, blurring the wallpaper behind it on a
     * background thread when the widget's saved position and size are known.
     */
    public static void showReconfigureHints(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context,
                SoundModeWidgetSquare.class);
        // A null id array skips the whole loop.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The saved position and size come from WidgetConfigureActivity and decide whether
                // the blurred hint can be built.
                int left = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int top = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // The blur path needs a non-negative position and positive sizes. Example: x 40, y
                // 300 and a size of 170.6×170.2 pass, and the task gets 170×170 after the int
                // casts; a negative x falls through to the plain hint.
                if (left >= 0 && top >= 0 && !(width <= 0.0F) && !(height <= 0.0F)) {
                    // Each qualifying widget gets its own HandlerThread named after its id. The
                    // thread itself is handed to WidgetHintTask4 along with the geometry.
                    HandlerThread thread = new HandlerThread(
                            StringFormatter.concat("SoundModeWidgetSquareHintBlur-", appWidgetId));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintTask4(appContext, left, top, (int) width, (int) height,
                                    appWidgetId, thread, 16));
                } else {
                    // Without usable saved geometry, the hint is pushed at once on the licensed
                    // layout with no blurred background, and tapping the hint text opens the
                    // reconfigure screen. The license flag is not checked on this path.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(),
                            R.layout.sound_mode_widget_square_r);
                    applyHintVisibility(views);
                    views.setOnClickPendingIntent(R.id.sound_hint_text,
                            createReconfigureIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }
}
