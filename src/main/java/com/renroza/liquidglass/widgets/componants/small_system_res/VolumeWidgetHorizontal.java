/*
 * Renders a wide volume widget that shows the music volume as a percentage between step-down and
 * step-up buttons. updateHorizontalWidget draws either the locked layout or the blurred, tinted
 * full layout. When an options bundle is present, it sizes the oval from the widget height,
 * renders the label and percentage as bitmaps and attaches the tap intents. Button taps come back
 * to onReceive, which steps STREAM_MUSIC and redraws every instance. refreshHintBlur is a separate
 * entry point that either starts background hint work per widget or falls back to a hint-only
 * layout that opens sound settings.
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
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class VolumeWidgetHorizontal extends AppWidgetProvider {
    private static final ConcurrentHashMap<Integer, Object> updateLocks = new ConcurrentHashMap<>();

    /**
     * Wraps the system sound settings screen in a reconfigure launch of WidgetConfigureActivity
     * for this id. The screen is passed as the single_tap_action extra, with the label Open Sound
     * Settings. The extras match the body tap built in updateHorizontalWidget; here the launch
     * serves the hint text in refreshHintBlur.
     */
    public static PendingIntent createSoundSettingsIntent(int appWidgetId, Context context) {
        Intent soundSettingsIntent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        soundSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent fallbackIntent = WidgetUtils.createConfigureIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        fallbackIntent.putExtra("reconfigure", true);
        fallbackIntent.putExtra("single_tap_action", soundSettingsIntent);
        fallbackIntent.putExtra("action_label", "Open Sound Settings");
        fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, fallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Starts ThemeCheckerService if needed and turns volume monitoring on at every update, then
     * redraws each listed id with its current options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, VolumeWidgetHorizontal.class, ThemeCheckerService.class);
        VolumeMonitor.getInstance(context).startMonitoring();
        android.util.Log.d("VolumeWidgetTAG", "Volume monitoring started");

        for (int appWidgetId : appWidgetIds) updateHorizontalWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
    }

    /**
     * Monitoring starts when the first instance is placed; onDisabled stops it after the last one
     * is removed.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        VolumeMonitor.getInstance(context).startMonitoring();
        Log.d("VolumeWidgetTAG", "First widget enabled - monitoring started");
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        VolumeMonitor.getInstance(context).stopMonitoring();
        android.util.Log.d("VolumeWidgetTAG", "Last widget disabled - monitoring stopped");
    }

    /**
     * Only the two step actions do anything here; every other broadcast is left to
     * super.onReceive. The step uses FLAG_SHOW_UI, so the system volume panel appears. All
     * instances are redrawn afterwards, even when no AudioManager was available.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        final String ACTION_VOLUME_UP = "com.renroza.darkglass.ACTION_VOLUME_UP";
        final String ACTION_VOLUME_DOWN = "com.renroza.darkglass.ACTION_VOLUME_DOWN";
        String action = intent.getAction();
        if (ACTION_VOLUME_UP.equals(action) || ACTION_VOLUME_DOWN.equals(action)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (ACTION_VOLUME_UP.equals(action)) audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                else if (ACTION_VOLUME_DOWN.equals(action)) audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, VolumeWidgetHorizontal.class)) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateHorizontalWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    /**
     * This callback does not call super. It redraws with the new bundle, then schedules
     * WidgetConfigureActivity's resize work for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        updateHorizontalWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    public static final int initialValue = 0;


    /**
     * Builds one widget's views and sends them through WidgetCaptureUpdates.update. The
     * VolumeWidgetHorizontal preference, false when absent, chooses between the locked
     * material_you_for_2 layout with a LicenseGate recovery tap and the full layout. The sizing,
     * text and tap setup below runs only when options is non-null.
     */
    public static void updateHorizontalWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        if (!sp.getBoolean("VolumeWidgetHorizontal", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.volume_widget_horizontal);

            // Background handling matches the square volume widget. A mutable copy gets the
            // dark/light colour with SRC_ATOP, so only opaque pixels change, and a non-zero tint
            // becomes a colour filter. With no blur bitmap, both steps are skipped.
            Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bg != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int dlColor = blurConfig.getDarkLightColor();
                if (dlColor != 0) {
                    bg = bg.copy(bg.getConfig(), true);
                    Canvas canvas = new Canvas(bg);
                    Paint paint = WidgetHelpers.createColorPaint(dlColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, bg);
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // The hint is hidden and the four controls are shown, the reverse of showHintOnly.
            views.setViewVisibility(R.id.volume_hint_text, View.GONE);
            views.setViewVisibility(R.id.volumePercentage, View.VISIBLE);
            views.setViewVisibility(R.id.volume_text, View.VISIBLE);
            views.setViewVisibility(R.id.btn_volume_up, View.VISIBLE);
            // btn_volume_down is passed with View.VISIBLE to
            // WidgetHelper.setVisibilityAndGetTintColor, and the colour it returns tints all four
            // controls.
            int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.btn_volume_down, View.VISIBLE);
            views.setInt(R.id.volume_text, "setColorFilter", tintColor);
            views.setInt(R.id.volumePercentage, "setColorFilter", tintColor);
            views.setInt(R.id.btn_volume_up, "setColorFilter", tintColor);
            views.setInt(R.id.btn_volume_down, "setColorFilter", tintColor);
        }

        if (options != null) {
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int ovalMaxHeight = sp.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(ovalMaxHeight));
            // The oval height is the widget's max height capped at pref_oval_max_height (default
            // 72 dp). A max height of 110 gives 72, and 60 gives 60. An options bundle without a
            // max height takes the cap.
            float ovalHeight = (maxHeight > ovalMaxHeight) ? ovalMaxHeight : maxHeight;
            views.setViewLayoutHeight(R.id.volume_layout, ovalHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Both buttons become squares with the oval height as their side, so under the default
            // 72 dp cap each is 72 x 72 dp.
            views.setViewLayoutHeight(R.id.btn_volume_up, ovalHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.btn_volume_up, ovalHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.btn_volume_down, ovalHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.btn_volume_down, ovalHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Text size and margins scale with the oval. At 72 dp the text size is 13.68, and the
            // label's bottom margin and the percentage's top margin are each 16.56 dp.
            float textSize = ovalHeight * 0.19f;
            float verticalMargin = ovalHeight * 0.23f;
            views.setViewLayoutMargin(R.id.volume_text, RemoteViews.MARGIN_BOTTOM, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.volumePercentage, RemoteViews.MARGIN_TOP, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The percentage is truncated, not rounded: 7 of 15 gives 46.67, stored as 46. A
            // maximum of 0 leaves it at 0 instead of dividing.
            int volumePercentage = 0;
            if (maxVolume > 0) {
                volumePercentage = (int) (100.0f * currentVolume / maxVolume);
            }
            // TextBitmapCreator draws the label and the percentage into bitmaps at the scaled
            // size. They are shown as images, so the colour filters set above tint them too.
            Bitmap bitmap = TextBitmapCreator.createTextBitmap(context, "Volume", textSize, 64, Gravity.CENTER, false);
            Bitmap percentageBitmap = TextBitmapCreator.createTextBitmap(context, StringFormatter.formatWithSuffix(volumePercentage, "%"), textSize, 64, Gravity.CENTER, false);
            views.setImageViewBitmap(R.id.volume_text, bitmap);
            views.setImageViewBitmap(R.id.volumePercentage, percentageBitmap);
            // The request codes are the widget id plus 1000 and plus 2000, which keeps one
            // widget's up and down PendingIntents apart; widget 12 gets 1012 and 2012.
            PendingIntent volumeUpIntent = PendingIntent.getBroadcast(context, appWidgetId + 1000, StringFormatter.createBroadcastIntent(context, VolumeWidgetHorizontal.class, "com.renroza.darkglass.ACTION_VOLUME_UP"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            PendingIntent volumeDownIntent = PendingIntent.getBroadcast(context, appWidgetId + 2000, StringFormatter.createBroadcastIntent(context, VolumeWidgetHorizontal.class, "com.renroza.darkglass.ACTION_VOLUME_DOWN"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.btn_volume_up, volumeUpIntent);
            views.setOnClickPendingIntent(R.id.btn_volume_down, volumeDownIntent);

            // A tap on the body opens WidgetConfigureActivity in reconfigure mode for this id. It
            // carries the sound settings intent as single_tap_action, together with its label.
            Intent soundSettingsIntent = new Intent(Settings.ACTION_SOUND_SETTINGS);
            soundSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent fallbackIntent = WidgetUtils.createConfigureIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            fallbackIntent.putExtra("reconfigure", true);
            fallbackIntent.putExtra("single_tap_action", soundSettingsIntent);
            fallbackIntent.putExtra("action_label", "Open Sound Settings");
            fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent configureIntent = WidgetTapIntents.getActivity(context, appWidgetId, fallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            views.setOnClickPendingIntent(R.id.volume_layout, configureIntent);

        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Hides the percentage, the label and both buttons, and shows only volume_hint_text; the
     * caller sets the hint's tap and sends the views.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.volumePercentage, View.GONE);
        views.setViewVisibility(R.id.volume_text, View.GONE);
        views.setViewVisibility(R.id.btn_volume_up, View.GONE);
        views.setViewVisibility(R.id.btn_volume_down, View.GONE);
        views.setViewVisibility(R.id.volume_hint_text, View.VISIBLE);
    }

    /**
     * Saved geometry from WidgetConfigureActivity decides the path for each placed instance. With
     * a non-negative position and a positive width and height, it starts a new HandlerThread named
     * from the prefix and widget id, and posts a WidgetHintUpdater that also receives the thread.
     * Otherwise the widget is redrawn at once in hint-only form. A null id array ends the call.
     */
    public static void refreshHintBlur(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(awm, context, VolumeWidgetHorizontal.class);
        if (ids == null) return;
        for (int widgetId : ids) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int left = WidgetConfigureActivity.getSavedX(widgetId, context);
            int top = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            final Context appCtx = context.getApplicationContext();
            // For example, left 0, top 40 and a size of 180 x 90 take the background path, while a
            // saved width of 0 falls back.
            if (left >= 0 && top >= 0 && !(width <= 0.0F) && !(height <= 0.0F)) {
                HandlerThread thread = new HandlerThread(StringFormatter.buildThreadName("VolumeWidgetHorizontalHintBlur-", widgetId));
                thread.start();
                // Width and height are truncated to whole numbers before they are passed on, so
                // 180.7 becomes 180.
                new Handler(thread.getLooper()).post(new WidgetHintUpdater(appCtx, left, top, (int) width, (int) height, widgetId, thread, 29));
            } else {
                // Without saved geometry, the volume_widget_horizontal layout is sent with only
                // the hint visible, and tapping the hint starts the sound-settings reconfigure
                // launch.
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.volume_widget_horizontal);
                showHintOnly(views);
                views.setOnClickPendingIntent(R.id.volume_hint_text, createSoundSettingsIntent(widgetId, appCtx));
                WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
            }
        }
    }
}
