/*
 * Renders a home-screen widget that shows whether the system is in night mode, drawn as a square
 * icon over an optional blurred wallpaper background. The host's update and options-changed
 * callbacks both lead into updateWidgets, which reads the night bit of the current configuration
 * once and builds one RemoteViews per widget id. refreshWidgets is a static entry that re-renders
 * every placed instance from its saved geometry instead. Both paths check the same boolean
 * preference keyed by the class name. When it is false, updateWidgets shows a layout whose tap
 * goes to LicenseGate's recovery intent, and refreshWidgets draws nothing. A tap on a rendered
 * widget opens the configure activity in reconfigure mode, with the display settings intent as its
 * single-tap action.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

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
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.PreferenceHelper;
import unnamed.WidgetUtils;

public class DarkModeWidgetProvider extends AppWidgetProvider {

    public static final int UNSET_FLAG = 0;

    /**
     * Re-renders from saved configuration rather than from live state. Ids without usable geometry
     * get the hint layout synchronously on the caller's thread, and the rest hand their geometry
     * to a task on a background thread.
     */
    public static void refreshWidgets(final Context context) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, DarkModeWidgetProvider.class);
        // No ids means there is nothing to draw, so the method returns before touching
        // preferences.
        if (ids == null) return;
        for (int appWidgetId : ids) {
            SharedPreferences prefs = PreferenceHelper.getPrefs(context);
            boolean isWidgetEnabled = prefs.getBoolean("DarkModeWidgetProvider", false);
            if (isWidgetEnabled) {
                // Saved geometry comes from the configure activity. A negative coordinate or a
                // non-positive size counts as unconfigured: for example x = 40, y = 80, w = 0f
                // still takes the hint branch below.
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                // Both branches use the application context, including the one passed to the
                // background task, so the task keeps no reference to the caller's context.
                final Context applicationContext = context.getApplicationContext();
                // Without a saved position and size, show the hint that leads to reconfiguration
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.dark_mode_widget_sq);
                    IconSquare.apply(views, IconSquare.sideDp(applicationContext, appWidgetId));
                    // The hint layout hides the icon and its background and shows only the hint
                    // text, so the square reads as "tap to set up".
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.darkmode_icon_view, View.GONE);
                    views.setViewVisibility(R.id.darkmode_hint_text, View.VISIBLE);
                    Intent appIntent = WidgetUtils.buildIntent(appWidgetId, applicationContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    appIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(appIntent, IconSquare.sideDp(applicationContext, appWidgetId));
                    // The single-tap action travels as a nested Intent extra, for the configure
                    // activity to use.
                    appIntent.putExtra("single_tap_action", new Intent(Settings.ACTION_DISPLAY_SETTINGS));
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT replaces the extras of a matching existing
                    // PendingIntent, so the reconfigure flag and size extras always reflect this
                    // render.
                    PendingIntent appPendingIntent = WidgetTapIntents.getActivity(applicationContext, appWidgetId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.square_box, appPendingIntent);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(applicationContext), appWidgetId, views);
                    // Skips the background blur task, which needs valid geometry.
                    continue;
                }

                // Each id gets its own named HandlerThread. It is started before getLooper is
                // read, because the looper exists only once the thread runs. The thread is passed
                // into the task together with the geometry, with sizes truncated to int (a saved
                // width of 150.7f becomes 150).
                HandlerThread thread = new HandlerThread("DarkModeRHintBlur-" + appWidgetId);
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintTask2(
                        applicationContext, x, y, (int) w, (int) h,
                        appWidgetId, thread, 24));

            }


        }
    }

    /**
     * newOptions is the host's options bundle on a resize and null from onUpdate. It is used only
     * to size the square through IconSquare.sideDp.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bundle newOptions) {



        // Masking with UI_MODE_NIGHT_MASK drops the UI-type bits so only the night setting is
        // compared. The value is read once for the whole batch.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkMode = (currentNightMode == Configuration.UI_MODE_NIGHT_YES);


        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = PreferenceHelper.getPrefs(context);
            boolean isWidgetEnabled = prefs.getBoolean("DarkModeWidgetProvider", false);
            // A false preference replaces the widget with the recovery layout and moves on to the
            // next id.
            if (!isWidgetEnabled) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                continue;
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.dark_mode_widget_sq);
            IconSquare.apply(views, IconSquare.sideDp(context, appWidgetId, newOptions));

            // The blurred background is optional: a null bitmap leaves background_image as the
            // layout declares it.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int lightCol = config.getDarkLightColor();
                if (lightCol != 0) {
                    // The bitmap is copied as mutable before the overlay is drawn. SRC_ATOP paints
                    // the light colour only where the bitmap already has alpha, so transparent
                    // corners stay transparent. A colour of 0 skips the overlay.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurBitmap);
                    android.graphics.Paint paint = WidgetHelpers.newPaint(lightCol);
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // The tint is applied as a colour filter on the image view rather than drawn into
                // the bitmap. A value of 0 means no filter.
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.darkmode_icon_view, View.VISIBLE);
            // The helper hides the hint text and returns the colour used for both the icon
            // background and the glyph.
            int iconColor = WidgetHelper.setVisibilityAndGetIconColor(context, views, R.id.darkmode_hint_text, View.GONE);
            views.setInt(R.id.icon_bg,"setColorFilter",iconColor);
            views.setInt(R.id.darkmode_icon_view,"setColorFilter",iconColor);


            // This overrides the VISIBLE set above, so in light mode only the off glyph shows,
            // without its background.
            if (isDarkMode) {
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.icon_bg, View.GONE);
            }




            if (isDarkMode) {
                views.setImageViewResource(R.id.darkmode_icon_view,R.drawable.darkmode_on);
            } else {
                views.setImageViewResource(R.id.darkmode_icon_view,R.drawable.darkmode_off);
            }


            // Builds the same reconfigure tap target as the hint branch, plus a label for the
            // single-tap action, and sizes it from newOptions.
            Intent appIntent = WidgetUtils.buildIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            appIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(appIntent, IconSquare.sideDp(context, appWidgetId, newOptions));
            appIntent.putExtra("single_tap_action", new Intent(Settings.ACTION_DISPLAY_SETTINGS));
            appIntent.putExtra("action_label", "Display Settings");
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent appPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, appPendingIntent);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    /**
     * Asks ServiceHelper to start ThemeCheckerService unless it is already running, then renders
     * every id with no options bundle.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {



        ServiceHelper.startServiceIfNotStarted(context, DarkModeWidgetProvider.class, ThemeCheckerService.class);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds, null);
    }


    /**
     * Per-widget cleanup is delegated to WidgetCleanup after the framework's own handling.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }



    /**
     * Schedules a resize through the configure activity, then redraws only this id with the new
     * options so the square follows the host's new bounds.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId}, newOptions);
    }

}
