/*
 * Shows the phone's ringer mode (silent, vibrate or normal) in a home-screen widget and switches
 * it when one of three tap areas is pressed. Each tap sends a SET_* broadcast back to this
 * provider; onReceive checks notification policy access, calls AudioManager, saves the mode and
 * redraws every instance through updateAllWidgets and updateWidget. onUpdate draws each widget and
 * registers a content observer per widget on the ringer settings, and a 60-second repeating alarm
 * sends UPDATE_WIDGET so the drawing catches up with changes made elsewhere. The static observers
 * map is shared by onUpdate, onDeleted and onDisabled. refreshHintBlur either rebuilds the blurred
 * background off the main thread or, with no saved capture area, shows a hint that opens
 * configuration.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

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
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;
import unnamed.RingerModeObserver;

public class SoundModeWidgetVertical extends AppWidgetProvider {

    /**
     * One observer per widget id, shared by every lifecycle callback. onUpdate replaces an entry,
     * onDeleted removes its ids, and onDisabled empties the whole map. Being static, it only holds
     * observers registered since this process started.
     */
    public static final ConcurrentHashMap<Integer, RingerModeObserver> observers = new ConcurrentHashMap<>();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("SoundModeWidgetHorizontal", "onUpdate called for " + appWidgetIds.length + " widgets");

        // Start the theme checker service if it is not running yet
        ServiceHelper.startServiceIfNotStarted(context, SoundModeWidgetVertical.class,
                ThemeCheckerService.class);

        // Each id is drawn first and then gets a fresh observer, so the widget shows the current
        // mode even if observer registration below fails.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);

            // Register content observer for this widget
            unregisterObserver(context, observers.get(appWidgetId));
            // The previous observer for this id is unregistered on the line above, so repeated
            // onUpdate calls for the same id don't stack registrations. The new observer runs its
            // callbacks on the main looper.
            RingerModeObserver observer = new RingerModeObserver(
                    new Handler(Looper.getMainLooper()),
                    context, appWidgetId);
            observers.put(appWidgetId, observer);

            // Register for both ringer mode and volume changes
            try {
                // The same observer is registered on two settings URIs, and a change to either one
                // reaches it. With notifyForDescendants false, only these exact URIs trigger it; a
                // null URI is skipped.
                Uri uri = Settings.System.getUriFor(Settings.System.MODE_RINGER);
                if (uri != null) {
                    context.getContentResolver().registerContentObserver(uri,
                            false, observer);
                }

                uri = Settings.System.getUriFor(Settings.System.VOLUME_RING);
                if (uri != null) {
                    context.getContentResolver().registerContentObserver(uri,
                            false, observer);
                }

                Log.d("SoundModeWidgetHorizontal", "Content observer registered for widget " + appWidgetId);
            } catch (Exception e) {
                // A failure is only logged. The widget is still drawn, but it then relies on the
                // 60-second alarm and on taps to redraw.
                Log.e("SoundModeWidgetHorizontal", "Error registering content observer: " + e.getMessage());
            }
        }

        // Schedule periodic updates
        scheduleWidgetUpdates(context);
    }

    /**
     * Request code 0, this component and the UPDATE_WIDGET action make up the PendingIntent
     * identity that onDisabled rebuilds to cancel the alarm. If any of them changes here and not
     * there, the cancel misses. Cancelling first keeps one alarm when both onEnabled and onUpdate
     * call this. RTC does not wake the device. The first broadcast comes 60000 ms from now, then
     * one every 60000 ms, though the system may defer repeating alarms.
     */
    public static void scheduleWidgetUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, SoundModeWidgetVertical.class).setAction("UPDATE_WIDGET"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Cancel any existing alarms
        alarmManager.cancel(pendingIntent);

        // Schedule updates every 60 seconds
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000,
                60000, pendingIntent);

        Log.d("SoundModeWidgetHorizontal", "Periodic updates scheduled every 60 seconds");
    }

    /**
     * For each widget this reads the capture rectangle saved by WidgetConfigureActivity and
     * chooses between rebuilding the blur and showing the configuration hint. Unlike
     * updateAllWidgets, it tolerates a null id array.
     */
    public static void refreshHintBlur(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context,
                SoundModeWidgetVertical.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int captureX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int captureY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float captureWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float captureHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // Needs x and y of at least 0 and a width and height above 0. For example, x=0,
                // y=40, w=300.7, h=150 gives a blur task with width 300, because the cast
                // truncates. w=0 goes to the hint instead. Each widget gets its own HandlerThread,
                // and the thread itself is passed to the task.
                if (captureX >= 0 && captureY >= 0 && !(captureWidth <= 0.0f) && !(captureHeight <= 0.0f)) {
                    // Build the blurred background on a background thread
                    HandlerThread thread = new HandlerThread("SoundModeWidgetVerticalHintBlur-" + appWidgetId);
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintTask4(appContext, captureX, captureY, (int) captureWidth,
                                    (int) captureHeight, appWidgetId, thread, 18));
                } else {
                    // No capture area known yet: show the hint that opens the configuration
                    RemoteViews views = new RemoteViews(appContext.getPackageName(),
                            R.layout.sound_mode_widget_vertical);
                    // All three mode areas are hidden so only the hint text remains, and tapping
                    // the hint opens configuration with reconfigure=true.
                    views.setViewVisibility(R.id.silent_area_main, View.GONE);
                    views.setViewVisibility(R.id.vibrate_area_main, View.GONE);
                    views.setViewVisibility(R.id.normal_area_main, View.GONE);
                    views.setViewVisibility(R.id.sound_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.sound_hint_text,
                            createReconfigurePendingIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }

    /**
     * Redraws every instance with the options bundle the manager currently holds. It runs after a
     * mode change and on each UPDATE_WIDGET or FORCE_UPDATE broadcast.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidgetVertical.class);
        Log.d("SoundModeWidgetHorizontal", "Updating " + appWidgetIds.length + " widgets");
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds a complete RemoteViews for one widget. It chooses the layout from the license flag,
     * then applies sizes, the current ringer mode and the tap broadcasts, and pushes the result.
     * options may be null, in which case sizing is skipped.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {
        RemoteViews views;

        // The license flag is a boolean named "SoundModeWidgetVertical" in the default
        // preferences. A missing flag counts as false and selects the unlicensed layout.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("SoundModeWidgetVertical", false)) {
            // Unlicensed: show the license recovery layout
            views = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
        // Get the layout for the App Widget
        views = new RemoteViews(context.getPackageName(), R.layout.sound_mode_widget_vertical);

        // Apply wallpaper blur background if available
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // A null bitmap leaves background_image as the layout defines it, and the overlay and tint
        // below are skipped.
        if (blurBitmap != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int darkLightColor = cfg.getDarkLightColor();

            // A color of 0 skips the overlay. Otherwise a mutable copy is drawn on, because a
            // Canvas needs a mutable bitmap. SRC_ATOP paints the color only where the blur already
            // has pixels, so transparent corners stay transparent.
            if (darkLightColor != 0) {
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                Paint overlayPaint = WidgetHelpers.newColorPaint(darkLightColor);
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }

            views.setImageViewBitmap(R.id.background_image, blurBitmap);
            // The tint is a color filter on the ImageView, separate from the overlay baked into
            // the bitmap. A tint of 0 leaves the view without a filter.
            int tintColor = cfg.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // The helper receives the hint view and GONE, and returns the single color that the nine
        // icon, background and dot views below all share.
        int iconColor = WidgetHelper.applyVisibilityAndGetIconColor(context, views, R.id.sound_hint_text, View.GONE);// Set dynamic color for icons
        views.setInt(R.id.normal_area_icon, "setColorFilter", iconColor);
        views.setInt(R.id.normal_area_icon_bg, "setColorFilter", iconColor);
        views.setInt(R.id.vibrate, "setColorFilter", iconColor);
        views.setInt(R.id.vibrate_area_icon_bg, "setColorFilter", iconColor);
        views.setInt(R.id.silent_sound, "setColorFilter", iconColor);
        views.setInt(R.id.silent_sound_bg, "setColorFilter", iconColor);
        views.setInt(R.id.dot_3, "setColorFilter", iconColor);
        views.setInt(R.id.dot_2, "setColorFilter", iconColor);
        views.setInt(R.id.dot_1, "setColorFilter", iconColor);

        // Tapping anywhere on root_main opens WidgetConfigureActivity for this id with
        // reconfigure=true. This builds the same intent as createReconfigurePendingIntent.
        Intent configIntent = WidgetUtils.intentWithWidgetId(appWidgetId,context, WidgetConfigureActivity.class,"appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.root_main, configPendingIntent);
        } // end else (licensed)

        // Set dynamic size based on widget size
        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            // Skipped until the host gives the size keys, so the views keep the layout's sizes.
            // The button size is the smaller of min width and max height. For example, minWidth
            // 110 and maxHeight 260 give 110 dp.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int dynamicSize = Math.min(minWidth, maxHeight); // Use the smaller dimension
            // RemoteViews layout sizing calls like these exist only from Android 12 (API 31). Each
            // of the three areas and its icon is set to the same square dynamicSize in dp.
            views.setViewLayoutHeight(R.id.silent_area_main, dynamicSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.silent_area_main, dynamicSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.vibrate_area_main, dynamicSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.vibrate_area_main,dynamicSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.normal_area_main, dynamicSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.normal_area_main, dynamicSize, TypedValue.COMPLEX_UNIT_DIP);


            views.setViewLayoutHeight(R.id.normal_area_icon, dynamicSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.normal_area_icon, dynamicSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.silent_sound, dynamicSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.silent_sound, dynamicSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.vibrate, dynamicSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.vibrate, dynamicSize, TypedValue.COMPLEX_UNIT_DIP);

            // The selected-mode backgrounds use 70% of maxHeight, not dynamicSize. With maxHeight
            // 260 they are 182 dp, while the buttons from the example above are 110 dp.
            float dynamicSize0 = maxHeight * 0.7f;
            views.setViewLayoutHeight(R.id.normal_area_icon_bg,dynamicSize0, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.normal_area_icon_bg,dynamicSize0, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.vibrate_area_icon_bg,dynamicSize0, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.vibrate_area_icon_bg,dynamicSize0, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.silent_sound_bg,dynamicSize0, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.silent_sound_bg,dynamicSize0, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Get current sound mode
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The system ringer mode is always what gets drawn. The saved value (-1 if never written)
        // is only corrected here: for example, a saved 0 (silent) with a system 2 (normal) is
        // overwritten with 2. While nothing is saved yet, nothing is written here, because only
        // onReceive stores the first value.
        int currentMode = audioManager.getRingerMode();
        SharedPreferences prefs = context.getSharedPreferences("SoundModeWidgetHorizontal", Context.MODE_PRIVATE);
        int lastMode = prefs.getInt("last_mode", -1);
        if (lastMode != -1 && lastMode != currentMode) {
            Log.d("SoundModeWidgetHorizontal", "Mode mismatch detected. System: " + currentMode + ", Saved: " + lastMode);
            prefs.edit().putInt("last_mode", currentMode).apply();
        }
        // Hide all indicators first
        views.setViewVisibility(R.id.silent_sound_bg, View.INVISIBLE);
        views.setViewVisibility(R.id.vibrate_area_icon_bg, View.INVISIBLE);
        views.setViewVisibility(R.id.normal_area_icon_bg, View.INVISIBLE);

        // Show the current mode indicator
        switch (currentMode) {
            // The silent, vibrate and normal constants map to silent_sound_bg,
            // vibrate_area_icon_bg and normal_area_icon_bg, in that order.
            case AudioManager.RINGER_MODE_SILENT:
                views.setViewVisibility(R.id.silent_sound_bg, View.VISIBLE);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                views.setViewVisibility(R.id.vibrate_area_icon_bg, View.VISIBLE);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                views.setViewVisibility(R.id.normal_area_icon_bg, View.VISIBLE);
                break;
        }

        // The chain wires silent_area to SET_SILENT, vibrate_area to SET_VIBRATE and normal_area
        // to SET_NORMAL. Each returned Intent gets the next action and is wrapped for the next
        // area. Request codes 1, 2 and 3, plus the alarm's 0, keep these PendingIntents apart, so
        // FLAG_UPDATE_CURRENT on one never overwrites another.
        Intent vibrateIntent = WidgetHelper.setClickAndCreateIntent(views, R.id.silent_area,
                PendingIntent.getBroadcast(context, 1, new Intent(context, SoundModeWidgetVertical.class).setAction("SET_SILENT"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context, SoundModeWidgetVertical.class);
        vibrateIntent.setAction("SET_VIBRATE");

        Intent normalIntent = WidgetHelper.setClickAndCreateIntent(views, R.id.vibrate_area,
                PendingIntent.getBroadcast(context, 2, vibrateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context, SoundModeWidgetVertical.class);
        normalIntent.setAction("SET_NORMAL");
        views.setOnClickPendingIntent(R.id.normal_area,
                PendingIntent.getBroadcast(context, 3, normalIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));



        // Instruct the widget manager to update the widget
        try {
            // If the push fails, it is logged and the widget keeps its previous content until the
            // next redraw.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("SoundModeWidgetHorizontal", "Widget " + appWidgetId + " updated successfully. Mode: " + currentMode);
        } catch (Exception e) {
            Log.e("SoundModeWidgetHorizontal", "Error updating widget: " + e.getMessage());
        }
    }

    /**
     * super runs first so the standard widget broadcasts still reach onUpdate, onDeleted,
     * onEnabled and the other callbacks; the custom actions are handled afterwards.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        Log.d("SoundModeWidgetHorizontal", "onReceive: " + action);

        if ("SET_SILENT".equals(action) ||
                "SET_VIBRATE".equals(action) ||
                "SET_NORMAL".equals(action)) {

            // Get the AudioManager
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Check if we have the necessary permission
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Access is checked before any setRingerMode call. Without it, the user is sent to the
            // access settings screen, a toast explains why, and the method returns with mode,
            // saved value and widgets unchanged. NEW_TASK is needed because a receiver context is
            // not an Activity.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                // Request DND access to change sound mode
                Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
                Toast.makeText(context, "Please allow DND access to change sound mode.", Toast.LENGTH_LONG).show();
                return;
            }

            // Set the new sound mode
            int newMode;
            // The default branch returns so that newMode is definitely assigned after the switch.
            // The outer check already admits only these three actions.
            switch (action) {
                case "SET_SILENT":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    newMode = AudioManager.RINGER_MODE_SILENT;
                    break;
                case "SET_VIBRATE":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    newMode = AudioManager.RINGER_MODE_VIBRATE;
                    // Provide haptic feedback for vibrate mode
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null && vibrator.hasVibrator()) {
                        // Only the switch to vibrate gives a 100 ms one-shot buzz, and only on
                        // devices that report a vibrator.
                        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    break;
                case "SET_NORMAL":
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    newMode = AudioManager.RINGER_MODE_NORMAL;
                    break;
                default:
                    return;
            }

            // Save the new mode
            SharedPreferences prefs = context.getSharedPreferences("SoundModeWidgetHorizontal", Context.MODE_PRIVATE);
            // The saved mode is what updateWidget compares against the system value. It is written
            // before the redraw, so the two match on this path.
            prefs.edit().putInt("last_mode", newMode).apply();

            // Update all widgets to reflect the new mode
            updateAllWidgets(context);

        } else if ("UPDATE_WIDGET".equals(action) || "FORCE_UPDATE".equals(action)) {
            // UPDATE_WIDGET comes from the alarm. FORCE_UPDATE is handled the same way, but this
            // file never sends it.
            updateAllWidgets(context);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Runs when the first instance is added. onUpdate also schedules, and cancel-then-set
        // leaves a single alarm.
        super.onEnabled(context);
        Log.d("SoundModeWidgetHorizontal", "Widget enabled");

        // Schedule periodic updates when the widget is first added
        scheduleWidgetUpdates(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance is removed. Every observer is unregistered before the map is
        // cleared, otherwise they would stay registered with the content resolver.
        super.onDisabled(context);
        Log.d("SoundModeWidgetHorizontal", "Widget disabled");

        // Unregister all observers
        for (RingerModeObserver observer : observers.values()) {
            unregisterObserver(context, observer);
        }
        observers.clear();

        // Cancel periodic updates
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This must match scheduleWidgetUpdates exactly (request code 0, same component,
        // UPDATE_WIDGET) for the cancel to find the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, SoundModeWidgetVertical.class).setAction("UPDATE_WIDGET"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        Log.d("SoundModeWidgetHorizontal", "Periodic updates cancelled");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {

        // Shared cleanup runs first. After that, each id's observer is removed and unregistered;
        // ids with no map entry, for example after a process restart, get null and are skipped.
        WidgetCleanup.onDeleted(context, appWidgetIds);

        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            RingerModeObserver observer = observers.remove(appWidgetId);
            if (observer != null) {
                unregisterObserver(context, observer);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redrawing with the new bundle recomputes the button and background sizes from the new
        // min width and max height.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * A null observer is a no-op. Errors from the content resolver are logged rather than thrown,
     * so callers looping over observers keep going.
     */
    public static void unregisterObserver(Context context, RingerModeObserver observer) {
        if (observer != null) {
            try {
                context.getContentResolver().unregisterContentObserver(observer);
                Log.d("SoundModeWidgetHorizontal", "Content observer unregistered");
            } catch (Exception e) {
                Log.e("SoundModeWidgetHorizontal", "Error unregistering content observer: " + e.getMessage());
            }
        }
    }

    /**
     * Creates a {@link PendingIntent} that opens {@link WidgetConfigureActivity}
     * with {@code reconfigure=true} for the given widget.
     */
    public static PendingIntent createReconfigurePendingIntent(int appWidgetId, Context context) {
        // Used for the hint text when no capture area is saved. It carries the widget id under
        // "appWidgetId" and reconfigure=true, like the root_main tap in updateWidget.
        Intent intent = WidgetUtils.intentWithWidgetId(appWidgetId,context, WidgetConfigureActivity.class,"appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

}
