/*
 * Shows the phone's current ringer mode (normal, silent or vibrate) in a home-screen widget and
 * changes it on tap. Tap broadcasts arrive in onReceive, which either cycles to the next mode or
 * sets one directly; applyRingerMode then changes the system mode and calls refreshAllWidgets,
 * which rebuilds every instance through updateWidget. onUpdate renders each widget and registers
 * one content observer per widget id on the ringer-mode and ring-volume settings, kept in the
 * static observers map; onDeleted and onDisabled unregister them. A repeating one-minute alarm
 * sends ACTION_UPDATE_WIDGET; onEnabled and onUpdate schedule it, and onDisabled cancels it by
 * rebuilding an identical PendingIntent.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.SoundSettingObserver;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;
import unnamed.WidgetHelper;

public class SoundModeWidget2 extends AppWidgetProvider {
    private static final String TAG = "SoundModeWidget2";
    /**
     * Order of the tap cycle: normal goes to silent, silent to vibrate, and vibrate wraps back to
     * normal.
     */
    public static final int[] modeCycle = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE};
    /**
     * Maps each widget id to its registered observer so that a later onUpdate, onDeleted or
     * onDisabled can unregister it. It is static, so it is shared by every receiver instance in
     * the process, and concurrent because entries are added and removed from different callbacks.
     */
    public static final ConcurrentHashMap<Integer, SoundSettingObserver> observers = new ConcurrentHashMap<>();


    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d(TAG, "onReceive: " + action);

        if ("com.renroza.darkglass.ACTION_CYCLE_SOUND_MODE".equals(action)) {
            // When the boolean preference stored under TAG is false, the tap opens this app's
            // store page and the ringer mode is left unchanged.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TAG, false)) {
                Intent playStore = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()));
                playStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(playStore);
                return;
            }

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The policy-access check happens before the current mode is read, so without access
            // nothing is computed; applyRingerMode repeats the same check for the direct-set
            // actions.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Toast.makeText(context, "Please grant Do Not Disturb access", Toast.LENGTH_LONG).show();
                Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
                return;
            }

            int currentMode = audioManager.getRingerMode();

            // A mode missing from modeCycle falls back to normal. Trace: current silent is index
            // 1, so next is index 2, vibrate; current vibrate is index 2, and (2 + 1) % 3 = 0
            // gives normal.
            int nextMode = modeCycle[0]; // default to first in cycle
            for (int i = 0; i < modeCycle.length; i++) {
                if (modeCycle[i] == currentMode) {
                    nextMode = modeCycle[(i + 1) % modeCycle.length];
                    break;
                }
            }

            applyRingerMode(nextMode, context);
        }
        else if ("com.renroza.darkglass.ACTION_SET_NORMAL".equals(action)) {
            // Direct-set actions go through handleModeTap, which repeats the preference gate that
            // the cycle branch checks inline.
            handleModeTap(AudioManager.RINGER_MODE_NORMAL, context);
        }
        else if ("com.renroza.darkglass.ACTION_SET_SILENT".equals(action)) {
            handleModeTap(AudioManager.RINGER_MODE_SILENT, context);
        }
        else if ("com.renroza.darkglass.ACTION_SET_VIBRATE".equals(action)) {
            handleModeTap(AudioManager.RINGER_MODE_VIBRATE, context);
        }
        else if ("com.renroza.darkglass.ACTION_UPDATE_WIDGET".equals(action)) {
            // Sent by the repeating alarm set in schedulePeriodicUpdates; it redraws every
            // instance with its current options.
            refreshAllWidgets(context);
        }
    }

    /**
     * Preference gate for a direct mode choice: when the TAG preference is false, opens the store
     * page; otherwise hands targetMode to applyRingerMode.
     */
    public static void handleModeTap(int targetMode, Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TAG, false)) {
            Intent playStore = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName()));
            playStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(playStore);
            return;
        }
        applyRingerMode(targetMode, context);
    }

    /**
     * Requires notification-policy access and sends the user to that settings screen when it is
     * missing. With access, it sets the mode, vibrates briefly for vibrate, shows a toast naming
     * the mode, and redraws all instances.
     */
    public static void applyRingerMode(int mode, Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!nm.isNotificationPolicyAccessGranted()) {
            Toast.makeText(context, "Please grant Do Not Disturb access", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(mode);

        if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                // Vibrate for 100 ms
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        }

        // Any value outside the three known modes is shown as "Unknown".
        String modeName = (mode == AudioManager.RINGER_MODE_SILENT) ? "Silent" :
                (mode == AudioManager.RINGER_MODE_VIBRATE) ? "Vibrate" :
                (mode == AudioManager.RINGER_MODE_NORMAL) ? "Normal" : "Unknown";
        Toast.makeText(context, "Sound mode: " + modeName, Toast.LENGTH_SHORT).show();

        // Redraws every instance at once, so all copies of the widget match the new mode without
        // waiting for the observer or the one-minute alarm.
        refreshAllWidgets(context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(TAG, "Widget enabled");
        schedulePeriodicUpdates(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.logCount(new StringBuilder("onUpdate called for "), appWidgetIds.length, " widgets", TAG);
        ServiceHelper.startServiceIfNotStarted(context, SoundModeWidget2.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));

            // The previous observer for this id is unregistered before it is replaced, so repeated
            // onUpdate calls don't stack registrations for the same widget.
            SoundSettingObserver oldObserver = observers.get(appWidgetId);
            if (oldObserver != null) {
                unregisterObserver(context, oldObserver);
            }

            // The main-looper handler means the observer's change callbacks are delivered on the
            // main thread.
            SoundSettingObserver observer = new SoundSettingObserver(
                    new Handler(Looper.getMainLooper()),
                    context,
                    appWidgetId);
            observers.put(appWidgetId, observer);

            // One observer instance is registered for both setting URIs. The try sits inside the
            // loop, so a failure for one id is logged and the remaining ids are still handled.
            try {
                Uri ringerUri = Settings.System.getUriFor(Settings.System.MODE_RINGER);
                if (ringerUri != null) {
                    context.getContentResolver().registerContentObserver(
                            ringerUri,
                            false,
                            observer);
                }

                Uri volumeUri = Settings.System.getUriFor(Settings.System.VOLUME_RING);
                if (volumeUri != null) {
                    context.getContentResolver().registerContentObserver(
                            volumeUri,
                            false,
                            observer);
                }

                Log.d(TAG, "Content observer registered for widget " + appWidgetId);
            } catch (Exception e) {
                WidgetHelpers.logError(e, new StringBuilder("Error registering content observer: "), TAG);
            }
        }

        schedulePeriodicUpdates(context);
    }

    /**
     * Ignores a null observer and logs, rather than throws, any failure from the content resolver.
     */
    public static void unregisterObserver(Context context, SoundSettingObserver observer) {
        if (observer != null) {
            try {
                context.getContentResolver().unregisterContentObserver(observer);
                Log.d(TAG, "Content observer unregistered");
            } catch (Exception e) {
                WidgetHelpers.logError(e, new StringBuilder("Error unregistering content observer: "), TAG);
            }
        }
    }

    /**
     * Builds the whole RemoteViews for one widget. When the TAG preference is false it uses the
     * material_you_for_2 layout, whose unlicensedLayout opens LicenseGate.recoveryIntent;
     * otherwise it applies blur, tint and icon colours. Sizing and mode visibility follow when
     * options is non-null, then the cycle taps are wired and the result is pushed.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        if (!prefs.getBoolean(TAG, false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent recoveryIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryIntent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.sound_mode_widget2);

            // A null blur bitmap leaves the background image as the layout defines it, and none of
            // the tinting below is applied.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                // Apply per-widget blur + tint overlay
                BlurConfig config = BlurConfig.load(context);

                // apply global semi-transparent tint over the blurred image
                int darkLight = config.getDarkLightColor();
                // A tint colour of 0 skips the overlay. Otherwise a mutable copy is drawn on,
                // because a Canvas needs a mutable bitmap. SRC_ATOP paints only over pixels that
                // already exist, so transparent areas of the blur stay transparent.
                if (darkLight != 0) {
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint tintPaint = WidgetHelpers.createColorPaint(darkLight);
                    tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(tintPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // apply tint color over the background
                int iconTint = config.getTintColor();
                // A value of 0 leaves the background image without a colour filter.
                if (iconTint != 0) {
                    views.setInt(R.id.background_image,
                            "setColorFilter",
                            iconTint);
                }
            }
            // Hides the hint text that refreshHintWidgets shows when no position or size is saved.
            views.setViewVisibility(R.id.sound_hint_text,View.GONE);
            BlurConfig config1 = BlurConfig.load(context);
            // Icon background and the three mode labels use the raw icon tint. The three mode
            // icons use darkenColor of it, which changes the colour only when the configured
            // iconTintAlpha is above 60.
            int iconTintColor = config1.getIconTintColor();
            // apply icon color to icon bg
            views.setInt(
                    R.id.icon_bg,
                    "setColorFilter",
                    iconTintColor
            );
            // settings text
            views.setInt(
                    R.id.silent_text,
                    "setColorFilter",
                    iconTintColor
            );
            views.setInt(
                    R.id.vibrate_text,
                    "setColorFilter",
                    iconTintColor
            );
            views.setInt(
                    R.id.normal_text,
                    "setColorFilter",
                    iconTintColor
            );
            // settings icons
            views.setInt(
                    R.id.image_silent,
                    "setColorFilter",
                    darkenColor(iconTintColor,config1.iconTintAlpha)
            );
            views.setInt(
                    R.id.image_vibrate,
                    "setColorFilter",
                    darkenColor(iconTintColor,config1.iconTintAlpha)
            );
            views.setInt(
                    R.id.image_normal,
                    "setColorFilter",
                    darkenColor(iconTintColor,config1.iconTintAlpha)
            );
            // Add PendingIntent for configuration
            Intent configIntent = WidgetUtils.createIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            configIntent.putExtra("reconfigure", true);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingConfigIntent = WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    configIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );

            // Set the PendingIntent on the views
            views.setOnClickPendingIntent(R.id.root_main, pendingConfigIntent);
        }

        // All sizing and the mode-dependent visibility happen only here, so a null bundle leaves
        // the layout defaults. Height is in dp and capped by pref_oval_max_height. A missing key
        // gets the cap. At the default cap of
        // 72: icon background 51.12 dp, its start margin 11.88 dp, text size 12.744 dp, text start
        // margin 62.64 dp.
        if (options != null) {
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt("appWidgetMaxHeight", Integer.MAX_VALUE);
            int maxHeight = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeight));
            if (height > maxHeight){
                height = maxHeight;
            }
            // Each mode icon is made a square of the capped height in dp.
            views.setViewLayoutHeight(R.id.root_main,height,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.image_normal,height,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.image_normal,height,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.image_silent,height,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.image_silent,height,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.image_vibrate,height,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.image_vibrate,height,TypedValue.COMPLEX_UNIT_DIP);
            // Every size is a fixed fraction of the capped height. At a height of 50 dp the icon
            // background is 35.5 dp with an 8.25 dp start margin, the text is 8.85 dp, and the
            // label start margin is 43.5 dp.
            float h = height*0.71f;
            views.setViewLayoutHeight(R.id.icon_bg,h,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg,h,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_bg,RemoteViews.MARGIN_START,(height*0.165f),TypedValue.COMPLEX_UNIT_DIP);
            float sizeInDp = (height*0.177f);
            // Each label is rendered as a bitmap at the scaled size and set on an ImageView, so
            // the label colour comes from the setColorFilter calls above, not from a text colour.
            Bitmap silence = TextBitmapCreator.createTextBitmap(context, "Silent",sizeInDp , 64, 17, false);
            views.setImageViewBitmap(R.id.silent_text, silence);
            Bitmap vibreate = TextBitmapCreator.createTextBitmap(context, "Vibrate",sizeInDp , 64, 17, false);
            views.setImageViewBitmap(R.id.vibrate_text, vibreate);
            Bitmap normal = TextBitmapCreator.createTextBitmap(context, "Normal",sizeInDp , 64, 17, false);
            views.setImageViewBitmap(R.id.normal_text, normal);
            float textMargin = height*0.87f;
            views.setViewLayoutMargin(R.id.silent_text,RemoteViews.MARGIN_START,textMargin,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.vibrate_text,RemoteViews.MARGIN_START,textMargin,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.normal_text,RemoteViews.MARGIN_START,textMargin,TypedValue.COMPLEX_UNIT_DIP);



            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentMode = audioManager.getRingerMode();



            // Only the icon and label for the current mode are visible. A mode that is not one of
            // the three hides all six views.
            views.setViewVisibility(R.id.image_normal, currentMode == AudioManager.RINGER_MODE_NORMAL ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.image_silent, currentMode == AudioManager.RINGER_MODE_SILENT ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.image_vibrate, currentMode == AudioManager.RINGER_MODE_VIBRATE ? View.VISIBLE : View.GONE);

            views.setViewVisibility(R.id.normal_text, currentMode == AudioManager.RINGER_MODE_NORMAL ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.silent_text, currentMode == AudioManager.RINGER_MODE_SILENT ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.vibrate_text, currentMode == AudioManager.RINGER_MODE_VIBRATE ? View.VISIBLE : View.GONE);
            Bitmap iconBitmap = null;
            // The returned value is used as the side of a square bitmap; a value of 0 or less
            // skips drawing, and icon_bg keeps whatever was set before.
            int density = WidgetHelper.scaleToPixels(height, 0.6F, context.getResources().getDisplayMetrics().density);
            int widthPx = density, heightPx = density;

            // white rounded square behind the current mode icon
            if (density > 0) {
                float radius = density / 2f;
                Bitmap bmp = Bitmap.createBitmap(density, density, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                RectF rect = new RectF(0, 0, widthPx, heightPx);
                float r = Math.min(radius, radius);
                if (r < 0) r = 0;

                // The corner radius is half the side of a square rectangle, so the white shape
                // drawn is a full circle.
                canvas.drawRoundRect(rect, r, r, WidgetHelper.createPaint(1, 0xFFFFFFFF));
                iconBitmap = bmp;
            }
            if (iconBitmap != null) {
                views.setImageViewBitmap(R.id.icon_bg, iconBitmap);
            }
        }

        // The saved mode lives in a separate private preferences file named TAG. It is rewritten
        // only when a value was already saved and differs from the system mode, and a mismatch is
        // only logged.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentMode = audioManager.getRingerMode();
        SharedPreferences widgetPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        int lastMode = widgetPrefs.getInt("last_mode", -1);
        if (lastMode != -1 && lastMode != currentMode) {
            MiscUtils.logValues(currentMode, lastMode, "Mode mismatch detected. System: ", ", Saved: ", TAG);
            widgetPrefs.edit().putInt("last_mode", currentMode).apply();
        }
        // One cycle broadcast is shared by every widget, with request code 0 and
        // FLAG_UPDATE_CURRENT. Taps on widget_root and on each mode icon all cycle the mode, while
        // root_main, set only in the second branch, opens configuration.
        final Intent cycleIntent = StringFormatter.createActionIntent(context, SoundModeWidget2.class, "com.renroza.darkglass.ACTION_CYCLE_SOUND_MODE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, cycleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
        views.setOnClickPendingIntent(R.id.image_normal, pendingIntent);
        views.setOnClickPendingIntent(R.id.image_silent, pendingIntent);
        views.setOnClickPendingIntent(R.id.image_vibrate, pendingIntent);

        try {
            // Errors are logged and not rethrown, so refreshAllWidgets and onUpdate carry on with
            // the remaining ids.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d(TAG, "Widget " + appWidgetId + " updated successfully. Mode: " + currentMode);
        } catch (Exception e) {
            WidgetHelpers.logError(e, new StringBuilder("Error updating widget: "), TAG);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            SoundSettingObserver observer = observers.remove(appWidgetId);
            if (observer != null) {
                unregisterObserver(context, observer);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(TAG, "Widget disabled");
        for (SoundSettingObserver observer : observers.values()) {
            unregisterObserver(context, observer);
        }
        observers.clear();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.createActionIntent(context, SoundModeWidget2.class, "com.renroza.darkglass.ACTION_UPDATE_WIDGET");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        Log.d(TAG, "Periodic updates cancelled");
    }

    /**
     * Redraws every instance of this provider using each one's current options from
     * AppWidgetManager, so the sizing branch of updateWidget runs whenever options exist.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, SoundModeWidget2.class);
        WidgetHelper.logCount(new StringBuilder("Updating "), appWidgetIds.length, " widgets", TAG);
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));

        }
    }

    /**
     * Cancelling first keeps only one alarm for this intent. RTC does not wake the device, so
     * alarms that fall due while it sleeps are delivered when it wakes. The first fires 60 * 1000
     * = 60000 ms from now, and later ones repeat at that interval; the system may batch repeating
     * alarms, so the timing is inexact.
     */
    public static void schedulePeriodicUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.createActionIntent(context, SoundModeWidget2.class, "com.renroza.darkglass.ACTION_UPDATE_WIDGET");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );


        alarmManager.cancel(pendingIntent);


        alarmManager.setRepeating(
                AlarmManager.RTC,
                System.currentTimeMillis() + 60 * 1000,
                60 * 1000,
                pendingIntent
        );

        Log.d(TAG, "Periodic updates scheduled every 60 seconds");
    }
    /**
     * For each widget, reads its saved position and size. If any is missing (x or y negative,
     * width or height not positive), it shows only the hint text, which opens configuration.
     * Otherwise it starts a dedicated HandlerThread per widget and posts a WidgetHintTask4 that is
     * handed the widget's rectangle, id and that thread.
     */
    public static void refreshHintWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, SoundModeWidget2.class);
        if (appWidgetIds != null) {
            for (int id : appWidgetIds) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                int tlx = WidgetConfigureActivity.getSavedX(id, context);
                int tly = WidgetConfigureActivity.getSavedY(id, context);
                float w = WidgetConfigureActivity.getSavedWidth(id, context);
                float h = WidgetConfigureActivity.getSavedHeight(id, context);
                Context ctx = context.getApplicationContext();
                if (tlx < 0 || tly < 0 || w <= 0 || h <= 0) {
                    // This view set hides the three mode areas and shows the hint text, so that
                    // widget shows only the hint until a position and size are saved.
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.sound_mode_widget2);
                    views.setViewVisibility(R.id.silent_area_main, View.GONE);
                    views.setViewVisibility(R.id.vibrate_area_main, View.GONE);
                    views.setViewVisibility(R.id.normal_area_main, View.GONE);
                    views.setViewVisibility(R.id.sound_hint_text, View.VISIBLE);
                    // Set click listener to open configure activity
                    PendingIntent pendingIntent = getConfigurePendingIntent(id, ctx);
                    views.setOnClickPendingIntent(R.id.sound_hint_text, pendingIntent);
                    WidgetCaptureUpdates.update(mgr, id, views);
                    continue;
                }
                HandlerThread bgThread = new HandlerThread(StringFormatter.concat("SoundModeWidget2HintBlur-", id));
                bgThread.start();
                // Width and height are truncated to int here, so a saved size of 120.9 is passed
                // as 120.
                new Handler(bgThread.getLooper()).post(new WidgetHintTask4(ctx, tlx, tly, (int) w, (int) h, id, bgThread, 15));
            }
        }
    }
    /**
     * Builds the same reconfigure intent as updateWidget, with the same extra, flags and
     * PendingIntent flags, so the hint text and the widget body open configuration the same way.
     */
    public static PendingIntent getConfigurePendingIntent(int id, Context ctx) {
        // Add PendingIntent for configuration
        Intent configIntent = WidgetUtils.createIntent(id, ctx, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                ctx,
                id,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        return pendingIntent;
    }
    /**
     * Returns color unchanged when it is fully transparent or when alpha is 60 or less. Otherwise
     * alpha is kept, red and green are scaled by 0.4 and rounded, and blue with the same factor
     * goes to composeColor. Example: red 200 becomes 80 and green 100 becomes 40. The alpha
     * argument is the configured icon tint alpha, not the colour's own alpha.
     */
    public static int darkenColor(int color, int alpha) {
        if (color != Color.TRANSPARENT && alpha > 60) {
            int a = Color.alpha(color);
            int r = Math.round(Color.red(color) * 0.4f);
            int g = Math.round(Color.green(color) * 0.4f);
            color = WidgetUtils.composeColor(Color.blue(color),0.4f,a,r,g);
        }
        return color;
    }
}
