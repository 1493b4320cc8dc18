/*
 * Keeps a home-screen widget that shows an app icon over a blurred crop of the wallpaper; a tap
 * opens WidgetConfigureActivity in reconfigure mode, carrying a launch intent for a fixed external
 * package as the single-tap action. The system callbacks onUpdate and onAppWidgetOptionsChanged
 * both lead into updateWidget, which checks a per-class license flag, tints the loaded bitmap and
 * pushes the views. refreshWidgets sweeps every placed instance, posting a background blur job
 * where saved geometry exists and showing the hint layout where it does not. createLaunchIntent
 * gives both paths the same target, falling back to a store listing.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater5;

public class OpenChromeR extends AppWidgetProvider {
    public static final int unsetValue = 0;

    /**
     * Stateless static sweep; instances are found by provider class, and nothing happens when the
     * id array is null.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChromeR.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                final int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                final int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                final float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                final float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                // The application context, not the caller's, is what the worker runnable and the
                // RemoteViews keep.
                final Context appContext = context.getApplicationContext();

                // With a saved position and size the blurred background is rendered on a worker thread;
                // otherwise the widget shows its hint text.
                if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                    // Example: saved x=5, y=5, width=80.4 and height=80 become an 80 by 80 job on
                    // the thread ChromeRHintBlur-3 for id 3; y=-1 or height=0 leads to the hint
                    // layout instead.
                    HandlerThread bgThread = new HandlerThread(StringFormatter.concat("ChromeRHintBlur-", appWidgetId));
                    bgThread.start();
                    // The looper exists only once the thread has started; the runnable also
                    // receives the thread object and this provider's constant 13.
                    new Handler(bgThread.getLooper()).post(
                            new WidgetHintUpdater5(appContext, x, y, (int) width, (int) height,
                                    appWidgetId, bgThread, 13)
                    );
                } else {
                    // No saved geometry means nothing can be cropped, so the background and icon
                    // are hidden in favour of the hint text.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_chrome_r);
                    views.setViewVisibility(R.id.background_image, android.view.View.GONE);
                    views.setViewVisibility(R.id.chrome, android.view.View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);

                    Intent config = WidgetUtils.buildWidgetIntent(appWidgetId, appContext,
                            WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    config.putExtra("reconfigure", true);

                    // Resolved again on each refresh, so the carried intent follows whether the
                    // target app is currently installed.
                    Intent launchIntent = createLaunchIntent(appContext);
                    config.putExtra("single_tap_action", launchIntent);
                    config.putExtra("action_label", "Open Chrome");
                    config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // UPDATE_CURRENT lets a repeated call replace the extras of an existing
                    // matching PendingIntent; the mutability flag is stated explicitly because
                    // recent Android versions require it.
                    PendingIntent pi = WidgetTapIntents.getActivity(appContext, appWidgetId, config,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.test_patan, pi);

                    WidgetHelpers.bindWidgetActions(views, pi, appContext, appWidgetId, views);
                }
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The class name is the preference key, so each widget type has its own unlock flag; a
        // missing key means unlicensed.
        boolean isLicensed = sharedPreferences.getBoolean("OpenChromeR", false);

        if (!isLicensed) {
            RemoteViews errorViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The unlicensed layout only links to LicenseGate's recovery intent, and returning
            // here skips all bitmap work.
            errorViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, errorViews);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_chrome_r);
        BlurConfig cfg = BlurConfig.load(context);

        Bitmap cropped = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (cropped != null) {
            int darkLightColor = cfg.getDarkLightColor();
            // Zero means no overlay. Otherwise a mutable copy is drawn into, because Canvas
            // rejects immutable bitmaps, and the loaded bitmap is left untouched.
            if (darkLightColor != 0) {
                cropped = cropped.copy(cropped.getConfig(), true);
                Canvas canvas = new Canvas(cropped);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP takes the destination's alpha, so only non-transparent pixels are
                // coloured; for example, a half-transparent white lifts every opaque pixel halfway
                // toward white.
                paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }

            views.setViewVisibility(R.id.background_image, android.view.View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, cropped);

            // A second tint is applied by the ImageView's own colour filter on top of the overlay;
            // it is skipped when the colour is 0.
            int tintColor = cfg.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            views.setViewVisibility(R.id.background_image, android.view.View.GONE);
        }

        // The icon is always shown and tinted; a transparent tint leaves it as drawn under
        // SRC_ATOP.
        views.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
        views.setViewVisibility(R.id.chrome, android.view.View.VISIBLE);
        views.setInt(R.id.chrome, "setColorFilter", cfg.getIconTintColor());

        Intent launchIntent = createLaunchIntent(context);

        Intent configIntent = WidgetUtils.buildWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", launchIntent);
        configIntent.putExtra("action_label", "Open Chrome");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // In this path the icon view itself receives the PendingIntent, whereas the hint branch of
        // refreshWidgets attaches it to test_patan.
        views.setOnClickPendingIntent(R.id.chrome, pendingIntent);

        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntent, configIntent);

        // The RemoteViews only record actions; nothing above reaches the home screen until this
        // hand-off.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    // Launches the app if installed, otherwise opens its store page.
    public static Intent createLaunchIntent(Context context) {
        // Null when the package is absent or has no launchable activity.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.chrome");

        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(android.net.Uri.parse("market://details?id=com.android.chrome"));
        }

        // Added on either branch, so the returned intent can always be started from a non-activity
        // context.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenChromeR");
        // Redraws before scheduleResize is called, so the new options are rendered first.
        updateWidget(context, appWidgetManager, appWidgetId);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service check comes before the loop; an empty id array therefore only starts
        // ThemeCheckerService if it is not already running.
        ServiceHelper.startServiceIfNotStarted(context, OpenChromeR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
