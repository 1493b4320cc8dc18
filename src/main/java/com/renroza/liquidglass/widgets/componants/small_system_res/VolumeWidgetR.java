/*
 * Renders a small music-volume widget and responds to taps on it. Each render reads a license flag
 * and sizing limits from default preferences. It then shows either the unlicensed layout or the
 * volume layout, which has a blurred wallpaper background, a tinted icon and buttons, mute-state
 * artwork and tap targets. Taps come back to onReceive as broadcasts that change the music stream
 * through AudioManager and then redraw every instance of this provider. The shared VolumeMonitor
 * starts on enable and on every update, and stops once the last instance is removed.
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
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.VolumeMonitor;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class VolumeWidgetR extends AppWidgetProvider {

    /**
     * Runs when the first instance is placed and starts the shared VolumeMonitor singleton.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        VolumeMonitor monitor = VolumeMonitor.getInstance(context);
        monitor.startMonitoring();
    }

    /**
     * Runs after the last instance is removed and stops the same singleton that onEnabled and
     * onUpdate start.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        VolumeMonitor monitor = VolumeMonitor.getInstance(context);
        monitor.stopMonitoring();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker service before any drawing, then starts volume monitoring again
        // on every update, not only in onEnabled.
        ServiceHelper.startServiceIfNotStarted(context, VolumeWidgetR.class, ThemeCheckerService.class);

        VolumeMonitor monitor = VolumeMonitor.getInstance(context);
        monitor.startMonitoring();

        // A null id array still starts the service and the monitor but draws nothing.
        if (appWidgetIds == null) return;

        for (int widgetId : appWidgetIds) {
            // Each instance is drawn with its own current size options, so the icon scales to that
            // instance.
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            renderVolumeWidget(context, appWidgetManager, widgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * A resize first redraws with the new size bundle, then asks the configure activity to
     * schedule its resize handling for that id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        renderVolumeWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes the full RemoteViews for one instance. onReceive also calls it after every
     * volume change, so the drawn mute state follows the current music volume.
     */
    public static void renderVolumeWidget(Context context, AppWidgetManager appWidgetManager,
                                           int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both sizing limits are read from preferences on each render, with defaults of 145 and
        // 200, so a changed value takes effect on the next redraw.
        int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);
        // The license flag is stored under this class's simple name. When it is unset it defaults
        // to false, and the unlicensed layout is shown.
        boolean isLicensed = prefs.getBoolean(VolumeWidgetR.class.getSimpleName(), false);

        RemoteViews views;

        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            // The unlicensed path pushes its layout and returns before any tinting, sizing or
            // volume tap targets are set.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        views = new RemoteViews(context.getPackageName(), R.layout.volume_widget_r);
        Bitmap blurredWallpaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

        if (blurredWallpaper != null) {
            BlurConfig blurConfig = BlurConfig.load(context);
            int darkLightColor = blurConfig.getDarkLightColor();
            if (darkLightColor != 0) {
                // Canvas needs a mutable bitmap, so the loaded bitmap is copied as mutable before
                // the overlay is drawn on it.
                blurredWallpaper = blurredWallpaper.copy(blurredWallpaper.getConfig(), true);
                Canvas canvas = new Canvas(blurredWallpaper);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP paints the color only over existing pixels, so transparent areas of the
                // blur stay transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setImageViewBitmap(R.id.background_image, blurredWallpaper);
            int tintColor = blurConfig.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        // The layout also carries a hint text, so the hint is hidden here and every control is
        // made visible.
        views.setViewVisibility(R.id.volume_r_hint_text, View.GONE);
        views.setViewVisibility(R.id.volume, View.VISIBLE);
        views.setViewVisibility(R.id.volume_bg, View.VISIBLE);
        views.setViewVisibility(R.id.btn_volume_up, View.VISIBLE);
        views.setViewVisibility(R.id.btn_volume_up_bg, View.VISIBLE);
        views.setViewVisibility(R.id.btn_volume_down, View.VISIBLE);
        views.setViewVisibility(R.id.btn_volume_down_bg, View.VISIBLE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing AudioManager is treated the same as volume 0, so the widget falls back to the
        // muted artwork.
        boolean isMuted = audioManager == null || audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;

        BlurConfig config2 = BlurConfig.load(context);
        int tintColor = config2.getIconTintColor();
        int iconColor = tintColor;

        // When sound is on and the icon tint is set with a configured alpha above 60, the icon
        // gets a darker version of the tint. Red and green are scaled by 0.4 with alpha kept, and
        // blue goes to the helper with the same factor; for example, red 200 becomes 80. When
        // muted, the icon uses the plain tint.
        if (!isMuted) {
            int tintAlpha = config2.iconTintAlpha;
            if (tintColor != 0 && tintAlpha > 60) {
                int alpha = Color.alpha(tintColor);
                int red = Math.round(Color.red(tintColor) * 0.4f);
                int green = Math.round(Color.green(tintColor) * 0.4f);
                iconColor = WidgetUtils.argbWithScaledBlue(Color.blue(tintColor), 0.4f, alpha, red, green);
            }
        }

        views.setInt(R.id.volume, "setColorFilter", iconColor);
        // The background and all four buttons always use the unmodified tint, even when the icon
        // was darkened.
        views.setInt(R.id.volume_bg, "setColorFilter", tintColor);
        views.setInt(R.id.btn_volume_up, "setColorFilter", tintColor);
        views.setInt(R.id.btn_volume_up_bg, "setColorFilter", tintColor);
        views.setInt(R.id.btn_volume_down, "setColorFilter", tintColor);
        views.setInt(R.id.btn_volume_down_bg, "setColorFilter", tintColor);

        // Only two states are drawn. Zero volume gets the empty icon and the gradient background,
        // and any nonzero volume gets the full icon and the yellow background.
        int iconRes = isMuted ? R.drawable.volume_zero : R.drawable.volume_hundred;
        views.setImageViewResource(R.id.volume, iconRes);
        int bgRes = isMuted ? R.drawable.gradiant_bg2 : R.drawable.yellow_bg;
        views.setImageViewResource(R.id.volume_bg, bgRes);

        // Request codes are widgetId*10 plus 1 to 6, so every target in every instance gets its
        // own PendingIntent even where two targets share an action. Widget 7 uses 71 to 76, and
        // widget 8 uses 81 to 86.
        PendingIntent upPi = buildActionPendingIntent(context, appWidgetId, 1, "com.renroza.glass.widgets.VOL_R_UP");
        PendingIntent upPi2 = buildActionPendingIntent(context, appWidgetId, 2, "com.renroza.glass.widgets.VOL_R_UP");
        PendingIntent downPi = buildActionPendingIntent(context, appWidgetId, 3, "com.renroza.glass.widgets.VOL_R_DOWN");
        PendingIntent downPi2 = buildActionPendingIntent(context, appWidgetId, 4, "com.renroza.glass.widgets.VOL_R_DOWN");
        PendingIntent togglePi = buildActionPendingIntent(context, appWidgetId, 5, "com.renroza.glass.widgets.VOL_R_TOGGLE");

        views.setOnClickPendingIntent(R.id.btn_volume_up, upPi);
        views.setOnClickPendingIntent(R.id.btn_volume_up_bg, upPi2);
        views.setOnClickPendingIntent(R.id.btn_volume_down, downPi);
        views.setOnClickPendingIntent(R.id.btn_volume_down_bg, downPi2);
        views.setOnClickPendingIntent(R.id.volume, togglePi);

        // The helper gives the volume background a toggle broadcast with code 6 and returns an
        // intent for the configure activity. That intent gets the widget id and a reconfigure flag
        // and is attached to the root layout as its tap target.
        Intent toggle2 = WidgetHelper.setClickIntent(views, R.id.volume_bg,
                buildActionPendingIntent(context, appWidgetId, 6, "com.renroza.glass.widgets.VOL_R_TOGGLE"),
                context, WidgetConfigureActivity.class);
        toggle2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        toggle2.putExtra("reconfigure", true);
        toggle2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent piToggle2 = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                toggle2,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        views.setOnClickPendingIntent(R.id.volume_root_main, piToggle2);
        String offOffsetPackage = VolumeWidgetR.class.getName();
        // A positive height from ResponsiveHeights, looked up by widget id and this class name,
        // pins the root to that many dp. Zero or less sets -1 in fraction units instead.
        int offsetdp = ResponsiveHeights.heightDp(context, appWidgetId, offOffsetPackage);
        if(offsetdp > 0){
            views.setViewLayoutHeight(R.id.volume_root_main, offsetdp, TypedValue.COMPLEX_UNIT_DIP);
        }else{
            views.setViewLayoutHeight(R.id.volume_root_main, -1f, TypedValue.COMPLEX_UNIT_FRACTION);
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short instances, with height under the threshold, size from the width capped at the
            // maximum, and taller ones size from the smaller side. For example, 180x110 dp gives
            // base 180 and an 81 dp icon, while 250x300 gives base 250 and a 112.5 dp icon.
            int baseSize = (minHeight < MIN_HEIGHT_THRESHOLD) ? Math.min(minWidth, MAX_WIDTH_FOR_SCALING) : Math.min(minWidth, minHeight);
            float desiredHeight = baseSize * 0.45f;
            views.setViewLayoutHeight(R.id.volume, desiredHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.volume, desiredHeight, TypedValue.COMPLEX_UNIT_DIP);
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Builds an immutable broadcast back to this provider with the given action. The request code
     * widgetId*10 + code never collides between instances for codes 1 to 9.
     */
    public static PendingIntent buildActionPendingIntent(Context context, int widgetId, int code, String action) {
        Intent intent = StringFormatter.newActionIntent(context, VolumeWidgetR.class, action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, widgetId * 10 + code, intent, flags);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so the standard widget broadcasts still reach onUpdate, onDeleted and
        // the other callbacks before the custom actions are matched.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) return;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) return;
        // Unknown actions return from the default branch, so only the three volume actions reach
        // the redraw below.
        switch (action) {
            case "com.renroza.glass.widgets.VOL_R_UP" -> {
                // FLAG_SHOW_UI brings up the system volume panel, and each tap moves the volume
                // one step.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
            case "com.renroza.glass.widgets.VOL_R_DOWN" -> {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
            case "com.renroza.glass.widgets.VOL_R_TOGGLE" -> {
                int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Toggle does not remember the previous level: any nonzero volume goes to 0, and 0
                // goes to the maximum. With a maximum of 15, volume 7 becomes 0 and then 15.
                int target = current == 0 ? max : 0;
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, target, AudioManager.FLAG_SHOW_UI);
            }
            default -> {
                return;
            }
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every instance of this provider is redrawn, not only the tapped one, because all of them
        // show the same music stream.
        int[] ids = WidgetUtils.getWidgetIds(manager, context, VolumeWidgetR.class);
        if (ids != null) {
            for (int widgetId : ids) {
                Bundle options = manager.getAppWidgetOptions(widgetId);
                renderVolumeWidget(context, manager, widgetId, options);
            }
        }
    }

}
