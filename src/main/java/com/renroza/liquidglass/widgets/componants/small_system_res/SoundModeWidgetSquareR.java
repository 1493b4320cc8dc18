/*
 * Home-screen widget that shows the ringer mode (silent, vibrate or normal) as three buttons and
 * switches the mode when one is tapped. Taps arrive as broadcasts in onReceive, which checks Do
 * Not Disturb policy access, changes the audio state, records the chosen mode and redraws every
 * instance through updateWidget. updateWidget builds either a locked layout or the glass layout: a
 * blurred and tinted wallpaper background, with active and inactive icons chosen from the live
 * ringer mode. Per-widget content observers held in a static map, plus a repeating 60-second
 * alarm, keep the display in step with changes made elsewhere, and onDeleted and onDisabled undo
 * them. A private SharedPreferences file named after TAG carries the saved ring volume and last
 * mode between calls.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.AlarmManager;
import android.app.AutomaticZenRule;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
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
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.RingerModeObserver;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask4;
import unnamed.WidgetUpdateRunnable;
import unnamed.WidgetUtils;

/**
 * AppWidgetProvider for the square sound-mode widget; every helper is static so other classes such
 * as the delayed update runnable and observers can call back into it without an instance.
 */
public class SoundModeWidgetSquareR extends AppWidgetProvider {

    /**
     * Doubles as the log tag and as the name of the private SharedPreferences file holding
     * "saved_ring_volume" and "last_mode".
     */
    private static final String TAG = "SoundModeWidgetSquareR";
    /**
     * One observer per widget id, kept for the life of the process so onUpdate can replace it,
     * onDeleted can drop it and onDisabled can unregister every remaining one; concurrent because
     * observers and receivers may touch it from different threads.
     */
    public static final ConcurrentHashMap<Integer, RingerModeObserver> observers = new ConcurrentHashMap<>();

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d(TAG, "onReceive: " + action);

        // Both the periodic alarm and external force requests just redraw all instances without
        // touching audio state.
        if ("UPDATE_WIDGET".equals(action) || "FORCE_UPDATE".equals(action)) {
            updateAllWidgets(context);
            return;
        }

        // Mode-change broadcasts come from the three button PendingIntents built at the end of
        // updateWidget.
        if ("SET_SILENT".equals(action) ||
                "SET_VIBRATE".equals(action) ||
                "SET_NORMAL".equals(action)) {

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // These changes touch Do Not Disturb state, which the platform only permits with
            // notification policy access; without it the user is sent to the grant screen and no
            // mode is changed on this tap.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
                Toast.makeText(context, "Please allow DND access to change sound mode.", Toast.LENGTH_LONG).show();
                return;
            }

            // Set by each branch and stored as "last_mode" after the switch, so updateWidget can
            // compare it to the system mode later.
            int newMode;
            switch (action) {
                case "SET_SILENT":
                    Context appCtx = context.getApplicationContext();

                    // Logs the audio and zen state before and after the change to make the silent
                    // transition traceable in logcat.
                    logSoundState(appCtx, audioManager, notificationManager, "before silent");

                    // 1) Disable DND first
                    turnDndOff(appCtx, notificationManager);

                    // 2) Remember current ring volume so we can restore it later
                    try {
                        // Only a non-zero volume is saved, so a second silent tap while already at
                        // 0 keeps the earlier level for restoreRingerStreams to bring back.
                        int currentRing = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        if (currentRing > 0) {
                            appCtx.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                                    .edit()
                                    .putInt("saved_ring_volume", currentRing)
                                    .apply();
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Failed to save ring volume: " + e.getMessage(), e);
                    }

                    // 3) For silent: zero ring volume
                    try {
                        // Silent is reached by driving the ring volume to 0 rather than by
                        // setRingerMode; FLAG_ALLOW_RINGER_MODES lets this volume change also move
                        // the ringer mode.
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);
                    } catch (Exception e) {
                        Log.w(TAG, "Failed to zero ring stream: " + e.getMessage(), e);
                    }

                    logSoundState(appCtx, audioManager, notificationManager, "after ring volume 0");

                    // 4) Update UI after state settles
                    final BroadcastReceiver.PendingResult pr = goAsync();
                    // Copies to final locals so the runnable can capture them; goAsync above keeps
                    // the broadcast alive past onReceive returning, and its PendingResult is
                    // handed to the runnable.
                    final AudioManager finalAudioManager = audioManager;
                    final Context finalAppCtx = appCtx;
                    final NotificationManager finalNm = notificationManager;
                    // The extra redraw runs 350 ms later on the main looper, after the system has
                    // applied the silent change, since the immediate updateAllWidgets below may
                    // still read the old mode.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new WidgetUpdateRunnable(this, finalAudioManager, finalAppCtx, finalNm, pr),
                            350);
                    newMode = AudioManager.RINGER_MODE_SILENT;
                    break;

                case "SET_VIBRATE":
                    // Unmutes and refills the ring stream first; otherwise a ring volume left at 0
                    // by the silent path could pull the mode back to silent or vibrate after it is
                    // set here.
                    restoreRingerStreams(context, audioManager);

                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    // Vibrate as feedback
                    Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // Short 100 ms buzz confirms the switch; skipped on devices without a vibrator
                    // or when the service is absent.
                    if (vib != null && vib.hasVibrator()) {
                        vib.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    newMode = AudioManager.RINGER_MODE_VIBRATE;
                    break;

                case "SET_NORMAL":
                    restoreRingerStreams(context, audioManager);

                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    newMode = AudioManager.RINGER_MODE_NORMAL;
                    break;

                // Unreachable for the three guarded actions, but gives newMode a value so the
                // compiler accepts its use below.
                default:
                    newMode = AudioManager.RINGER_MODE_NORMAL;
            }

            // Records the requested mode and redraws at once; for silent this is in addition to
            // the delayed redraw posted above.
            saveLastMode(newMode, context);
            updateAllWidgets(context);
        }
    }

    /**
     * Diagnostic only: gathers ringer mode, global zen_mode, the current interruption filter and
     * enabled automatic zen rules into one log line; any field that cannot be read keeps its "n/a"
     * or -1 default instead of failing.
     */
    public static void logSoundState(Context ctx, AudioManager am, NotificationManager nm, String tag) {
        String zenRules = "n/a";
        int zenMode = -1;
        int currentFilter = -1;
        boolean policyGranted = false;
        try {
            currentFilter = nm.getCurrentInterruptionFilter();
            policyGranted = nm.isNotificationPolicyAccessGranted();
            // Listing automatic zen rules needs policy access, so rules are only read when it is
            // granted.
            if (policyGranted) {
                Map<String, AutomaticZenRule> map = nm.getAutomaticZenRules();
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, AutomaticZenRule> e : map.entrySet()) {
                    AutomaticZenRule r = e.getValue();
                    if (r != null && r.isEnabled()) {
                        sb.append(r.getName())
                                .append("(")
                                .append(r.getInterruptionFilter())
                                .append(") ");
                    }
                }
                // Each enabled rule appears as "name(filter)"; "none" distinguishes an empty
                // result from the unread "n/a".
                zenRules = sb.length() == 0 ? "none" : sb.toString().trim();
            }
        } catch (Exception ignored) { }

        try {
            zenMode = Settings.Global.getInt(ctx.getContentResolver(), "zen_mode", -1);
        } catch (Exception ignored) { }

        Log.d(TAG, "SoundState[" + tag + "] ringer=" + am.getRingerMode()
                + " zen_mode=" + zenMode
                + " filter=" + currentFilter
                + " policyGranted=" + policyGranted
                + " activeZenRules=" + zenRules);
    }

    /**
     * Forces interruptions back to "all" when Do Not Disturb is on, so silent set by the caller is
     * not mixed with an active DND mode; errors are logged and swallowed.
     */
    public static void turnDndOff(Context ctx, NotificationManager nm) {
        int zenMode = -1;
        try {
            zenMode = Settings.Global.getInt(ctx.getContentResolver(), "zen_mode", -1);
        } catch (Exception e) {
            // ignore
        }
        try {
            boolean shouldTurnOff;
            // The global zen_mode setting is preferred when readable: for example zen_mode 1 gives
            // shouldTurnOff true, and 0 leaves it alone.
            if (zenMode >= 0) {
                // 0 = zen mode off
                shouldTurnOff = zenMode != 0;
            } else {
                // Fallback when zen_mode could not be read (-1): any filter other than ALL or
                // UNKNOWN counts as DND being on.
                int currentFilter = nm.getCurrentInterruptionFilter();
                shouldTurnOff = currentFilter != NotificationManager.INTERRUPTION_FILTER_ALL &&
                        currentFilter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
            }
            if (shouldTurnOff) {
                nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to turn DND off: " + e.getMessage(), e);
        }
    }

    /**
     * Undoes the silent path before vibrate or normal is applied: unmutes ring and notification
     * streams, then, if ring volume is still 0, restores a usable level.
     */
    public static void restoreRingerStreams(Context ctx, AudioManager am) {
        try {
            // Flags 0 means no volume UI is shown and no ringer-mode side effects are requested.
            am.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
            am.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
            int ring = am.getStreamVolume(AudioManager.STREAM_RING);
            if (ring == 0) {
                int savedVol = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                        .getInt("saved_ring_volume", -1);
                // Uses the level saved by the silent path, or half the stream maximum with a floor
                // of 1; for example max 7 with nothing saved gives 7/2 = 3, and max 1 gives max(1,
                // 0) = 1.
                int targetVol = savedVol > 0 ? savedVol : Math.max(1, am.getStreamMaxVolume(AudioManager.STREAM_RING) / 2);
                am.setStreamVolume(AudioManager.STREAM_RING, targetVol, AudioManager.FLAG_ALLOW_RINGER_MODES);
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to restore ringer streams: " + e.getMessage(), e);
        }
    }


    /**
     * Redraws every placed instance of this provider, reading each one's current size options so
     * the layout matches its cell size.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidgetSquareR.class);

        Log.d(TAG, "Updating " + allWidgetIds.length + " widgets");
        for (int widgetId : allWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }
    }

    /**
     * Resizes redraw with the new options and then hand the id to the configure activity's resize
     * scheduling.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Runs for newly placed or refreshed instances: starts the theme checker service if needed,
     * redraws each widget, re-registers its observer and restarts the 60-second alarm.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate called for " + appWidgetIds.length + " widgets");

        // Start theme checker service
        ServiceHelper.startServiceIfNotStarted(context, SoundModeWidgetSquareR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);

            // Register content observer for each widget
            RingerModeObserver existingObserver = observers.get(appWidgetId);
            // Unregistering the previous observer first prevents one id from having two live
            // observers after repeated onUpdate calls.
            if (existingObserver != null) {
                unregisterObserver(context, existingObserver);
            }
            // The observer is bound to the main looper and to this widget id so its callbacks can
            // redraw the right instance.
            RingerModeObserver observer = new RingerModeObserver(new Handler(Looper.getMainLooper()), context, appWidgetId);
            observers.put(appWidgetId, observer);

            try {
                // Watches the ringer mode setting so changes made outside the widget (hardware
                // keys, quick settings) trigger a redraw; notifyForDescendants is false, so only
                // this exact URI fires.
                Uri modeSetting = Settings.System.getUriFor("mode_ringer");
                if (modeSetting != null) {
                    context.getContentResolver().registerContentObserver(modeSetting, false, observer);
                }

                // Ring volume is watched too, since the silent path works by zeroing this volume.
                Uri volumeSetting = Settings.System.getUriFor("volume_ring");
                if (volumeSetting != null) {
                    context.getContentResolver().registerContentObserver(volumeSetting, false, observer);
                }
                Log.d(TAG, "Content observer registered for widget " + appWidgetId);
            } catch (Exception e) {
                Log.e(TAG, "Error registering content observer: " + e.getMessage());
            }
        }

        // Schedule periodic updates
        schedulePeriodicUpdates(context);
    }

    /**
     * Shared cleanup runs first, then each removed id's observer is taken out of the map and
     * unregistered; ids without an observer are skipped.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            RingerModeObserver observer = observers.remove(appWidgetId);
            if (observer != null) {
                unregisterObserver(context, observer);
            }
        }
    }

    /**
     * The first instance being placed starts the periodic refresh alarm.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(TAG, "Widget enabled");
        schedulePeriodicUpdates(context);
    }

    /**
     * The last instance was removed: every observer is unregistered and the map emptied, then the
     * repeating alarm is cancelled.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(TAG, "Widget disabled");

        // Unregister all observers
        for (RingerModeObserver observer : observers.values()) {
            unregisterObserver(context, observer);
        }
        observers.clear();

        // Cancel any scheduled alarms
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent must match the one built in schedulePeriodicUpdates (same request code
        // 0 and same intent) for cancel to find the alarm.
        Intent intent = StringFormatter.createBroadcastIntent(context, SoundModeWidgetSquareR.class, "UPDATE_WIDGET");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        Log.d(TAG, "Periodic updates cancelled");
    }

    /**
     * Sets a repeating RTC alarm that sends UPDATE_WIDGET every 60 seconds, first firing one
     * interval from now.
     */
    public static void schedulePeriodicUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.createBroadcastIntent(context, SoundModeWidgetSquareR.class, "UPDATE_WIDGET");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Cancelling the matching PendingIntent first means repeated calls from onEnabled and
        // onUpdate replace the alarm rather than stack a second one.
        alarmManager.cancel(pendingIntent);
        long intervalMillis = 60_000L; // 60s
        long triggerAtMillis = System.currentTimeMillis() + intervalMillis;

        // RTC does not wake the device, so ticks while asleep wait until it wakes.
        int alarmType = AlarmManager.RTC;

        alarmManager.setRepeating(
                alarmType,
                triggerAtMillis,
                intervalMillis,
                pendingIntent
        );

        Log.d(TAG, "Periodic updates scheduled every 60 seconds");
    }

    /**
     * Builds the RemoteViews for one widget and pushes it; the locked or licensed choice sets the
     * base layout, and the mode icons, tints, height and button intents are applied and sent only
     * when options is non-null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Get responsive thresholds from preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        // The licensed flag is stored in default preferences under this class's simple name and
        // defaults to false, so an instance shows the locked layout until it is set.
        boolean isLicensed = prefs.getBoolean(
                com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidgetSquareR.class.getSimpleName(), false);

        // The locked layout's only action is a tap on unlicensedLayout that opens the license
        // recovery intent.
        if (!isLicensed) {
            views = new RemoteViews(
                    context.getPackageName(),
                    R.layout.material_you_for_2
            );
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context)
            );
        } else {

            views = new RemoteViews(
                    context.getPackageName(),
                    R.layout.sound_mode_widget_square_r
            );

            // Load blur bitmap
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

            // Without a stored blur bitmap the background image is left as the layout defines it
            // and no tint is applied.
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);

                // ---- Dark/light overlay color ----
                int tentColor = config.getDarkLightColor();

                // A colour of 0 means no dark or light overlay is configured.
                if (tentColor != 0) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn on a copy rather than
                    // on the loaded bitmap.
                    Bitmap mutableBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);

                    Paint tintPaint = WidgetHelpers.createColorPaint(tentColor);
                    // SRC_ATOP paints the colour only where the bitmap already has pixels, keeping
                    // its transparent areas and rounded edges intact.
                    tintPaint.setXfermode(
                            new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
                    );
                    canvas.drawPaint(tintPaint);

                    blurredBitmap = mutableBitmap;
                }

                // The overlaid bitmap, when one was made, replaces the original for the
                // background.
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                // ---- BASE TINT ----
                int baseTint = config.getTintColor();
                // The base tint is a separate colour filter on the ImageView, applied on top of
                // the bitmap overlay; 0 skips it.
                if (baseTint != 0) {
                    views.setInt(
                            R.id.background_image,
                            "setColorFilter",
                            baseTint
                    );
                }
            }
            // The hint text is only shown by hideModeAreas on the unconfigured fallback in
            // refreshHintWidgets.
            views.setViewVisibility(R.id.sound_hint_text, View.GONE);
            // Tapping the widget root reopens the configure activity in reconfigure mode for this
            // widget id.
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra("reconfigure", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pIntent = WidgetTapIntents.getActivity(
                    context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.root_main, pIntent);
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Adjust size based on aspect ratio
            int newSize;
            if (minHeight < minHeightThreshold) {
                newSize = Math.min(minWidth, maxWidthForScaling); // Use only width if height < threshold
            } else {
                newSize = Math.min(minWidth, minHeight); // Default square sizing
            }
            // Get the current ringer mode from the system
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The system mode, not the stored one, decides which button is drawn active.
            int currentMode = audioManager.getRingerMode();

            // Get the last set mode from SharedPreferences
            SharedPreferences appPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // -1 marks that no mode has been stored yet, so no comparison is made.
            int lastSetMode = appPrefs.getInt("last_mode", -1); // -1 means never set

            // Check if we have a mismatch between system and saved state
            if (lastSetMode != -1 && lastSetMode != currentMode) {
                // When the mode was changed elsewhere, the stored value is brought in line with
                // the system so the two agree afterwards.
                Log.d(TAG, "Mode mismatch detected. System: " + currentMode + ", Saved: " + lastSetMode);
                // Update the saved state to match the system
                saveLastMode(currentMode, context);
            }

            // Load colors
            BlurConfig config = BlurConfig.load(context);
            // Dynamic icon tint
            int iconTint = config.getIconTintColor();

            // Wrapper-level tint
            views.setInt(R.id.imageHour, "setColorFilter", iconTint);
            // Apply responsive height to root_main (fill parent width)
            int responsiveHeightDp = com.renroza.liquidglass.widgets.helper.ResponsiveHeights.heightDp(context, appWidgetId, SoundModeWidgetSquareR.class.getName());
            // A positive responsive height is applied in dp; otherwise the root fills its parent.
            if (responsiveHeightDp > 0) {
                views.setViewLayoutHeight(R.id.root_main, responsiveHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.root_main, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }
            // The icon tint alpha setting decides whether the active icon is darkened; see
            // darkenColor for the threshold and factor.
            int darkenFactor = config.iconTintAlpha;
            int darkenedColor = darkenColor(iconTint, darkenFactor);
            int hourTint      = iconTint;
            int activeTint    = darkenedColor;

            // All buttons visible by default
            views.setViewVisibility(R.id.silent_area_main, View.VISIBLE);
            // Every redraw resets all three buttons to visible, inactive icons and the plain round
            // background before the active one is picked, so no earlier active state carries over.
            views.setViewVisibility(R.id.vibrate_area_main, View.VISIBLE);
            views.setViewVisibility(R.id.normal_area_main, View.VISIBLE);

            // Default icons (inactive)
            views.setImageViewResource(R.id.silent_area_main, R.drawable.ic_silent_inactive);
            views.setImageViewResource(R.id.vibrate_area_main, R.drawable.ic_vibrate_inactive);
            views.setImageViewResource(R.id.normal_area_main, R.drawable.ic_normal_inactive);

            // Default backgrounds
            views.setImageViewResource(R.id.silent_area_main1, R.drawable.round_bg);
            views.setImageViewResource(R.id.vibrate_area_main1, R.drawable.round_bg);
            views.setImageViewResource(R.id.normal_area_main1, R.drawable.round_bg);

            // Apply active/inactive logic
            switch (currentMode) {
                // Only the button matching the current mode gets the active icon, the active
                // background and the darkened tint; the others keep the plain icon tint.
                case AudioManager.RINGER_MODE_SILENT:

                    // SILENT

                    // Change icon -> active silent
                    views.setImageViewResource(
                            R.id.silent_area_main,
                            R.drawable.ic_silent_active
                    );

                    // Change background -> active bg
                    views.setImageViewResource(
                            R.id.silent_area_main1,
                            R.drawable.rounded_active_silent
                    );

                    // Active icon uses the darkened tint
                    views.setInt(
                            R.id.silent_area_main,
                            "setColorFilter",
                            activeTint
                    );

                    // Backgrounds of the other two buttons take the plain icon tint.
                    views.setInt(
                            R.id.vibrate_area_main1,
                            "setColorFilter",
                            hourTint
                    );

                    views.setInt(
                            R.id.normal_area_main1,
                            "setColorFilter",
                            hourTint
                    );

                    views.setInt(
                            R.id.vibrate_area_main,
                            "setColorFilter",
                            hourTint
                    );

                    views.setInt(
                            R.id.normal_area_main,
                            "setColorFilter",
                            hourTint
                    );
                    // The active background is tinted too, so its drawable shows in the icon tint
                    // colour.
                    views.setInt(R.id.silent_area_main1, "setColorFilter", hourTint);

                    break;


                // Same pattern as silent, with the vibrate button active.
                case AudioManager.RINGER_MODE_VIBRATE:

                    // VIBRATE

                    views.setImageViewResource(
                            R.id.vibrate_area_main,
                            R.drawable.ic_vibrate_active
                    );

                    views.setImageViewResource(
                            R.id.vibrate_area_main1,
                            R.drawable.rounded_active_silent
                    );

                    // Active icon uses the darkened tint
                    views.setInt(
                            R.id.vibrate_area_main,
                            "setColorFilter",
                            activeTint
                    );

                    // Inactive icons use the plain icon tint, while the active vibrate icon uses
                    // the darkened one.
                    views.setInt(
                            R.id.silent_area_main,
                            "setColorFilter",
                            hourTint
                    );

                    views.setInt(
                            R.id.normal_area_main,
                            "setColorFilter",
                            hourTint
                    );
                    // All three backgrounds take the plain icon tint, the active one included.
                    views.setInt(R.id.silent_area_main1, "setColorFilter", hourTint);
                    views.setInt(R.id.vibrate_area_main1, "setColorFilter", hourTint);
                    views.setInt(R.id.normal_area_main1, "setColorFilter", hourTint);

                    break;


                // Same pattern again, with the normal button active; any other mode value leaves
                // all three inactive.
                case AudioManager.RINGER_MODE_NORMAL:

                    // NORMAL

                    views.setImageViewResource(
                            R.id.normal_area_main,
                            R.drawable.ic_normal_active
                    );

                    views.setImageViewResource(
                            R.id.normal_area_main1,
                            R.drawable.rounded_active_silent
                    );

                    // Active icon uses the darkened tint
                    views.setInt(
                            R.id.normal_area_main,
                            "setColorFilter",
                            activeTint
                    );

                    views.setInt(
                            R.id.silent_area_main,
                            "setColorFilter",
                            hourTint
                    );

                    views.setInt(
                            R.id.vibrate_area_main,
                            "setColorFilter",
                            hourTint
                    );
                    views.setInt(R.id.silent_area_main1, "setColorFilter", hourTint);
                    views.setInt(R.id.vibrate_area_main1, "setColorFilter", hourTint);
                    views.setInt(R.id.normal_area_main1, "setColorFilter", hourTint);

                    break;
            }


            // Silent mode button
            Intent vibrateIntent = WidgetHelper.setClickIntent(views, R.id.silent_area_main,
                    PendingIntent.getBroadcast(context, 1,
                            StringFormatter.createBroadcastIntent(context, SoundModeWidgetSquareR.class, "SET_SILENT"),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, SoundModeWidgetSquareR.class);
            // The intent handed back by setClickIntent is given the SET_VIBRATE action before
            // being wrapped for the vibrate button.
            vibrateIntent.setAction("SET_VIBRATE");

            // Vibrate mode button
            Intent normalIntent = WidgetHelper.setClickIntent(views, R.id.vibrate_area_main,
                    PendingIntent.getBroadcast(context, 2, vibrateIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, SoundModeWidgetSquareR.class);
            // Likewise the next returned intent becomes SET_NORMAL; request codes 1, 2 and 3 keep
            // the three button PendingIntents distinct.
            normalIntent.setAction("SET_NORMAL");

            // Normal mode button
            views.setOnClickPendingIntent(R.id.normal_area_main,
                    PendingIntent.getBroadcast(context, 3, normalIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // Update the widget
            try {
                // A failed push is logged and swallowed so one broken instance does not stop
                // updateAllWidgets from reaching the rest.
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                Log.d(TAG, "Widget " + appWidgetId + " updated successfully. Mode: " + currentMode);
            } catch (Exception e) {
                Log.e(TAG, "Error updating widget: " + e.getMessage());
            }
        }
    }

    /**
     * Stores the mode asynchronously with apply; readers in updateWidget see it through the same
     * private preferences file.
     */
    public static void saveLastMode(int mode, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        prefs.edit().putInt("last_mode", mode).apply();
    }
    /**
     * Redraws each instance using its saved position and size from the configure activity, either
     * as a blurred hint capture or as an unconfigured fallback.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidgetSquareR.class);

        // Returns early when no id array is available.
        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);

            // Saved geometry is read per widget; a negative position or a non-positive size means
            // the widget has not been placed yet.
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appCtx = context.getApplicationContext();

            // Any missing value, for example x = -1, takes the fallback: buttons hidden, hint
            // shown, and a tap on the hint opens the configure activity.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                // Fallback: no saved position/size
                RemoteViews fallback = new RemoteViews(appCtx.getPackageName(), R.layout.sound_mode_widget_square_r);
                hideModeAreas(fallback);
                fallback.setOnClickPendingIntent(R.id.sound_hint_text, createConfigureIntent(appWidgetId, appCtx));
                WidgetCaptureUpdates.update(mgr, appWidgetId, fallback);
                continue;
            }

            // Background blur (wallpaper)
            HandlerThread ht = new HandlerThread(StringFormatter.concatNameAndId("SoundModeWidgetSquareRHintBlur-", appWidgetId));
            // Each widget gets its own named background thread so the wallpaper blur work stays
            // off the caller's thread.
            ht.start();
            // The task receives the saved geometry truncated to ints, the widget id and the thread
            // itself.
            new Handler(ht.getLooper()).post(new WidgetHintTask4(
                    appCtx,
                    x,
                    y,
                    (int) w,
                    (int) h,
                    appWidgetId,
                    ht, 17
            ));
        }
    }

    /**
     * Hides both the icon and background view of each of the three buttons and reveals the hint
     * text, used when the widget has no saved geometry.
     */
    public static void hideModeAreas(RemoteViews views) {
        views.setViewVisibility(R.id.silent_area_main, View.GONE);
        views.setViewVisibility(R.id.silent_area_main1, View.GONE);
        views.setViewVisibility(R.id.vibrate_area_main, View.GONE);
        views.setViewVisibility(R.id.vibrate_area_main1, View.GONE);
        views.setViewVisibility(R.id.normal_area_main, View.GONE);
        views.setViewVisibility(R.id.normal_area_main1, View.GONE);
        views.setViewVisibility(R.id.sound_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap intent that opens the configure activity for this widget in reconfigure mode,
     * as a new task and clearing any activity above it.
     */
    public static PendingIntent createConfigureIntent(int appWidgetId, Context context) {
        Intent intent = WidgetUtils.createConfiguredIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Null observers are ignored and unregister errors are only logged, so cleanup loops in
     * onDeleted and onDisabled keep going.
     */
    public static void unregisterObserver(Context context, RingerModeObserver observer) {
        if (observer != null) {
            try {
                context.getContentResolver().unregisterContentObserver(observer);
                Log.d(TAG, "Content observer unregistered");
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering content observer: " + e.getMessage());
            }
        }
    }

    public static int darkenColor(int color, int alpha) {
        // Low alpha -> no darkening
        if (alpha <= 60 || color == 0) {
            // Alpha 60 or below, or a colour of 0, returns the colour unchanged.
            return color; // unchanged
        }

        int a = Color.alpha(color);

        // Above the threshold each RGB channel is scaled to 40% and alpha is kept; for example
        // 0xFF808080 with alpha 100 gives 128 * 0.4 = 51.2, rounded to 51, so 0xFF333333.
        float factor = 0.40f;

        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);

        return Color.argb(a, r, g, b);
    }

}
