/*
 * Home-screen widget provider that shows one app icon over a blurred, tinted slice of the
 * wallpaper; a tap opens the configure activity, which carries the target app's launch intent, or
 * a store-page intent when that app is missing. Rendering is gated by a boolean preference stored
 * under the class's own name, and without it the locked layout is shown. onUpdate and
 * onAppWidgetOptionsChanged both route through updateWidget, which assembles the RemoteViews and
 * pushes them once through WidgetCaptureUpdates. refreshAll redraws every instance: widgets
 * without saved bounds get the hint layout directly, and the others get a task posted to their own
 * HandlerThread.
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

public class OpenInsta extends AppWidgetProvider {

    /**
     * Zero sentinel used both for the saved float width and height and for the BlurConfig color
     * ints, where 0 means no color is set.
     */
    public static final int ZERO = 0;

    /**
     * Walks every placed instance of this provider and picks a path from the bounds saved by
     * WidgetConfigureActivity. A null id array returns at once.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(widgetManager, context, OpenInsta.class);
        if (ids == null) return;
        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);

            // The application context is what the hint views, the pending intent and the
            // background task receive, rather than the caller's context.
            Context appContext = context.getApplicationContext();
            // Without saved bounds, show the hint instead of the blurred background
            if (x < 0 || y < 0 || width <= ZERO || height <= ZERO) {
                RemoteViews layoutView = new RemoteViews(appContext.getPackageName(), R.layout.open_insta_you);
                // Hiding the background and icon leaves only the hint text, and the tap on
                // square_box still reaches the configure activity.
                layoutView.setViewVisibility(R.id.background_image, View.GONE);
                layoutView.setViewVisibility(R.id.instagram, View.GONE);
                layoutView.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                // No options bundle is given here, unlike updateWidget, which passes the host's
                // current widget options.
                int side = IconSquare.sideDp(appContext,widgetId);
                Intent clickIntent = MiscUtils.createWidgetIntent(layoutView, side, appContext, WidgetConfigureActivity.class);

                clickIntent.putExtra("appWidgetId", widgetId);
                clickIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(clickIntent, side);

                // getLaunchIntent runs once per widget in this loop, so the package lookup is
                // repeated for each id that takes this branch.
                clickIntent.putExtra("single_tap_action", getLaunchIntent(appContext));
                clickIntent.putExtra("action_label", "Open Instagram");
                // setFlags replaces whatever flags createWidgetIntent set. CLEAR_TOP closes
                // activities above an already running configure activity instead of stacking
                // another.
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT overwrites the extras of a matching existing PendingIntent,
                // so the side and the nested launch intent are always the latest. Newer platform
                // levels require the mutability flag to be explicit.
                PendingIntent appSettingsPending = WidgetTapIntents.getActivity(appContext, widgetId, clickIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                layoutView.setOnClickPendingIntent(R.id.square_box, appSettingsPending);
                WidgetHelpers.bindWidgetActions(layoutView, appSettingsPending, appContext, widgetId, layoutView);

            } else {
                // A dedicated HandlerThread per widget, named with the widget id. The thread
                // object itself is passed into the task.
                HandlerThread thread = new HandlerThread(
                        StringFormatter.formatTag("InstaHintBlur-", widgetId)
                );
                thread.start();
                Handler blurThread = new Handler(thread.getLooper());
                // The float width and height are truncated, so a saved 96.6 by 96.2 reaches the
                // task as 96 by 96.
                blurThread.post(new WidgetUpdateHintTask2(appContext, x, y, (int) width, (int) height, widgetId, thread, 12));
            }
        }
    }
    /**
     * Ensures ThemeCheckerService is running, then renders each requested id with the options the
     * host currently reports for it.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, OpenInsta.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = widgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, widgetManager, appWidgetId, options);
        }
    }

    /**
     * Renders one widget. A false or missing preference under the key OpenInsta yields the locked
     * layout. Otherwise the background, then the icon tint, then the tap wiring are set on one
     * RemoteViews, which is pushed a single time at the end.
     */
    public static void updateWidget(Context context, AppWidgetManager widgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean allowed = prefs.getBoolean("OpenInsta", false);
        // Locked widget: show the unlock layout
        if (!allowed) {
            RemoteViews layoutView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The recovery intent is the sole tap target on the locked layout, and returning here
            // skips blur loading and launch-intent lookup.
            layoutView.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));

            WidgetCaptureUpdates.update(widgetManager, appWidgetId, layoutView);
            return;
        }
        RemoteViews layoutView =
                new RemoteViews(context.getPackageName(), R.layout.open_insta_you);

        BlurConfig cfg = BlurConfig.load(context);
        // The result is null when no blurred bitmap is available for this widget, in which case
        // the else branch hides the background view.
        Bitmap cachedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        int colorFilter;

        if (cachedBitmap != null) {
            colorFilter = cfg.getDarkLightColor();
            if(colorFilter != ZERO) {
                // A mutable copy is required for Canvas, and drawing on the copy keeps the overlay
                // off the bitmap the helper returned.
                cachedBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);
                Canvas canvas = new Canvas(cachedBitmap);
                Paint paint = WidgetHelpers.createColorPaint(colorFilter);
                // SRC_ATOP keeps the blur's alpha: the color covers opaque pixels and leaves fully
                // transparent ones transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            layoutView.setViewVisibility(R.id.background_image, View.VISIBLE);
            layoutView.setImageViewBitmap(R.id.background_image, cachedBitmap);
            // This second tint is a view-level filter rather than pixels drawn into the bitmap,
            // and it is applied only when non-zero.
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
        // Set explicitly both ways so the icon shows and the hint text never appears alongside it.
        layoutView.setViewVisibility(R.id.battery_hint_text, View.GONE);
        layoutView.setViewVisibility(R.id.instagram, View.VISIBLE);
        colorFilter = cfg.getIconTintColor();
        // Applied even for 0, because ImageView.setColorFilter(int) uses SRC_ATOP, where a fully
        // transparent color leaves the icon unchanged.
        layoutView.setInt(R.id.instagram, "setColorFilter", colorFilter);

        // Resolved on every render, so installing or removing the target app is picked up the next
        // time this widget is redrawn.
        Intent launchIntent = getLaunchIntent(context);
        // Uses the supplied options bundle, so a resize reported through onAppWidgetOptionsChanged
        // changes the side passed to the configure activity.
        int side = IconSquare.sideDp(context,appWidgetId,options);
        Intent clickIntent = MiscUtils.createWidgetIntent(layoutView, side, context, WidgetConfigureActivity.class);

        clickIntent.putExtra("appWidgetId", appWidgetId);
        clickIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(clickIntent, side);

        // The launch or store intent travels as a nested extra, to be started from the configure
        // activity rather than directly by the widget.
        clickIntent.putExtra("single_tap_action", launchIntent);
        clickIntent.putExtra("action_label", "Open Instagram");
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent appSettingsPending = WidgetTapIntents.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        layoutView.setOnClickPendingIntent(R.id.square_box, appSettingsPending);
        AppWidgetClickTargets.bind(layoutView, context, appWidgetId, appSettingsPending, clickIntent);

        // The single push comes after every visibility, tint and click change is on layoutView.
        WidgetCaptureUpdates.update(widgetManager, appWidgetId, layoutView);
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The framework default runs first, then WidgetCleanup releases whatever it holds for the
        // removed ids.
        super.onDeleted(context, appWidgetIds);

        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Re-renders with the fresh options, then has the configure activity schedule resize
        // handling for the same id, on every options change.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenInsta");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }

    /**
     * Returns the target package's launch intent, falling back to a market: VIEW intent for the
     * same package id when the package manager has none.
     */
    public static Intent getLaunchIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.instagram.android");
        // Not installed: open the store page instead
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
        }

        // Added after the branch so the launch intent and the store fallback both carry it and can
        // start outside an existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }
}
