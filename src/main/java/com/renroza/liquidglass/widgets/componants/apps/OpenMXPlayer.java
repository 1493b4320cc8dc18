/*
 * Home-screen widget provider that draws one app icon over a blurred, tinted slice of the
 * wallpaper; a tap opens the configure activity with the target app's launch intent, or a
 * store-page intent if that app is absent, as its single-tap action. A boolean preference stored
 * under the class's own name gates rendering, and when it is false the locked layout appears.
 * onUpdate and onAppWidgetOptionsChanged both call updateWidget, which fills a RemoteViews and
 * pushes it once via WidgetCaptureUpdates. refreshAll redraws every instance, using the hint
 * layout where no bounds are saved and a per-widget HandlerThread task elsewhere.
 */
package com.renroza.liquidglass.widgets.componants.apps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateHintTask2;

public class OpenMXPlayer extends AppWidgetProvider {

    /**
     * Zero sentinel compared against the saved float width and height and against the BlurConfig
     * color ints, where 0 means no color is set.
     */
    public static final int ZERO = 0;

    /**
     * Redraws all placed instances of this provider, choosing per widget from the bounds saved by
     * WidgetConfigureActivity. A null id array ends the call with no work.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(widgetManager, context, OpenMXPlayer.class);
        if (ids == null) return;
        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);

            // The hint views, pending intent and background task all receive the application
            // context instead of the caller's.
            Context appContext = context.getApplicationContext();
            // Without saved bounds, show the hint instead of the blurred background
            if (x < 0 || y < 0 || width <= ZERO || height <= ZERO) {
                RemoteViews layoutView = new RemoteViews(appContext.getPackageName(), R.layout.open_m_x_player_you);
                // With background and icon hidden, only the hint text shows, and the square_box
                // tap still opens the configure activity.
                layoutView.setViewVisibility(R.id.background_image, View.GONE);
                layoutView.setViewVisibility(R.id.mxplayer, View.GONE);
                layoutView.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                // The side is computed without an options bundle here, whereas updateWidget passes
                // the host's current options.
                int side = IconSquare.sideDp(appContext,widgetId);
                Intent clickIntent = MiscUtils.createWidgetIntent(layoutView, side, appContext, WidgetConfigureActivity.class);

                clickIntent.putExtra("appWidgetId", widgetId);
                clickIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(clickIntent, side);

                // The launch intent is looked up again for each widget in this branch, so repeated
                // ids repeat the package query.
                clickIntent.putExtra("single_tap_action", getLaunchIntent(appContext));
                clickIntent.putExtra("action_label", "Open MX Player");
                // setFlags discards flags from createWidgetIntent. CLEAR_TOP closes activities
                // above an already running configure activity rather than stacking a new one.
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these new
                // extras, so the side and nested intent stay current. Newer platform levels
                // require the mutability flag to be stated explicitly.
                PendingIntent appSettingsPending = WidgetTapIntents.getActivity(appContext, widgetId, clickIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                layoutView.setOnClickPendingIntent(R.id.square_box, appSettingsPending);
                WidgetHelpers.bindWidgetActions(layoutView, appSettingsPending, appContext, widgetId, layoutView);

            } else {
                // A HandlerThread per widget, named with the widget id so each shows up
                // separately; the thread object itself is handed to the task.
                HandlerThread thread = new HandlerThread(
                        StringFormatter.formatTag("MXPlayerHintBlur-", widgetId)
                );
                thread.start();

                Handler blurThread = new Handler(thread.getLooper());
                // The float bounds are truncated to int, so a saved width of 150.99 becomes 150.
                blurThread.post(new WidgetUpdateHintTask2(appContext, x, y, (int) width, (int) height, widgetId, thread, 14));
            }
        }
    }
    /**
     * Starts ThemeCheckerService when it is not already running, then redraws each requested id
     * with the options the host currently reports.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, OpenMXPlayer.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = widgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, widgetManager, appWidgetId, options);
        }
    }

    /**
     * Full render for one widget. A false or absent preference under the key OpenMXPlayer produces
     * the locked layout. Otherwise the background, then the icon tint, then the tap wiring are
     * set, and the whole view tree is pushed in one call.
     */
    public static void updateWidget(Context context, AppWidgetManager widgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean allowed = prefs.getBoolean("OpenMXPlayer", false);
        // Locked widget: show the unlock layout
        if (!allowed) {
            RemoteViews layoutView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The recovery intent is the only click target here, and the return skips blur work
            // and package lookup.
            layoutView.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));

            WidgetCaptureUpdates.update(widgetManager, appWidgetId, layoutView);
            return;
        }
        RemoteViews layoutView =
                new RemoteViews(context.getPackageName(), R.layout.open_m_x_player_you);

        BlurConfig cfg = BlurConfig.load(context);
        // The result is null when no blurred bitmap is available for this widget; the else branch
        // then hides the background view.
        Bitmap cachedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        int colorFilter;

        if (cachedBitmap != null) {
            colorFilter = cfg.getDarkLightColor();
            if(colorFilter != ZERO) {
                // Canvas can only draw into a mutable bitmap, and working on the copy leaves the
                // helper's returned bitmap untouched.
                cachedBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);
                Canvas canvas = new Canvas(cachedBitmap);
                Paint paint = WidgetHelpers.createColorPaint(colorFilter);
                // SRC_ATOP limits the overlay to pixels the blur already covers, so fully
                // transparent regions stay transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            layoutView.setViewVisibility(R.id.background_image, View.VISIBLE);
            layoutView.setImageViewBitmap(R.id.background_image, cachedBitmap);
            // A view-level color filter on top of any overlay already drawn into the pixels,
            // applied only for a non-zero value.
            colorFilter = cfg.getTintColor();
            if (colorFilter != ZERO) {
                layoutView.setInt(
                        R.id.background_image,
                        "setColorFilter",
                        colorFilter
                );
            }
        } else {
            layoutView.setViewVisibility(R.id.background_image, View.GONE);
        }
        // Both visibilities are set so the icon is shown and the hint text is hidden in this
        // layout.
        layoutView.setViewVisibility(R.id.battery_hint_text, View.GONE);
        layoutView.setViewVisibility(R.id.mxplayer, View.VISIBLE);
        colorFilter = cfg.getIconTintColor();
        // Set even when 0: ImageView.setColorFilter(int) uses SRC_ATOP, and a fully transparent
        // color leaves the icon as is.
        layoutView.setInt(R.id.mxplayer, "setColorFilter", colorFilter);
        // Looked up on every render, so the choice between launch and store intent follows the
        // app's current install state.
        Intent launchIntent = getLaunchIntent(context);
        // The side is derived from the given options bundle, so a resize through
        // onAppWidgetOptionsChanged passes the new side on.
        int side = IconSquare.sideDp(context,appWidgetId,options);
        Intent clickIntent = MiscUtils.createWidgetIntent(layoutView, side, context, WidgetConfigureActivity.class);

        clickIntent.putExtra("appWidgetId", appWidgetId);
        clickIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(clickIntent, side);

        // The launch or store intent is nested as an extra and started from the configure
        // activity, not from the widget directly.
        clickIntent.putExtra("single_tap_action", launchIntent);
        clickIntent.putExtra("action_label", "Open MX Player");
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent appSettingsPending = WidgetTapIntents.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        layoutView.setOnClickPendingIntent(R.id.square_box, appSettingsPending);
        AppWidgetClickTargets.bind(layoutView, context, appWidgetId, appSettingsPending, clickIntent);

        // One push at the end, carrying every change made above.
        WidgetCaptureUpdates.update(widgetManager, appWidgetId, layoutView);
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Default handling first, then WidgetCleanup for the ids being removed.
        super.onDeleted(context, appWidgetIds);

        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Redraws with the new options, then asks the configure activity to schedule resize
        // handling for this id; both run on every options change.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenMXPlayer");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }

    /**
     * Asks the package manager for the target package's launch intent and, when there is none,
     * builds a market: VIEW intent for the same package id.
     */
    public static Intent getLaunchIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.mxtech.videoplayer.ad");
        // Not installed: open the store page instead
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
        }

        // Applied after the branch so either result carries the flag and can start outside an
        // existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }
}
