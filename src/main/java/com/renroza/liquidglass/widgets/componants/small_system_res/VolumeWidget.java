/*
 * Renders a small music-volume widget and reacts to its button taps. updateWidget builds the
 * views: either a locked layout, or the blurred wallpaper background, tinted icons, muted or
 * unmuted artwork from the current STREAM_MUSIC level, and a square root size. Each button carries
 * a broadcast PendingIntent back to this provider. onReceive changes the music volume through
 * AudioManager and then re-runs updateWidget for every placed instance. onUpdate and onEnabled
 * start the shared VolumeMonitor singleton, and onDisabled stops it.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.VolumeMonitor;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelpers;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetUtils;

public class VolumeWidget extends AppWidgetProvider {

    /**
     * Builds a broadcast to this provider carrying the given action, under the request code
     * widgetId * 10 + requestOffset; for widget 7, offset 3 gives 73. Two views share each action,
     * so without distinct codes they would resolve to the same PendingIntent. With the offsets 1
     * to 6 used here, no two (widget, view) pairs share a code.
     */
    public static PendingIntent createActionPendingIntent(Context context, int widgetId, int requestOffset, String action) {

        return PendingIntent.getBroadcast(context, widgetId * 10 + requestOffset, StringFormatter.createActionIntent(context, VolumeWidget.class, action), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    }

    /**
     * Makes sure ThemeCheckerService runs and volume monitoring is on, then redraws each requested
     * id with its current options; a null id array does only the startup work.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, VolumeWidget.class, ThemeCheckerService.class);
        VolumeMonitor.getInstance(context).startMonitoring();

        if (appWidgetIds != null) {
            for (int widgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
            }
        }
    }

    /**
     * Monitoring starts when the first instance is placed and stops in onDisabled after the last
     * one goes, so the VolumeMonitor lifetime follows the widgets.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        VolumeMonitor.getInstance(context).startMonitoring();
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        VolumeMonitor.getInstance(context).stopMonitoring();
    }

    /**
     * super.onReceive runs first so the standard widget broadcasts still reach onUpdate, onDeleted
     * and the other callbacks. Each of the three actions acts on STREAM_MUSIC with FLAG_SHOW_UI,
     * so the system volume panel appears.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) return;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;
        switch (action) {
            case "com.renroza.glass.widgets.VOL_R_UP":
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case "com.renroza.glass.widgets.VOL_R_DOWN":
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            // Toggle jumps between silent and full. With a maximum of 15, a level of 6 becomes 0
            // and a level of 0 becomes 15.
            case "com.renroza.glass.widgets.VOL_R_TOGGLE":
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int target = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 ? maxVolume : 0;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, AudioManager.FLAG_SHOW_UI);
                break;
            // Any other action returns here, skipping the redraw below; every instance is redrawn
            // only after a volume change.
            default:
                return;
        }
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, VolumeWidget.class);
        if (ids != null) {
            for (int id : ids) {
                updateWidget(context, mgr, id, mgr.getAppWidgetOptions(id));
            }
        }
    }

    /**
     * Redraws with the new size bundle right away, then asks WidgetConfigureActivity to schedule
     * its resize work for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds the full RemoteViews for one widget and passes them to WidgetCaptureUpdates.update.
     * When options is null, the sizing step is skipped and the root keeps its layout size.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // While the VolumeWidget preference is false or absent, only the material_you_for_2 layout
        // is sent, with its unlicensedLayout tap going to LicenseGate.recoveryIntent.
        if (!sp.getBoolean("VolumeWidget", false)) {
            RemoteViews lockedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            lockedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, lockedViews);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.volume_widget_r);

        // Without a blur bitmap, the background is left as the layout defines it, and neither
        // overlay nor tint is applied.
        Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bg != null) {
            BlurConfig blurConfig = BlurConfig.load(context);
            int dlColor = blurConfig.getDarkLightColor();

            if (dlColor != 0) {
                // The dark/light overlay is drawn on a mutable copy, so the loaded bitmap itself
                // is not painted on.
                bg = bg.copy(bg.getConfig(), true);
                Canvas canvas = new Canvas(bg);
                Paint dlPaint = WidgetHelpers.createColorPaint(dlColor);
                // SRC_ATOP paints only over pixels that are already there, so transparent parts of
                // the blur, such as rounded corners, stay transparent.
                dlPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(dlPaint);
            }
            views.setImageViewBitmap(R.id.background_image, bg);

            int tintColor = blurConfig.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // --- show icons, hide hint ---
        views.setViewVisibility(R.id.volume_r_hint_text, View.GONE);
        views.setViewVisibility(R.id.volume, View.VISIBLE);
        views.setViewVisibility(R.id.volume_bg, View.VISIBLE);
        views.setViewVisibility(R.id.btn_volume_up, View.VISIBLE);
        views.setViewVisibility(R.id.btn_volume_up_bg, View.VISIBLE);
        views.setViewVisibility(R.id.btn_volume_down, View.VISIBLE);
        views.setViewVisibility(R.id.btn_volume_down_bg, View.VISIBLE);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing AudioManager counts as muted, so the zero-volume artwork is shown.
        boolean isMuted = audioManager == null || audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;

        BlurConfig blurConfig = BlurConfig.load(context);
        int tintColor = blurConfig.getIconTintColor();

        // While not muted, a strong icon tint is dimmed to 40% for the volume icon
        int volumeIconTint = tintColor;
        // Dimming needs a volume above 0, a non-zero icon tint and an iconTintAlpha above 60.
        // Alpha is kept, red and green are multiplied by 0.4 and rounded, and blue goes with the
        // same factor to WidgetUtils.argbWithScaledBlue. For example, a red of 200 becomes 80.
        if (!isMuted) {
            int a = blurConfig.iconTintAlpha;
            if (tintColor != 0 && a > 60) {
                int alpha = Color.alpha(tintColor);
                int red = Math.round(Color.red(tintColor) * 0.4F);
                int green = Math.round(Color.green(tintColor) * 0.4F);
                volumeIconTint = WidgetUtils.argbWithScaledBlue(Color.blue(tintColor), 0.4F, alpha, red, green);
            }
        }

        // Only the centre volume icon gets the dimmed colour; its background and both buttons keep
        // the full icon tint.
        views.setInt(R.id.volume, "setColorFilter", volumeIconTint);
        views.setInt(R.id.volume_bg, "setColorFilter", tintColor);
        views.setInt(R.id.btn_volume_up, "setColorFilter", tintColor);
        views.setInt(R.id.btn_volume_up_bg, "setColorFilter", tintColor);
        views.setInt(R.id.btn_volume_down, "setColorFilter", tintColor);
        views.setInt(R.id.btn_volume_down_bg, "setColorFilter", tintColor);

        views.setImageViewResource(R.id.volume, isMuted ? R.drawable.volume_zero : R.drawable.volume_hundred);
        views.setImageViewResource(R.id.volume_bg, isMuted ? R.drawable.gradiant_bg2 : R.drawable.yellow_bg);

        // Each clickable view gets its own offset. The icon and its background share an action,
        // yet they stay separate PendingIntents.
        views.setOnClickPendingIntent(R.id.btn_volume_up, createActionPendingIntent(context, appWidgetId, 1, "com.renroza.glass.widgets.VOL_R_UP"));
        views.setOnClickPendingIntent(R.id.btn_volume_up_bg, createActionPendingIntent(context, appWidgetId, 2, "com.renroza.glass.widgets.VOL_R_UP"));
        views.setOnClickPendingIntent(R.id.btn_volume_down, createActionPendingIntent(context, appWidgetId, 3, "com.renroza.glass.widgets.VOL_R_DOWN"));
        views.setOnClickPendingIntent(R.id.btn_volume_down_bg, createActionPendingIntent(context, appWidgetId, 4, "com.renroza.glass.widgets.VOL_R_DOWN"));
        views.setOnClickPendingIntent(R.id.volume, createActionPendingIntent(context, appWidgetId, 5, "com.renroza.glass.widgets.VOL_R_TOGGLE"));

        // The volume_bg tap goes through WidgetHelper.setClickIntent, and the Intent it returns is
        // filled with the reconfigure extras for the root tap below.
        Intent toggleClickIntent = WidgetHelper.setClickIntent(views, R.id.volume_bg, createActionPendingIntent(context, appWidgetId, 6, "com.renroza.glass.widgets.VOL_R_TOGGLE"), context, WidgetConfigureActivity.class);
        toggleClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        toggleClickIntent.putExtra("reconfigure", true);
        toggleClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A tap on the root opens WidgetConfigureActivity for this widget id in reconfigure mode.
        views.setOnClickPendingIntent(R.id.volume_root_main, WidgetTapIntents.getActivity(context, appWidgetId, toggleClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // The root always ends up square, sized in dp. Both limits come from preferences, with
        // defaults of a 145 dp height threshold and a 200 dp width cap.
        if (options != null) {
            int threshold = sp.getInt("widget_min_height_threshold", 145);
            int maxWidth = sp.getInt("widget_max_width_for_scaling", 200);
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            float newHeight, scaleWidth;
            // A short widget sizes by its width, capped at the limit, so 250 x 100 dp gives 200 x
            // 200. A taller widget uses its smaller side, so 180 x 220 dp gives 180 x 180.
            if (minHeight < threshold) {
                scaleWidth = Math.min(minWidth, maxWidth);
                newHeight = Math.min(minWidth, maxWidth);
            } else {
                newHeight = (Math.min(minWidth, minHeight));
                scaleWidth = (Math.min(minWidth, minHeight));
            }

            views.setViewLayoutHeight(R.id.volume_root_main, newHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.volume_root_main, scaleWidth, TypedValue.COMPLEX_UNIT_DIP);
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
