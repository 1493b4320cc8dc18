/*
 * Renders a vertical music-volume widget with up and down buttons around a "Volume" label and a
 * percentage, both drawn as text bitmaps. renderVerticalWidget reads a license flag and sizing
 * limits from default preferences and paints the blurred wallpaper and tint. It then sizes the
 * buttons from the instance's size bundle and wires the button broadcasts plus a body tap that
 * opens the configure activity. onReceive changes the music stream on button broadcasts and
 * redraws all instances. refreshWidgets adds a hint state: with no saved position and size it
 * shows only a hint text that opens the same configuration, otherwise it hands the saved geometry
 * to a background task on its own thread.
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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.VolumeMonitor;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.WidgetHelper;
import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class VolumeWidgetVertical extends AppWidgetProvider {
    public static final int DEFAULT_OFFSET;

    static {
        DEFAULT_OFFSET = 0;
        new ConcurrentHashMap<>();
    }

    /**
     * Runs for the first placed instance and starts the shared VolumeMonitor singleton.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Start monitoring when first widget is added
        VolumeMonitor monitor = VolumeMonitor.getInstance(context);
        monitor.startMonitoring();
        Log.d("VolumeWidgetTAG", "First widget enabled - monitoring started");
    }

    /**
     * Runs after the last instance is removed and stops the same singleton.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Stop monitoring when all widgets are removed
        VolumeMonitor monitor = VolumeMonitor.getInstance(context);
        monitor.stopMonitoring();
        Log.d("VolumeWidgetTAG", "Last widget disabled - monitoring stopped");
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker service and volume monitoring on every update, then draws each
        // instance with its own size options.
        ServiceHelper.startServiceIfNotStarted(
                context,
                VolumeWidgetVertical.class,
                ThemeCheckerService.class
        );

        VolumeMonitor monitor = VolumeMonitor.getInstance(context);
        monitor.startMonitoring();
        Log.d("VolumeWidgetTAG", "Volume monitoring started");
        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            renderVerticalWidget(context, appWidgetManager, widgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Redraws with the new size bundle, then has the configure activity schedule its resize
     * handling for the id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        renderVerticalWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes the views for one instance. It is called from onUpdate, on size changes
     * and after each button broadcast, so the percentage is recomputed on every redraw.
     */
    public static void renderVerticalWidget(Context context, AppWidgetManager appWidgetManager,
                                             int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        // The license flag is keyed by this class's simple name and is false when unset.
        boolean isLicensed = prefs.getBoolean(VolumeWidgetVertical.class.getSimpleName(), false);
        RemoteViews views;

        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            // Normal rendering for licensed users
            views = new RemoteViews(context.getPackageName(), R.layout.volume_widget_vertical);
            Bitmap blurredWallpaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredWallpaper != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The bitmap is copied as mutable because Canvas cannot draw into an immutable
                    // one. SRC_ATOP below limits the overlay to existing pixels.
                    blurredWallpaper = blurredWallpaper.copy(blurredWallpaper.getConfig(), true);
                    Canvas canvas = new Canvas(blurredWallpaper);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredWallpaper);
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // The hint text that hideVolumeControls shows is hidden again and the controls are
            // restored, so a redraw after the hint state brings the normal controls back.
            views.setViewVisibility(R.id.volume_hint_text, View.GONE);
            views.setViewVisibility(R.id.volumePercentage, View.VISIBLE);
            views.setViewVisibility(R.id.volume_text, View.VISIBLE);
            views.setViewVisibility(R.id.btn_volume_up, View.VISIBLE);

            // The helper makes the down button visible and returns the tint color, which is then
            // applied to both text images and both buttons.
            int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.btn_volume_down, View.VISIBLE);
            views.setInt(R.id.volume_text, "setColorFilter", tintColor);
            views.setInt(R.id.volumePercentage, "setColorFilter", tintColor);
            views.setInt(R.id.btn_volume_up, "setColorFilter", tintColor);
            views.setInt(R.id.btn_volume_down, "setColorFilter", tintColor);
        }

        // Everything below needs the size bundle. Without it, the views keep only the background
        // and tint set above, with no text bitmaps or tap targets.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int baseSize = (minHeight < MIN_HEIGHT_THRESHOLD) ? Math.min(minWidth, MAX_WIDTH_FOR_SCALING) : Math.min(minWidth, minHeight);

            // Each button takes the base size, capped at half the widget height so the two stacked
            // buttons fit. A 150x120 widget gives a base of 150, so each button is 60 dp, the
            // margins are 13.8 dp and the text is 10.2 dp.
            float desiredHeight = Math.min(baseSize, minHeight / 2f);
            views.setViewLayoutHeight(R.id.btn_volume_up, desiredHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.btn_volume_up, desiredHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.btn_volume_down, desiredHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.btn_volume_down, desiredHeight, TypedValue.COMPLEX_UNIT_DIP);

            // The gap is 23% of the button size. It is used as the label's bottom margin and as
            // the percentage's top margin.
            float marginBelowUp = desiredHeight * 0.23f;
            views.setViewLayoutMargin(R.id.volume_text, RemoteViews.MARGIN_BOTTOM, marginBelowUp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.volumePercentage, RemoteViews.MARGIN_TOP, marginBelowUp, TypedValue.COMPLEX_UNIT_DIP);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The percentage is truncated, not rounded: volume 7 of 15 is 46.67 and shows 46%. A
            // maximum of 0 yields 0% instead of dividing by zero.
            int volumePercentage = (maxVolume > 0) ? (int) ((currentVolume * 100.0f) / maxVolume) : 0;

            float textSize = desiredHeight * 0.17f;
            // Both texts are drawn as bitmaps at 17% of the button size and set as images, so they
            // scale with the widget just as the buttons do.
            Bitmap volumeBitmap = TextBitmapCreator.createTextBitmap(context, "Volume", textSize, 64, Gravity.CENTER, false);
            Bitmap percentBitmap = TextBitmapCreator.createTextBitmap(context, StringFormatter.concatIntString(volumePercentage, "%"), textSize,
                    64, Gravity.CENTER, false);

            views.setImageViewBitmap(R.id.volume_text, volumeBitmap);
            views.setImageViewBitmap(R.id.volumePercentage, percentBitmap);

            Intent upIntent = StringFormatter.newBroadcastIntent(context, VolumeWidgetVertical.class, "com.renroza.darkglass.ACTION_VOLUME_UP");
            // Request codes are offset by 1000 for up and 2000 for down, so the two buttons of one
            // instance get separate PendingIntents. Widget 5, for example, uses 1005 and 2005.
            PendingIntent upPendingIntent = PendingIntent.getBroadcast(context, appWidgetId + 1000, upIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent downIntent = StringFormatter.newBroadcastIntent(context, VolumeWidgetVertical.class, "com.renroza.darkglass.ACTION_VOLUME_DOWN");
            PendingIntent downPendingIntent = PendingIntent.getBroadcast(context, appWidgetId + 2000, downIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.btn_volume_up, upPendingIntent);
            views.setOnClickPendingIntent(R.id.btn_volume_down, downPendingIntent);

            // The body tap opens the configure activity in reconfigure mode, with the sound
            // settings intent and its label as the single-tap action. buildSoundSettingsIntent
            // builds the same intent for the hint state.
            Intent clickIntent = new Intent(Settings.ACTION_SOUND_SETTINGS);
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent configIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", clickIntent);
            configIntent.putExtra("action_label", "Open Sound Settings");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

            PendingIntent piToggle = WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    configIntent,
                    flags
            );

            views.setOnClickPendingIntent(R.id.volume_layout, piToggle);
        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Switches the layout to its hint state: the label, the percentage and both buttons are
     * hidden, and the hint text is shown. refreshWidgets uses it when no saved geometry exists.
     */
    public static void hideVolumeControls(RemoteViews views) {
        views.setViewVisibility(R.id.volumePercentage, View.GONE);
        views.setViewVisibility(R.id.volume_text, View.GONE);
        views.setViewVisibility(R.id.btn_volume_up, View.GONE);
        views.setViewVisibility(R.id.btn_volume_down, View.GONE);
        views.setViewVisibility(R.id.volume_hint_text, View.VISIBLE);
    }

    /**
     * Redraws every instance in one of two modes, chosen by the geometry the configure activity
     * saved for it.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VolumeWidgetVertical.class);

        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int savedX = WidgetConfigureActivity.getSavedX(widgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(widgetId, context);
                float savedW = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float savedH = WidgetConfigureActivity.getSavedHeight(widgetId, context);

                Context appContext = context.getApplicationContext();

                // Any negative position or non-positive size counts as no saved geometry. The
                // instance then gets a fresh layout with only the hint visible, and tapping it
                // opens configuration.
                if (savedX < 0 || savedY < 0 || savedW <= 0 || savedH <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.volume_widget_vertical);

                    hideVolumeControls(views);

                    PendingIntent pendingIntent = buildSoundSettingsIntent(widgetId, appContext);
                    views.setOnClickPendingIntent(R.id.volume_hint_text, pendingIntent);

                    WidgetCaptureUpdates.update(manager, widgetId, views);
                } else {
                    // Saved sizes are truncated to whole numbers; for example, 160.7 becomes 160.
                    int fw = (int) savedW;
                    int fh = (int) savedH;

                    // Each instance gets its own HandlerThread named with its id, so the hint work
                    // runs off the caller's thread. The task also receives the thread object
                    // itself.
                    HandlerThread thread = new HandlerThread(StringFormatter.concatStringInt("VolumeWidgetVerticalHintBlur-", widgetId));
                    thread.start();
                    Handler bg = new Handler(thread.getLooper());

                    bg.post(new WidgetHintTask(appContext, savedX, savedY, fw, fh, widgetId, thread, 0));
                }
            }
        }
    }

    /**
     * Opens the configure activity for this id in reconfigure mode, passing the system sound
     * settings intent and its label as the single-tap action. The intent is wrapped by
     * WidgetTapIntents with the widget id and a mutable, update-current flag set.
     */
    public static PendingIntent buildSoundSettingsIntent(int widgetId, Context context) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        Intent clickIntent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent configIntent = WidgetUtils.createIntentWithExtra(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", clickIntent);
        configIntent.putExtra("action_label", "Open Sound Settings");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(
                context,
                widgetId,
                configIntent,
                flags
        );
    }

    /**
     * super handles the standard widget broadcasts first. Only the two button actions change the
     * volume and redraw, and any other action ends here.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();


        if ("com.renroza.darkglass.ACTION_VOLUME_UP".equals(action) ||
                "com.renroza.darkglass.ACTION_VOLUME_DOWN".equals(action)) {

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Without an AudioManager the volume stays unchanged, but the instances are still
            // redrawn.
            if (audioManager != null) {
                if ("com.renroza.darkglass.ACTION_VOLUME_UP".equals(action)) {
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI
                    );
                } else if ("com.renroza.darkglass.ACTION_VOLUME_DOWN".equals(action)) {
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI
                    );
                }
            }

            // Update the widget after volume change
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VolumeWidgetVertical.class);
            // Every instance is redrawn with its own size options, so each one shows the new
            // percentage.
            for (int widgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                renderVerticalWidget(context, appWidgetManager, widgetId, options);
            }
        }
    }
}
