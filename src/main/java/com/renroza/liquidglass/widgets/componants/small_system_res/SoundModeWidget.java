/*
 * Draws a home-screen widget with silent, vibrate and normal buttons and highlights the button
 * that matches the system ringer mode. A tap sends a broadcast back to this provider. The provider
 * checks Do Not Disturb policy access, sets the ringer mode, records it in a private preferences
 * file and redraws every instance. Redraws are also triggered by a 60-second repeating alarm, by
 * size changes and by per-widget content observers. Those observers live in a static map that
 * onUpdate fills and onDeleted or onDisabled empties. When the default preference
 * "SoundModeWidget" is off, a fallback layout with a recovery tap target is used.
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
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.RingerModeObserver;
import unnamed.WidgetHintTask4;

/**
 * AppWidgetProvider for the ringer-mode widget. Standard widget broadcasts reach onUpdate,
 * onDeleted, onEnabled, onDisabled and onAppWidgetOptionsChanged through super.onReceive. The
 * custom actions SET_SILENT, SET_VIBRATE, SET_NORMAL, UPDATE_WIDGET and FORCE_UPDATE are handled
 * in onReceive itself.
 */
public class SoundModeWidget extends AppWidgetProvider {

    /**
     * Holds one registered observer per widget id. onUpdate unregisters any existing entry before
     * it puts a new one. onDeleted removes and unregisters the entries for deleted ids, and
     * onDisabled unregisters all of them and clears the map.
     */
    public static final ConcurrentHashMap<Integer, RingerModeObserver> contentObservers = new ConcurrentHashMap<>();

    /**
     * Builds the tap target that reopens WidgetConfigureActivity for one widget, with the
     * "reconfigure" extra set. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take
     * these extras. NEW_TASK is required because the intent is launched from outside an activity.
     */
    public static PendingIntent createReconfigureIntent(int widgetId, Context context) {
        Intent intent = WidgetUtils.buildWidgetIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Schedule periodic updates to keep the widget in sync with the system ringer mode.
     */
    public static void schedulePeriodicUpdates(Context context) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.createActionIntent(context, SoundModeWidget.class, "UPDATE_WIDGET");
        // Request code 0 and the UPDATE_WIDGET action must match the PendingIntent built in
        // onDisabled, otherwise the cancel there will not find this alarm. PendingIntent matching
        // ignores extras but compares the action and the component.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancel any existing alarm
        alarmManager.cancel(pendingIntent);

        // Schedule periodic updates every 60 seconds
        alarmManager.setRepeating(
                AlarmManager.RTC,
                System.currentTimeMillis() + 60000L,
                60000L,
                pendingIntent
        );

        // RTC alarms do not wake a sleeping device, so updates can be delayed until it wakes. The
        // first update fires 60000 ms after scheduling.
        Log.d("SoundModeWidget", "Periodic updates scheduled every 60 seconds");
    }
    /**
     * Redraws each widget's hint state. A widget with a saved position and size gets its own
     * background HandlerThread running WidgetHintTask4. A widget without one gets the hint text,
     * and tapping that text opens reconfiguration.
     */
    public static void refreshWidgetHints(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidget.class);
        // Returns without doing anything when the helper yields no id array.
        if (appWidgetIds == null) return;

        for (int widgetId : appWidgetIds) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);

            // Saved position o size load karo
            int savedX = WidgetConfigureActivity.getSavedX(widgetId, context);
            int savedY = WidgetConfigureActivity.getSavedY(widgetId, context);
            float savedW = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float savedH = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            final Context appContext = context.getApplicationContext();

            // All four saved values must be valid. A negative coordinate, or a width or height of
            // zero or less, sends the widget down the hint branch.
            if (savedX >= 0 && savedY >= 0 && savedW > 0 && savedH > 0) {
                // Saved position hai toh blur karo
                android.os.HandlerThread blurThread = new android.os.HandlerThread(
                        StringFormatter.formatName("SoundModeWidgetHintBlur-", widgetId));
                // A new thread is started for each qualifying widget on every call. The thread
                // object is handed to the task together with the coordinates.
                blurThread.start();
                android.os.Handler blurHandler = new android.os.Handler(blurThread.getLooper());
                // Width and height are truncated to int before they are passed on, for example
                // 120.9 becomes 120.
                final int fX = savedX, fY = savedY, fW = (int) savedW, fH = (int) savedH;
                final int fWidgetId = widgetId;

                blurHandler.post(new WidgetHintTask4(
                        appContext, fX, fY, fW, fH, fWidgetId, blurThread, 14
                ));
            } else {
                // Position ya size nahi mila — hint dikhao
                RemoteViews views = new RemoteViews(
                        appContext.getPackageName(), R.layout.widget_sound_mode);
                // All three mode areas are hidden so that only the hint text shows. The hint text
                // then becomes the tap target for reconfiguration.
                views.setViewVisibility(R.id.silent_area_main, View.GONE);
                views.setViewVisibility(R.id.vibrate_area_main, View.GONE);
                views.setViewVisibility(R.id.normal_area_main, View.GONE);
                views.setViewVisibility(R.id.sound_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.sound_hint_text,
                        createReconfigureIntent(widgetId, appContext));
                WidgetCaptureUpdates.update(manager, widgetId, views);
            }
        }
    }


    /**
     * A null observer is ignored. Any exception thrown by the content resolver is logged and
     * swallowed, so callers can keep iterating over the rest of the map.
     */
    public static void unregisterObserver(Context context, RingerModeObserver observer) {
        if (observer != null) {
            try {
                context.getContentResolver().unregisterContentObserver(observer);
                Log.d("SoundModeWidget", "Content observer unregistered");
            } catch (Exception e) {
                Log.e("SoundModeWidget", "Error unregistering content observer: " + e.getMessage());
            }
        }
    }
    /**
     * Force update all widgets
     */
    public static void updateAllWidgets(Context context) {
        // Each widget's current options are fetched so that updateWidget also runs its sizing
        // branch, rather than only swapping the highlight.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidget.class);

        Log.d("SoundModeWidget", "Updating " + appWidgetIds.length + " widgets");

        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }
    }

    /**
     * Builds the full RemoteViews for one widget. It picks a layout based on the stored switch,
     * applies the blurred background and tints, and sizes the buttons from the options. It then
     * highlights the system ringer mode, wires the three tap broadcasts and pushes the result. The
     * mode always comes from AudioManager; the saved mode is only reconciled to match it.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options) {
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The switch defaults to false, so until it is stored as true every widget gets the
        // fallback layout.
        boolean isSwitchOn = prefs.getBoolean("SoundModeWidget", false);
        
        RemoteViews views;
        if (!isSwitchOn) {
            // The fallback layout's unlicensedLayout view opens the recovery intent from
            // LicenseGate. The code after the if/else still targets the mode views' ids on
            // whichever layout was chosen.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
         views = new RemoteViews(context.getPackageName(), R.layout.widget_sound_mode);

        // No blurred bitmap saved for this widget means no background image is set.
        android.graphics.Bitmap savedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (savedBitmap != null) {
            com.renroza.liquidglass.widgets.helper.BlurConfig widgetPrefs = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);

            int resolvedColor = widgetPrefs.getDarkLightColor();
            // A colour of 0 means no overlay. Any other colour is painted over the whole bitmap.
            if (resolvedColor != 0) {
                // A mutable copy is needed because Canvas cannot draw into an immutable bitmap.
                // The copy also leaves the loaded bitmap unchanged.
                savedBitmap = savedBitmap.copy(savedBitmap.getConfig(), true);
                Canvas lightCanvas = new Canvas(savedBitmap);
                Paint lightPaint = WidgetHelpers.createColorPaint(resolvedColor);
                // SRC_ATOP paints the colour only where the bitmap already has pixels, keeping its
                // transparent corners transparent.
                lightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                lightCanvas.drawPaint(lightPaint);
            }
            views.setImageViewBitmap(R.id.background_image, savedBitmap);
                // The tint is a view-level colour filter applied on top of the bitmap, and a value
                // of 0 leaves the image untinted.
                int tintColor = widgetPrefs.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
                
        }


        // Hide the hint text and get the icon color
        int iconColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.sound_hint_text, View.GONE);
        
        // The single colour returned above is applied to all three icons, their highlight
        // backgrounds and the three dots.
        views.setInt(R.id.normal_area_icon, "setColorFilter", iconColor);
        views.setInt(R.id.normal_area_icon_bg, "setColorFilter", iconColor);
        views.setInt(R.id.vibrate, "setColorFilter", iconColor);
        views.setInt(R.id.vibrate_area_icon_bg, "setColorFilter", iconColor);
        views.setInt(R.id.silent_sound, "setColorFilter", iconColor);
        views.setInt(R.id.silent_sound_bg, "setColorFilter", iconColor);
        views.setInt(R.id.dot_3, "setColorFilter", iconColor);
        views.setInt(R.id.dot_2, "setColorFilter", iconColor);
        views.setInt(R.id.dot_1, "setColorFilter", iconColor);

            // A tap anywhere on root_main outside the mode buttons opens reconfiguration. This
            // builds the same intent as createReconfigureIntent.
            Intent configIntent = WidgetUtils.buildWidgetIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            configIntent.putExtra("reconfigure", true);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.root_main, WidgetTapIntents.getActivity(context, widgetId, configIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Options can be null, in which case the layout keeps its XML sizes.
        if (options != null) {
            int widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // The launcher's maximum height is used as the button size. It defaults to
            // Integer.MAX_VALUE when absent and is then capped by the preference, whose default is
            // 72 dp. A reported 110 dp or a missing value both become 72.
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            int maxDp = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxDp));

            if (minHeight > maxDp) {
                minHeight = maxDp;
            }

            // The root, each area and each icon are set to a square of the capped size. The three
            // highlight backgrounds are set to 0.7 of it, for example 72 dp gives 50.4 dp.
            views.setViewLayoutHeight(R.id.root_main, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.silent_area_main, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.silent_area_main, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.vibrate_area_main, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.vibrate_area_main, minHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.normal_area_main, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.normal_area_main, minHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.normal_area_icon, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.normal_area_icon, minHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.silent_sound, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.silent_sound, minHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.vibrate, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.vibrate, minHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.normal_area_icon_bg, minHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.normal_area_icon_bg, minHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.vibrate_area_icon_bg, minHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.vibrate_area_icon_bg, minHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.silent_sound_bg, minHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.silent_sound_bg, minHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);

            int defaultApex = context.getColor(R.color.white30);
            float density = context.getResources().getDisplayMetrics().density;

            int handleWidthPx = Math.max(1, (int) ((widthDp - minHeight * 0.12f * 2.0f) * 0.5f * density));
            int handleHeightPx = Math.max(1, (int) (minHeight * 0.226f * density));

            int cornerRadiusPx = Math.round(minHeight * 0.60f * context.getResources().getDisplayMetrics().density);

            BlurConfig widgetPrefs = BlurConfig.load(context);
            float cornerRadius = widgetPrefs.cornerRadius1x1;
        }

        // The displayed mode is read directly from the system each time, so mode changes made
        // outside the widget also show up.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int currentMode = audioManager.getRingerMode();

        // Get saved mode from preferences
        SharedPreferences widgetPrefs = context.getSharedPreferences("SoundModeWidget", Context.MODE_PRIVATE);
        // -1 means no mode has been saved yet. A different saved value is overwritten with the
        // system value, so the stored mode follows the system and never the other way round.
        int savedMode = widgetPrefs.getInt("last_mode", -1);

        // Log for debugging
        if (savedMode != -1 && savedMode != currentMode) {
            Log.d("SoundModeWidget", "Mode mismatch detected. System: " + currentMode + ", Saved: " + savedMode);
            // Update saved mode to match system
            widgetPrefs.edit().putInt("last_mode", currentMode).apply();
        }

        // Reset all backgrounds
        views.setViewVisibility(R.id.silent_sound_bg, View.INVISIBLE);

        // All three highlights are hidden first because RemoteViews only applies the changes it is
        // given. Without this step a highlight from an earlier update could stay visible.
        views.setViewVisibility(R.id.vibrate_area_icon_bg, View.INVISIBLE);

        views.setViewVisibility(R.id.normal_area_icon_bg, View.INVISIBLE);

        // Show active background based on current system mode
        switch (currentMode) {
            // Only one highlight is shown. A ringer value other than these three constants leaves
            // all three hidden.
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

        // Set click handlers
        PendingIntent silencePendingIntent = PendingIntent.getBroadcast(context, 1,
                StringFormatter.createActionIntent(context, SoundModeWidget.class, "SET_SILENT"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Each button gets its own request code (1, 2, 3) and action. WidgetHelper.setClickIntent
        // attaches the silent PendingIntent to silent_area and returns an Intent, which becomes
        // the SET_VIBRATE broadcast. The same pattern for vibrate_area yields the SET_NORMAL
        // intent.
        Intent vibrateIntent = WidgetHelper.setClickIntent(views, R.id.silent_area, silencePendingIntent, context, SoundModeWidget.class);
        vibrateIntent.setAction("SET_VIBRATE");

        PendingIntent vibratePendingIntent = PendingIntent.getBroadcast(context, 2,
                vibrateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent normalIntent = WidgetHelper.setClickIntent(views, R.id.vibrate_area, vibratePendingIntent, context, SoundModeWidget.class);
        normalIntent.setAction("SET_NORMAL");

        PendingIntent normalPendingIntent = PendingIntent.getBroadcast(context, 3,
                normalIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // normal_area is wired directly because it is the last button in the chain.
        views.setOnClickPendingIntent(R.id.normal_area, normalPendingIntent);

        try {
            // A failure to push the views is logged and not rethrown, so a loop over all widgets
            // moves on to the next one.
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
            Log.d("SoundModeWidget", "Widget " + widgetId + " updated successfully. Mode: " + currentMode);
        } catch (Exception e) {
            Log.e("SoundModeWidget", "Error updating widget: " + e.getMessage());
        }
    }
    /**
     * Runs when the launcher resizes the widget. The widget is redrawn with the new size bundle
     * before WidgetConfigureActivity schedules its own resize handling for that id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Shared cleanup runs first. Each deleted id's observer is then removed from the map and
        // unregistered, so it stops triggering redraws for a widget that no longer exists.
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        // Clean up observers for deleted widgets
        for (int widgetId : appWidgetIds) {
            RingerModeObserver observer = contentObservers.remove(widgetId);
            if (observer != null) {
                unregisterObserver(context, observer);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance is removed. Every remaining observer is unregistered and the
        // map is emptied.
        super.onDisabled(context);
        Log.d("SoundModeWidget", "Widget disabled");

        // Clean up all observers
        for (RingerModeObserver observer : contentObservers.values()) {
            unregisterObserver(context, observer);
        }
        contentObservers.clear();

        // Cancel periodic updates
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.createActionIntent(context, SoundModeWidget.class, "UPDATE_WIDGET");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The PendingIntent is rebuilt with the same component, action and request code as in
        // schedulePeriodicUpdates, so this cancel stops that repeating alarm.
        alarmManager.cancel(pendingIntent);
        Log.d("SoundModeWidget", "Periodic updates cancelled");
    }

    @Override
    public final void onEnabled(Context context) {
        // Runs when the first instance is added. The alarm is also rescheduled on every onUpdate.
        super.onEnabled(context);
        Log.d("SoundModeWidget", "Widget enabled");

        // Schedule periodic updates when first widget is added
        schedulePeriodicUpdates(context);
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to the lifecycle methods
        // above. The custom actions are handled after it.
        super.onReceive(context, intent);
        String action = intent.getAction();

        Log.d("SoundModeWidget", "onReceive: " + action);

        // Handle sound mode actions
        if ("SET_SILENT".equals(action) || "SET_VIBRATE".equals(action) || "SET_NORMAL".equals(action)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Check notification policy access
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                // Without notification policy access the ringer mode is left unchanged. The user
                // is sent to the system screen where that access is granted, and the broadcast
                // ends here.
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
                Toast.makeText(context, "Please allow DND access to change sound mode.", Toast.LENGTH_LONG).show();
                return;
            }

            int newMode;

            // Set the ringer mode
            switch (action) {
                case "SET_SILENT":
                    newMode = AudioManager.RINGER_MODE_SILENT;
                    audioManager.setRingerMode(newMode);
                    break;

                case "SET_VIBRATE":
                    newMode = AudioManager.RINGER_MODE_VIBRATE;
                    audioManager.setRingerMode(newMode);

                    // Provide haptic feedback for vibrate
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null && vibrator.hasVibrator()) {
                        // A 100 ms one-shot vibration at default amplitude confirms the switch. It
                        // only runs on devices that report a vibrator.
                        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    break;

                case "SET_NORMAL":
                    newMode = AudioManager.RINGER_MODE_NORMAL;
                    audioManager.setRingerMode(newMode);
                    break;

                default:
                    newMode = AudioManager.RINGER_MODE_NORMAL;
                    break;
            }

            // Save the selected mode
            SharedPreferences prefs = context.getSharedPreferences("SoundModeWidget", Context.MODE_PRIVATE);
            // The chosen mode is stored under the same file and key that updateWidget reconciles
            // against the system value.
            prefs.edit().putInt("last_mode", newMode).apply();

            // Immediately update ALL widgets after mode change
            updateAllWidgets(context);
        } else if ("UPDATE_WIDGET".equals(action) || "FORCE_UPDATE".equals(action)) {
            // Handle periodic update and force update
            updateAllWidgets(context);
        }
    }
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        Log.d("SoundModeWidget", "onUpdate called for " + appWidgetIds.length + " widgets");

        // The ThemeCheckerService is started through the helper, which only starts it when it is
        // not already running.
        ServiceHelper.startServiceIfNotStarted(context, SoundModeWidget.class, ThemeCheckerService.class);

        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);

            // Clean up old observer if exists
            Integer widgetKey = widgetId;
            // Unregistering the previous observer before replacing it means a repeated onUpdate
            // does not leave duplicate registrations for the same widget.
            RingerModeObserver existingObserver = contentObservers.get(widgetKey);
            if (existingObserver != null) {
                unregisterObserver(context, existingObserver);
            }

            // Create and register observer for reading system state
            RingerModeObserver volumeObserver = new RingerModeObserver(
                    new Handler(Looper.getMainLooper()),
                    context,
                    widgetId
            );
            contentObservers.put(widgetKey, volumeObserver);

            try {
                // Observe both ringer mode AND volume changes
                Uri ringerModeUri = Settings.System.getUriFor(Settings.System.MODE_RINGER);
                if (ringerModeUri != null) {
                    context.getContentResolver().registerContentObserver(
                            ringerModeUri,
                            false,
                            volumeObserver
                    );
                }

                Uri volumeRingUri = Settings.System.getUriFor(Settings.System.VOLUME_RING);
                if (volumeRingUri != null) {
                    context.getContentResolver().registerContentObserver(
                            volumeRingUri,
                            false,
                            volumeObserver
                    );
                }

                Log.d("SoundModeWidget", "Content observer registered for widget " + widgetId);
            } catch (Exception e) {
                Log.e("SoundModeWidget", "Error registering content observer: " + e.getMessage());
            }
        }

        // Schedule periodic updates
        schedulePeriodicUpdates(context);
    }


}
