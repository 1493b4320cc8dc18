/*
 * Renders a home-screen widget that shows a tinted app icon over an optional blurred-wallpaper
 * background and sends taps through the configuration activity, which receives the app launch
 * intent as an extra. updateWidget builds the full view for one widget id and pushes it through
 * WidgetCaptureUpdates. The provider callbacks onUpdate and onAppWidgetOptionsChanged both route
 * into updateWidget. refreshAllWidgets is the bulk path: widgets with a saved position and size
 * get a background worker thread, and the rest get a hint layout. getTwitterLaunchIntent supplies
 * the tap target for both paths.
 */
package com.renroza.liquidglass.widgets.componants.apps;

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
import unnamed.WidgetHintUpdater7;

public class OpenX extends AppWidgetProvider {

    /**
     * Passed as the default through defaultValue != 0, so it yields false: until the "OpenX"
     * preference is explicitly stored as true, updateWidget shows only the fallback layout.
     */
    public static final int defaultValue = 0;

    /**
     * Builds the widget's RemoteViews from the shared BlurConfig and the per-widget blur bitmap,
     * then pushes them in a single update. When the preference gate fails, it pushes a separate
     * layout and returns early.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key counts the same as false, so new installs and cleared preferences both
        // land in the fallback branch.
        if (!defaultSharedPreferences.getBoolean("OpenX", defaultValue != 0)) {
            final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The only click target on the fallback layout is whatever LicenseGate.recoveryIntent
            // returns.
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);
            return;
        }
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_x_you);


        BlurConfig config = BlurConfig.load(context);
        // A null result means no background image is available for this id, and the else branch
        // hides the image view instead of showing a stale one.
        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bitmap != null) {
            int darkLightColor = config.getDarkLightColor();
            // Zero means no overlay colour is configured, so the bitmap is used exactly as loaded.
            if (darkLightColor != 0) {
                // The overlay is drawn on a mutable copy because Canvas needs a mutable bitmap,
                // and drawing on the copy leaves the loaded bitmap unchanged.
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                Paint colorPaint = WidgetHelpers.createColorPaint(darkLightColor);
                // With SRC_ATOP the colour lands only where the bitmap already has pixels, and it
                // keeps their alpha. A fully transparent corner stays transparent, while an opaque
                // pixel is blended with the paint colour according to the paint's alpha.
                colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(colorPaint);
            }
            remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.background_image, bitmap);
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                // This filter is applied by the view at draw time, on top of the overlay already
                // baked into the bitmap.
                remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            remoteViews.setViewVisibility(R.id.background_image, View.GONE);
        }
        // Hides the hint that refreshAllWidgets shows for widgets that have no saved position.
        remoteViews.setViewVisibility(R.id.battery_hint_text, View.GONE);

        // Show the tinted app icon
        remoteViews.setViewVisibility(R.id.x, View.VISIBLE);
        remoteViews.setInt(R.id.x, "setColorFilter", config.getIconTintColor());
        Intent actionIntent = getTwitterLaunchIntent(context);

        // The side length is taken from the current options bundle, so a resize produces a
        // configure intent sized to the new bounds.
        int side = IconSquare.sideDp(context, appWidgetId, newOptions);
        Intent launchIntent = MiscUtils.buildConfigureIntent(remoteViews, side, context, WidgetConfigureActivity.class);
        launchIntent.putExtra("appWidgetId", appWidgetId);
        launchIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(launchIntent, side);
        // The launch intent travels as an extra, so a tap always opens the configuration activity
        // first, and that activity decides whether to forward to the app.
        launchIntent.putExtra("single_tap_action", actionIntent);
        launchIntent.putExtra("action_label", "Open X");
        // NEW_TASK is required when an activity is started from a non-activity context such as a
        // provider. CLEAR_TOP reuses an existing configuration activity instead of stacking a new
        // one.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
        // latest side and tap action take effect.
        PendingIntent pi = WidgetTapIntents.getActivity(context, appWidgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.square_box, pi);
        AppWidgetClickTargets.bind(remoteViews, context, appWidgetId, pi, launchIntent);


        // Only this final call publishes the view, so every setter above must run before it.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    public static Intent getTwitterLaunchIntent(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.twitter.android");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.twitter.android"));
        }
        // Added on both paths because the caller may start the intent from outside an activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        // A null array skips the whole loop, while an empty array simply iterates zero times.
        int[] allWidgetIds = WidgetUtils.getWidgetIds(gm, context, OpenX.class);
        if (allWidgetIds != null) {
            for (int appWidgetId : allWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appCtx = context.getApplicationContext();
                // Both coordinates must be non-negative and both sizes positive. For example,
                // x=10, y=20, w=150.7, h=150.2 passes and is handed on as 150×150 after the int
                // casts, while any value of -1 or 0 routes to the hint branch.
                if (x >= 0 && y >= 0 && !(w <= 0f) && !(h <= 0f)) {
                    // Each qualifying widget gets its own started thread, named with its id, and
                    // that thread object is handed to WidgetHintUpdater7 together with the
                    // handler's posted task.
                    HandlerThread worker = new HandlerThread(StringFormatter.concat("XHintBlur-", appWidgetId));
                    worker.start();
                    Handler workerHandler = new Handler(worker.getLooper());
                    workerHandler.post(new WidgetHintUpdater7(appCtx, x, y, (int) w, (int) h, appWidgetId, worker, 16));
                } else {
                    // No saved position yet: show the hint text and route taps to configuration
                    RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.open_x_you);
                    rv.setViewVisibility(R.id.background_image, View.GONE);
                    rv.setViewVisibility(R.id.x, View.GONE);
                    rv.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    // Uses the overload without an options bundle, because no options are
                    // available on this bulk path.
                    int side = IconSquare.sideDp(appCtx, appWidgetId);
                    Intent intent = MiscUtils.buildConfigureIntent(rv, side, appCtx, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, side);

                    // Single tap launches X
                    Intent actionIntent = getTwitterLaunchIntent(appCtx);
                    // Tapping the hint still carries the launch intent, so the app can be opened
                    // before any position has been saved.
                    intent.putExtra("single_tap_action", actionIntent);
                    intent.putExtra("action_label", "Open X");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Built with the same flags as in updateWidget, so whichever path ran last
                    // defines the PendingIntent's extras for this id.
                    PendingIntent pi = WidgetTapIntents.getActivity(appCtx, appWidgetId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    rv.setOnClickPendingIntent(R.id.square_box, pi);
                    
                    // Bind widget actions
                    WidgetHelpers.bindWidgetActions(rv, pi, appCtx, appWidgetId, rv);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure the theme checker service is running
        ServiceHelper.startServiceIfNotStarted(context, OpenX.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Re-renders with the new options first, then schedules a resize through
        // WidgetConfigureActivity for the same id.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenX");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // After the base handling, per-id cleanup runs for every removed widget.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
