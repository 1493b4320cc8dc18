/*
 * Renders a square widget that shows whether the ringer is in vibrate mode and switches between
 * normal and vibrate. Each redraw runs three steps in a fixed order on one RemoteViews: buildViews
 * picks the locked or vibrate layout and background, attachToggleIntent wires the tap, and
 * applyRingerState sets the icon from the current ringer mode. WidgetCaptureUpdates then pushes
 * the result. The 'TOGGLE_VIBRATE' broadcast changes the ringer mode in onReceive and redraws
 * every instance. A single static ringerObserver watches the ringer setting; it is registered on
 * enable, update and toggle, and removed on disable.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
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
import com.renroza.liquidglass.widgets.helper.IconSquare;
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

public class VibrateWidget extends AppWidgetProvider {
    private static final String TAG = "VibrateWidgetLog";
    /**
     * One observer for the whole process. registerRingerObserver creates it only while it is null,
     * and onDisabled unregisters and clears it so a later enable can register again.
     */
    public static SettingsObserver ringerObserver;

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resize is scheduled first, then the widget is rebuilt in the usual three steps with the
        // new options bundle, so the square side follows the new size.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        RemoteViews views = buildViews(context, appWidgetId, newOptions);
        attachToggleIntent(context, views, appWidgetId, newOptions);
        applyRingerState(context, views);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Returns the base views without the tap target or ringer state, so callers must follow with
     * attachToggleIntent and applyRingerState. When the 'VibrateWidget' preference is false or
     * missing, the locked layout comes back with only its recovery tap set.
     */
    public static RemoteViews buildViews(Context context, int appWidgetId, Bundle options) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VibrateWidget", false)) {
            RemoteViews locked = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            locked.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return locked;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.vibrate_widget_sq);
        int side = IconSquare.sideDp(context, appWidgetId, options);
        IconSquare.apply(views, side);

        // Without a blur bitmap, the background image keeps its layout default and no tint is
        // applied.
        Bitmap period = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (period != null) {
            BlurConfig config = BlurConfig.load(context);
            int shadowColor = config.getDarkLightColor();
            // A colour of 0 means no overlay. Otherwise the overlay goes onto a mutable copy,
            // because Canvas needs a mutable bitmap, and the loaded bitmap is left unchanged.
            if (shadowColor != 0) {
                // Paint the dark/light colour over the blurred wallpaper, keeping its alpha
                period = period.copy(period.getConfig(), true);
                Canvas canvas = new Canvas(period);
                Paint paint = WidgetHelpers.colorPaint(shadowColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }

            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, period);

            // The tint is applied as a colour filter on the view, separate from the overlay
            // painted into the bitmap; 0 means none.
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // Both icon views are shown here, and applyRingerState later hides icon_bg again when the
        // ringer is not in vibrate mode.
        views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        views.setViewVisibility(R.id.vibrate_icon_view, View.VISIBLE);

        // The hint text is set to GONE, and the returned colour tints both the icon background and
        // the vibrate icon.
        int hintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.vibrate_hint_text, View.GONE);
        views.setInt(R.id.icon_bg, "setColorFilter", hintColor);
        views.setInt(R.id.vibrate_icon_view, "setColorFilter", hintColor);

        return views;
    }

    /**
     * The null check means repeated calls from onUpdate, onEnabled and each toggle add no second
     * observer. The observer runs on the main looper with the application context, and passing
     * true also reports changes on URIs below the ringer-mode URI.
     */
    public static void registerRingerObserver(Context context) {
        if (ringerObserver == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            ringerObserver = new SettingsObserver(handler, context.getApplicationContext(), 11);

            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.MODE_RINGER),
                    true,
                    ringerObserver
            );

            Log.d(TAG, "Ringer mode observer registered");
        }
    }

    /**
     * Returns without touching views when the preference is false, so the locked layout from
     * buildViews keeps only its recovery tap.
     */
    public static void attachToggleIntent(Context context, RemoteViews views, int appWidgetId, Bundle options) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VibrateWidget", false)) {
            return;
        }

        // The action 'TOGGLE_VIBRATE' must match the check in onReceive. A tap opens the configure
        // activity in reconfigure mode, with this broadcast as 'single_tap_action', rather than
        // sending it directly.
        Intent toggleIntent = StringFormatter.explicitActionIntent(context,
                VibrateWidget.class, "TOGGLE_VIBRATE");
        Intent configIntent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(configIntent, IconSquare.sideDp(context, appWidgetId, options));
        configIntent.putExtra("single_tap_action", toggleIntent);
        configIntent.putExtra("action_label", "Vibrate");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these extras, so each
        // redraw refreshes the size and action it carries.
        PendingIntent piActivity = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        views.setOnClickPendingIntent(R.id.square_box, piActivity);
    }

    /**
     * Redraws each instance from its saved placement instead of the ringer state, and skips all of
     * them while the 'VibrateWidget' preference is false.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, VibrateWidget.class);
        if (ids == null) return;
        for (int appWidgetId : ids) {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VibrateWidget", false)) {
                continue;
            }

            final int targetX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            final int targetY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            final float alpha = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            final float density = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            final Context appContext = context.getApplicationContext();

            // Any unsaved value (a negative x or y, or a width or height of 0 or less) falls back
            // to a hint layout: both icons hidden, hint text shown, and a tap into the configure
            // activity.
            if (targetX < 0 || targetY < 0 || alpha <= 0 || density <= 0) {
                RemoteViews wallpaperView = new RemoteViews(appContext.getPackageName(), R.layout.vibrate_widget_sq);

                int side = IconSquare.sideDp(appContext, appWidgetId);
                IconSquare.apply(wallpaperView, side);

                wallpaperView.setViewVisibility(R.id.icon_bg, View.GONE);
                wallpaperView.setViewVisibility(R.id.vibrate_icon_view, View.GONE);

                wallpaperView.setViewVisibility(R.id.vibrate_hint_text, View.VISIBLE);

                Intent toggleIntent = StringFormatter.explicitActionIntent(appContext,
                        VibrateWidget.class, "TOGGLE_VIBRATE");

                Intent configIntent = WidgetUtils.intentWithExtra(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                configIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(configIntent, IconSquare.sideDp(appContext, appWidgetId));
                configIntent.putExtra("single_tap_action", toggleIntent);
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent piConfig = WidgetTapIntents.getActivity(
                        appContext, appWidgetId, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                );
                wallpaperView.setOnClickPendingIntent(R.id.square_box, piConfig);

                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, wallpaperView);
                continue;
            }

            // Otherwise a started HandlerThread per widget runs a WidgetHintUpdater, which is
            // handed ht. The saved floats are cut to ints, so 96.8 becomes 96. Unlike the hint
            // layout above, no toggle intent is passed here.
            HandlerThread ht = new HandlerThread(StringFormatter.concat("VibrateRHintBlur-", appWidgetId));
            ht.start();
            Handler handler = new Handler(ht.getLooper());
            handler.post(new WidgetHintUpdater(appContext, targetX, targetY, (int) alpha, (int) density, appWidgetId, ht, 25));
        }
    }

    /**
     * Reads the ringer mode at call time and must run after buildViews, because RemoteViews
     * replays actions in order and this icon_bg visibility overrides the VISIBLE that buildViews
     * set. Only RINGER_MODE_VIBRATE counts as on, so normal and silent both draw the off icon with
     * no background.
     */
    public static void applyRingerState(Context context, RemoteViews views) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VibrateWidget", false)) {
            return;
        }

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audio.getRingerMode();
        boolean isVibrate = mode == AudioManager.RINGER_MODE_VIBRATE;


        if (isVibrate) views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        else views.setViewVisibility(R.id.icon_bg, View.GONE);


        if (isVibrate) views.setImageViewResource(R.id.vibrate_icon_view, R.drawable.vibrate_on);
        else views.setImageViewResource(R.id.vibrate_icon_view, R.drawable.vibrate_off);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if ("TOGGLE_VIBRATE".equals(intent.getAction())) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without notification policy access, no ringer change is attempted. The user is sent
            // to the access settings screen with a toast, and nothing is redrawn.
            if (!nm.isNotificationPolicyAccessGranted()) {
                context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Toast.makeText(context, "Please allow DND access to toggle vibration.", Toast.LENGTH_LONG).show();
                return;
            }

            // Ensures the observer exists before the mode changes; if it is already set, this does
            // nothing.
            registerRingerObserver(context);

            // Normal switches to vibrate; any other mode goes back to normal
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // For example, silent also lands on normal rather than vibrate, and two toggles
            // starting from normal end at normal again.
            int newMode = (audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) ?
                    AudioManager.RINGER_MODE_NORMAL :
                    AudioManager.RINGER_MODE_VIBRATE;
            audio.setRingerMode(newMode);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VibrateWidget.class);

            // Every instance is rebuilt in the same three-step order as onUpdate, with null
            // options.
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = buildViews(context, appWidgetId, null);
                attachToggleIntent(context, views, appWidgetId, null);
                applyRingerState(context, views);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, VibrateWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildViews(context, appWidgetId, null);
            attachToggleIntent(context, views, appWidgetId, null);
            applyRingerState(context, views);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
        registerRingerObserver(context);
    }

    @Override
    public final void onEnabled(Context context) {
        registerRingerObserver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Unregisters only when an observer was registered in this process; otherwise there is
        // nothing to remove.
        if (ringerObserver != null) {
            context.getContentResolver().unregisterContentObserver(ringerObserver);
            ringerObserver = null;
            Log.d(TAG, "Ringer mode observer unregistered");
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
