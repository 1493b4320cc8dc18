/*
 * Renders a dark-mode widget whose icon switches between on and off with the system night mode,
 * and taps open the configuration activity with the display-settings action. The callbacks route
 * to updateWidgets. For each id it picks the real or fallback layout from a boolean preference,
 * applies the blurred wallpaper and tint, then sets the icon state and tap intent before pushing
 * the views. refreshAll runs apart from that: it starts a background blur task for each widget
 * that has saved capture bounds and shows a hint layout for the rest.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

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

import unnamed.PreferenceHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class DarkModeWidgetR extends AppWidgetProvider {

    /**
     * Schedules a resize for this id, then redraws only this widget by wrapping its id in a
     * one-element array.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    /**
     * The theme-checker service is requested on every update, then the whole batch is drawn in one
     * updateWidgets call.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,DarkModeWidgetR.class,ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The removed ids go to WidgetCleanup after the base handling.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Night mode is read once and shared by every id in the batch, and a zero-length array draws
     * nothing. For each id, the DarkModeWidgetR preference chooses between the fallback layout,
     * whose unlicensed area opens the license recovery intent, and the real layout. The icon,
     * background-visibility and tap-intent steps after that run for either layout.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int currentNightMode = context.getResources().getConfiguration().uiMode;
        boolean isDarkModeOn = (currentNightMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;

            SharedPreferences sp = PreferenceHelper.getPrefs(context);
            if (!sp.getBoolean("DarkModeWidgetR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.dark_mode_widget_r);

                // ── Background blur ──
                Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurredBitmap != null) {
                    BlurConfig config = BlurConfig.load(context);
                    int overlay = config.getDarkLightColor();
                    if (overlay != Color.TRANSPARENT) {
                        // The copy is mutable so the overlay can be drawn into it. SRC_ATOP
                        // colours only pixels that already have alpha and leaves transparent ones
                        // as they are.
                        blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                        Canvas canvas = new Canvas(blurredBitmap);
                        Paint overlayPaint = WidgetHelpers.createColorPaint(overlay);
                        overlayPaint.setXfermode(
                                new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(overlayPaint);
                    }
                    // background_image is made visible only when a blur exists; without one it
                    // keeps its layout visibility.
                    views.setViewVisibility(R.id.background_image, View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                    int tintColor = config.getTintColor();
                    if (tintColor != Color.TRANSPARENT) {
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.darkmode_icon_view, View.VISIBLE);
                // The helper receives GONE for the hint text and returns the tint that both the
                // background and the icon use.
                int tint = WidgetHelper.setVisibilityAndGetTintColor(
                        context, views, R.id.darkmode_hint_text, View.GONE);
                // ── Tint the icon background and the icon ──
                views.setInt(R.id.icon_bg, "setColorFilter", tint);
                views.setInt(R.id.darkmode_icon_view, "setColorFilter", tint);
            }

            // This overrides the VISIBLE set above, so the round background shows only in night
            // mode.
            if (isDarkModeOn) {
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.icon_bg, View.GONE);
            }
            // The icon drawable follows the night-mode flag read before the loop.
            if (isDarkModeOn) {
                views.setImageViewResource(R.id.darkmode_icon_view, R.drawable.darkmode_on);
            } else {
                views.setImageViewResource(R.id.darkmode_icon_view, R.drawable.darkmode_off);
            }
            // The tap intent carries this widget id, a reconfigure flag, the display-settings
            // action under single_tap_action and a label, and opens in a new or cleared task.
            // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent.
            Intent clickIntent = WidgetUtils.createConfigIntent(appWidgetId,
                    context, WidgetConfigureActivity.class, "appWidgetId");
            WidgetHelper.putBoolAndIntent(clickIntent, "reconfigure", true,
                    Settings.ACTION_DISPLAY_SETTINGS, "single_tap_action");
            clickIntent.putExtra("action_label", "Display Settings");
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pending = WidgetTapIntents.getActivity(context,
                    appWidgetId, clickIntent,
            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.test_patan, pending);


            // The views are only recorded actions until this call delivers them for this id.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    public static final int defaultValue = 0;


    /**
     * Redraws every instance through the capture or hint path, and returns at once when the id
     * lookup gives null.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager am = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(am, context,
                DarkModeWidgetR.class);
        if (ids == null) return;
        for (int id : ids) {
            int x_start = WidgetConfigureActivity.getSavedX(id, context);
            int y_start = WidgetConfigureActivity.getSavedY(id, context);
            float width = WidgetConfigureActivity.getSavedWidth(id, context);
            float height = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // With saved bounds the blur runs on its own thread, otherwise a hint is shown
            if (x_start >=0 && y_start >=0 && width > 0 && height >0){
                // Each widget gets its own started HandlerThread, and the WidgetHintTask2 posted
                // to its looper receives the thread, the id and the saved bounds truncated to
                // ints; a saved height of 80.9 becomes 80.
                HandlerThread thread =
                        new HandlerThread(StringFormatter.concat("DarkModeRHintBlur-", id));
                thread.start();
                new Handler(thread.getLooper()).post(
                        new WidgetHintTask2(appCtx, x_start, y_start,
                                (int) width, (int) height, id, thread,
                                25));
            }else {
                // Used when any saved coordinate is negative or a saved size is not positive. The
                // icon and its background are hidden, the hint text is shown, and a tap opens
                // configuration for this id with the reconfigure and display-settings extras.
                RemoteViews views =
                        new RemoteViews(appCtx.getPackageName(),
                                R.layout.dark_mode_widget_r);
                views.setViewVisibility(R.id.icon_bg, View.GONE);
                views.setViewVisibility(R.id.darkmode_icon_view, View.GONE);
                views.setViewVisibility(R.id.darkmode_hint_text, View.VISIBLE);
                Intent clickIntent = WidgetUtils.createConfigIntent(id,
                        appCtx, WidgetConfigureActivity.class, "appWidgetId");
                WidgetHelper.putBoolAndIntent(clickIntent, "reconfigure", true,
                        Settings.ACTION_DISPLAY_SETTINGS, "single_tap_action");
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pending = WidgetTapIntents.getActivity(appCtx, id, clickIntent,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.test_patan, pending);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, views);
            }
        }
    }
    }
