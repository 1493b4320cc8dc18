/*
 * Shows and toggles vibrate mode like VibrateOvalR, but uses the vibrate_widget_r layout and small
 * static steps in place of one large updateWidget. Each redraw path (onUpdate,
 * onAppWidgetOptionsChanged and TOGGLE_VIBRATE in onReceive) runs buildViews, bindToggleIntent and
 * updateRingerIcon, then pushes with WidgetCaptureUpdates.update. The order matters, because
 * buildViews makes icon_bg visible and updateRingerIcon then hides it outside vibrate mode. All
 * instances share one static ringer observer, registered while null and cleared in onDisabled.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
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

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.SettingsObserver;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class VibrateWidgetR extends AppWidgetProvider {

    /**
     * Static and shared by every instance in the process; null means unregistered.
     */
    public static SettingsObserver ringerObserver;

    /**
     * Returns the locked layout early when the unlock flag is false. Otherwise it returns the
     * unlocked layout with the blurred background and tints applied. Ringer state is not read
     * here.
     */
    public static RemoteViews buildViews(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The unlock flag is stored under the class name; a missing key means locked.
        boolean unlock = prefs.getBoolean("VibrateWidgetR", false);
        if (!unlock) {
            RemoteViews locked = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            locked.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            return locked;
        }
        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.vibrate_widget_r);
        Bitmap bmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bmp != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int overlay = cfg.getDarkLightColor();
            if (overlay != 0) {
                // The copy is needed because Canvas only draws into a mutable bitmap.
                Bitmap mutable = bmp.copy(bmp.getConfig(), true);
                Canvas canvas = new Canvas(mutable);
                Paint overlayPaint = WidgetHelpers.createColorPaint(overlay);
                // SRC_ATOP limits the overlay to pixels the blur already covers.
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
                bmp = mutable;
            }
            // The background is made visible only when a blur bitmap exists.
            v.setViewVisibility(R.id.background_image, View.VISIBLE);
            v.setImageViewBitmap(R.id.background_image, bmp);
            int tint = cfg.getTintColor();
            if (tint != 0)
                v.setInt(R.id.background_image, "setColorFilter", tint);
        }
        // Both views start out visible; updateRingerIcon later hides icon_bg when vibrate is off.
        v.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        v.setViewVisibility(R.id.vibrate_icon_view, View.VISIBLE);
        // Hide the hint text and apply the tint color to the icons
        int color2 = WidgetHelper.setVisibilityAndGetTintColor(context, v, R.id.vibrate_hint_text, View.GONE);

        // The same returned color tints both the round background and the icon.
        v.setInt(R.id.icon_bg, "setColorFilter", color2);
        v.setInt(R.id.vibrate_icon_view, "setColorFilter", color2);
        return v;
    }

    /**
     * Registers only while the field is null, on the main looper, with the application context.
     */
    public static void registerRingerObserver(Context ctx){
        if (ringerObserver == null){
            Handler h = new Handler(Looper.getMainLooper());
            ringerObserver = new SettingsObserver(h, ctx.getApplicationContext(), 12);
            ctx.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("mode_ringer"), true, ringerObserver);
            Log.d("VibrateWidgetRLog","Ringer mode observer registered");
        }
    }

    /**
     * Binds the tap to open WidgetConfigureActivity, carrying the TOGGLE_VIBRATE intent and the
     * label "Vibrate" as extras.
     */
    public static void bindToggleIntent(Context context, RemoteViews v, int appWidgetId){
        Intent toggle = StringFormatter.newActionIntent(context, VibrateWidgetR.class, "TOGGLE_VIBRATE");
        Intent config = WidgetUtils.createIntentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        config.putExtra("reconfigure", true);
        config.putExtra("single_tap_action", toggle);
        config.putExtra("action_label", "Vibrate");
        config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
        // FLAG_IMMUTABLE stops them from being altered.
        PendingIntent pi = WidgetTapIntents.getActivity(context, appWidgetId, config,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        v.setOnClickPendingIntent(R.id.test_patan, pi);
    }

    /**
     * Per instance, renders the stored hint rectangle on its own thread, or shows hint text when
     * no usable rectangle is stored.
     */
    public static void updateHintBlur(Context context) {
        int[] ids = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, VibrateWidgetR.class);
        if (ids != null) {
            for (int id : ids) {
                int hintX = WidgetConfigureActivity.getSavedX(id, context);
                int hintY = WidgetConfigureActivity.getSavedY(id, context);
                float hintWidth = WidgetConfigureActivity.getSavedWidth(id, context);
                float hintHeight = WidgetConfigureActivity.getSavedHeight(id, context);
                Context appContext = context.getApplicationContext();
                // The rectangle is usable only with non-negative x and y and positive width and
                // height; a width of 0f falls to the text branch.
                if (hintX >= 0 && hintY >= 0 && !(hintWidth <= 0f) && !(hintHeight <= 0f)) {
                    // Render the hint blur on a background thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("VibrateRHintBlur-", id));
                    // The thread must be started before its looper exists for the Handler to use.
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintUpdater(appContext, hintX, hintY, (int) hintWidth, (int) hintHeight, id, thread, 26));
                } else {
                    // No saved hint area: show the hint text and open configuration on tap
                    RemoteViews v = new RemoteViews(appContext.getPackageName(), R.layout.vibrate_widget_r);
                    v.setViewVisibility(R.id.icon_bg, View.GONE);
                    v.setViewVisibility(R.id.vibrate_icon_view, View.GONE);
                    v.setViewVisibility(R.id.vibrate_hint_text, View.VISIBLE);
                    // The fallback tap still carries the toggle intent, but no action label.
                    Intent toggle = StringFormatter.newActionIntent(appContext, VibrateWidgetR.class, "TOGGLE_VIBRATE");
                    Intent config = WidgetUtils.createIntentWithWidgetId(id, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    config.putExtra("reconfigure", true);
                    config.putExtra("single_tap_action", toggle);
                    config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    v.setOnClickPendingIntent(R.id.test_patan,
                            WidgetTapIntents.getActivity(appContext, id, config, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), id, v);
                }
            }
        }
    }

    @Override
    public final void onEnabled(Context c){ registerRingerObserver(c); }
    @Override
    public final void onDisabled(Context c){
        // Runs when the last instance is removed. Clearing the field lets a later onEnabled
        // register a fresh observer.
        if (ringerObserver != null){
            c.getContentResolver().unregisterContentObserver(ringerObserver);
            ringerObserver = null;
            Log.d("VibrateWidgetRLog","Ringer mode observer unregistered");
        }
    }

    @Override
    public final void onDeleted(Context c, int[] ids){
        super.onDeleted(c, ids);
        WidgetCleanup.onDeleted(c, ids);
    }

    @Override
    public final void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids){
        // Makes sure ThemeCheckerService is running before the instances are drawn.
        ServiceHelper.startServiceIfNotStarted(ctx, VibrateWidgetR.class, ThemeCheckerService.class);
        for (int id : ids){
            RemoteViews v = buildViews(id, ctx);
            bindToggleIntent(ctx, v, id);
            updateRingerIcon(ctx, v);
            WidgetCaptureUpdates.update(mgr, id, v);
        }
        // Registered after drawing; this also restores the observer after a process restart.
        registerRingerObserver(ctx);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager mgr, int appWidgetId, Bundle newOptions) {
        // A resize is scheduled, then the instance is rebuilt at once through the same steps as
        // onUpdate.
        WidgetConfigureActivity.scheduleResize(appWidgetId, ctx.getApplicationContext());
        super.onAppWidgetOptionsChanged(ctx, mgr, appWidgetId, newOptions);
        RemoteViews v = buildViews(appWidgetId, ctx);
        bindToggleIntent(ctx, v, appWidgetId);
        updateRingerIcon(ctx, v);
        WidgetCaptureUpdates.update(mgr, appWidgetId, v);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("TOGGLE_VIBRATE".equals(intent.getAction())) {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Without Do Not Disturb policy access, the user is sent to the screen that grants it,
            // and the ringer mode is left unchanged.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent accessIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                accessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(accessIntent);
                Toast.makeText(context, "Please allow DND access to toggle vibration.", Toast.LENGTH_LONG).show();
                return;
            }
            registerRingerObserver(context);
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int current = am.getRingerMode();
            // Silent and vibrate both switch to normal, and normal switches to vibrate.
            int next = (current != AudioManager.RINGER_MODE_NORMAL)
                    ? AudioManager.RINGER_MODE_NORMAL
                    : AudioManager.RINGER_MODE_VIBRATE;
            am.setRingerMode(next);

            // Update all widgets of this provider immediately
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            // Redraws every instance of this provider at once, using the same steps as onUpdate.
            for (int id : WidgetUtils.getAppWidgetIds(mgr, context, VibrateWidgetR.class)) {
                RemoteViews v = buildViews(id, context);
                bindToggleIntent(context, v, id);
                updateRingerIcon(context, v);
                WidgetCaptureUpdates.update(mgr, id, v);
            }
        }
    }

    /**
     * Reads the current ringer mode and sets only icon_bg visibility and the icon drawable. Silent
     * and normal both count as vibrate off.
     */
    public static void updateRingerIcon(Context context, RemoteViews views) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean isVibrate = audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;

        if (isVibrate) {
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE); // background icon
        } else {
            views.setViewVisibility(R.id.icon_bg, View.GONE);    // hide background icon
        }

        // Set the vibrate icon image (same id for both states)
        if (isVibrate) {
            views.setImageViewResource(R.id.vibrate_icon_view, R.drawable.vibrate_on);
        } else {
            views.setImageViewResource(R.id.vibrate_icon_view, R.drawable.vibrate_off);
        }
    }
}
