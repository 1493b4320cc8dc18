/*
 * Keeps a home-screen widget that shows a camera icon over a blurred crop of the wallpaper; a tap
 * opens WidgetConfigureActivity in reconfigure mode, carrying a still-image camera intent as its
 * single-tap action. The system callbacks onUpdate and onAppWidgetOptionsChanged both lead into
 * updateWidget, which renders one instance synchronously. refreshWidgets is a static sweep over
 * every placed instance that either posts a background blur job or shows a hint layout. The class
 * has no instance state: the license flag, the saved geometry and the colours all come from shared
 * preferences, WidgetConfigureActivity and BlurConfig.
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
import android.provider.MediaStore;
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

public class OpenCameraR extends AppWidgetProvider {
    public static final int unsetValue = 0;

    /**
     * Static and stateless, so any component holding a Context can call it; instances are looked
     * up by provider class, and a null id array does nothing.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCameraR.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                final int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                final int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                final float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                final float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                final Context appContext = context.getApplicationContext();

                // With a saved position and size the blurred background is rendered on a worker thread;
                // otherwise the widget shows its hint text.
                if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                    // Example: a saved x=0, y=40, width=150.7 and height=150 pass the check and
                    // reach the worker as 150 by 150, because the int casts truncate; x=-1 or
                    // width=0 takes the hint branch instead. Each instance gets its own named
                    // thread, such as CameraRHintBlur-12 for id 12.
                    HandlerThread bgThread = new HandlerThread(StringFormatter.concat("CameraRHintBlur-", appWidgetId));
                    bgThread.start();
                    // The thread is started first because getLooper() returns null for a thread
                    // that is not alive; the runnable also receives the thread object and this
                    // class's constant 7.
                    new Handler(bgThread.getLooper()).post(
                            new WidgetHintUpdater5(appContext, x, y, (int) width, (int) height,
                                    appWidgetId, bgThread, 7)
                    );
                } else {
                    // Hint state: with no usable geometry there is nothing to crop, so the
                    // background and icon are hidden and only the hint text is shown.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_camera_r);
                    views.setViewVisibility(R.id.background_image, android.view.View.GONE);
                    views.setViewVisibility(R.id.camera, android.view.View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);

                    Intent config = WidgetUtils.buildWidgetIntent(appWidgetId, appContext,
                            WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    config.putExtra("reconfigure", true);

                    // Opens the camera app in still-image mode; NEW_TASK is needed to start an
                    // activity from a non-activity context.
                    Intent launchIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    config.putExtra("single_tap_action", launchIntent);
                    config.putExtra("action_label", "Open Camera");
                    config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // FLAG_UPDATE_CURRENT makes a repeated call replace the extras of a matching
                    // existing PendingIntent rather than keep stale ones; the mutability flag must
                    // be declared explicitly on recent Android versions.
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
        // The key is the class name, so each widget type is unlocked separately; a missing key
        // counts as unlicensed.
        boolean isLicensed = sharedPreferences.getBoolean("OpenCameraR", false);

        if (!isLicensed) {
            RemoteViews errorViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Unlicensed instances get a separate layout whose area opens LicenseGate's recovery
            // intent, and the method returns before any bitmap is loaded.
            errorViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, errorViews);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_camera_r);
        BlurConfig cfg = BlurConfig.load(context);

        Bitmap cropped = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (cropped != null) {
            int darkLightColor = cfg.getDarkLightColor();
            // A colour of 0 is fully transparent and means no overlay. Otherwise the bitmap is
            // copied as mutable first, because a Canvas cannot draw into an immutable bitmap, and
            // the loaded original stays unchanged.
            if (darkLightColor != 0) {
                cropped = cropped.copy(cropped.getConfig(), true);
                Canvas canvas = new Canvas(cropped);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP draws the colour only where the bitmap already has alpha and keeps that
                // alpha, so transparent corners stay transparent; for example, a 50%-alpha black
                // halves the brightness of every opaque pixel.
                paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }

            views.setViewVisibility(R.id.background_image, android.view.View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, cropped);

            int tintColor = cfg.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            views.setViewVisibility(R.id.background_image, android.view.View.GONE);
        }

        // Loaded state: the hint is hidden and the icon is always shown; its tint has no zero
        // check, because a transparent colour under the ImageView's SRC_ATOP filter leaves the
        // icon as drawn.
        views.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
        views.setViewVisibility(R.id.camera, android.view.View.VISIBLE);
        views.setInt(R.id.camera, "setColorFilter", cfg.getIconTintColor());

        Intent launchIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", launchIntent);
        configIntent.putExtra("action_label", "Open Camera");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);

        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntent, configIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenCameraR");
        // Redraws with current settings first, and only then hands the id to scheduleResize.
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
        // The service check runs before any drawing; if the id array is empty, the call only
        // ensures ThemeCheckerService is running.
        ServiceHelper.startServiceIfNotStarted(context, OpenCameraR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
