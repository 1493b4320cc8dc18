/*
 * Renders a widget with a tinted camera icon over a per-widget blurred wallpaper bitmap, or a
 * locked layout when the default preference "OpenCamera" is false. updateAppWidget builds the
 * views for one widget and always ends by pushing them through WidgetCaptureUpdates.update;
 * onUpdate and onAppWidgetOptionsChanged call it per id. updateAllWidgets reads each widget's
 * saved position and size, shows a hint when they are incomplete, and otherwise posts a
 * WidgetHintUpdater5 job to a new HandlerThread. In the unlocked and hint layouts a tap on the
 * square opens WidgetConfigureActivity, with a still-image camera intent in the
 * "single_tap_action" extra.
 */
package com.renroza.liquidglass.widgets.componants.apps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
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
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater5;

/**
 * Widget for opening the device's Camera app.
 * <p>
 * The widget displays a camera icon on a blurred background.
 * It allows the user to configure what clicking each specific element does.
 */
public class OpenCamera extends AppWidgetProvider {

    public static final int VARIANT = 0;
    
    // ── Refresh ──────────────────────────────────────────────────────────────────
    
    /**
     * Update all instances of this widget with current configuration.
     * Shows hint text if widget is not fully configured.
     */
    public static void updateAllWidgets(Context context) {
        final AppWidgetManager aw = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(aw, context, OpenCamera.class);
        // A null id array ends the refresh with nothing drawn.
        if (ids == null) return;
        for (int id : ids) {
            int xPx = WidgetConfigureActivity.getSavedX(id, context);
            int yPx = WidgetConfigureActivity.getSavedY(id, context);
            float wPx = WidgetConfigureActivity.getSavedWidth(id, context);
            float hPx = WidgetConfigureActivity.getSavedHeight(id, context);

            // The application context is what the posted job keeps, and that job can run after
            // this method returns.
            Context appContext = context.getApplicationContext();

            // A widget is configured only when x and y are at least zero and width and height are
            // above zero; a saved y of -5, for example, shows the hint.
            if (xPx < 0 || yPx < 0 || wPx <= 0 || hPx <= 0) {
                // Not fully configured — show hint
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_camera_you);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.camera, View.GONE);
                // battery_hint_text is this layout's hint view; the camera icon and background are
                // hidden while it shows.
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                // Side length in dp for this id, looked up without an options bundle and also sent
                // to the configure screen.
                int row = IconSquare.sideDp(appContext, id);
                Intent configIntent = MiscUtils.applySquareAndCreateIntent(views, row, appContext, WidgetConfigureActivity.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                configIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(configIntent, row);
                // A still-image camera intent with NEW_TASK is built inline; it travels as an
                // extra, while the tap itself opens WidgetConfigureActivity.
                Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                configIntent.putExtra("single_tap_action", cameraIntent);
                configIntent.putExtra("action_label", "Open Camera");
                // setFlags replaces every flag already on the intent, leaving only NEW_TASK and
                // CLEAR_TOP.
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these new
                // extras.
                PendingIntent pi = WidgetTapIntents.getActivity(appContext, id, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.square_box, pi);
                // The hint views reach the host only through WidgetHelpers.bindAndUpdate; this
                // branch makes no direct manager call.
                WidgetHelpers.bindAndUpdate(views, pi, appContext, id, views);
            } else {
                // Fully configured — build blurred background bitmap on background thread
                final int fxPx = xPx, fyPx = yPx;
                // Sizes are truncated to ints, so a width of 150.8 becomes 150.
                final int fwPx = (int) wPx, fhPx = (int) hPx;
                final int fid = id;
                // A new thread is started for each configured widget on every call and passed into
                // the job; the last argument is 6 for this class.
                HandlerThread ht = new HandlerThread("CameraHintBlur-" + fid);
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater5(
                        appContext, fxPx, fyPx, fwPx, fhPx, fid, ht, 6));
            }
        }
    }

    // ── Core methods ──────────────────────────────────────────────────────────

    /**
     * Update a single widget instance with proper license gating and appearance.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, android.os.Bundle options) {
        // Show the unlicensed layout unless this widget is unlocked
        RemoteViews views;
        // Unlock flag keyed "OpenCamera"; a missing key reads as false and shows the locked
        // layout.
        boolean isGranted = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("OpenCamera", false);

        if (!isGranted) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The locked layout taps through to the LicenseGate recovery intent, and no camera
            // bindings are made.
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.open_camera_you);
            // Loaded up front because the icon tint further down uses it whether or not a
            // background is cached.
            BlurConfig camBgCfg = BlurConfig.load(context);

            boolean camLoadedBg = false;
            {
                // A null bitmap means no cached blur for this id, which collapses the background
                // view below.
                Bitmap cachedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (cachedBitmap != null) {
                    int camDlColors = camBgCfg.getDarkLightColor();
                    // Zero means no overlay colour; otherwise the colour is drawn on a mutable
                    // copy, since a Canvas cannot draw into an immutable bitmap, and the loaded
                    // bitmap stays unchanged.
                    if (camDlColors != 0) {
                        Bitmap mutable = cachedBitmap.copy(cachedBitmap.getConfig(), true);
                        Canvas c = new Canvas(mutable);
                        Paint p = WidgetHelpers.colorPaint(camDlColors);
                        // SRC_ATOP paints only where the bitmap already has alpha, so fully
                        // transparent pixels stay transparent.
                        p.setXfermode(new android.graphics.PorterDuffXfermode(
                                android.graphics.PorterDuff.Mode.SRC_ATOP));
                        c.drawPaint(p);
                        cachedBitmap = mutable;
                    }
                    views.setViewVisibility(R.id.background_image, View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image, cachedBitmap);
                    int camTint = camBgCfg.getTintColor();
                    // A tint of zero leaves the background without a colour filter.
                    if (camTint != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", camTint);
                    }
                    camLoadedBg = true;
                }
            }
            // Without a cached bitmap the background view is collapsed rather than left showing
            // whatever it held before.
            if (!camLoadedBg) {
                views.setViewVisibility(R.id.background_image, View.GONE);
            }

            views.setViewVisibility(R.id.battery_hint_text, View.GONE);
            views.setViewVisibility(R.id.camera, View.VISIBLE);
            // The icon tint is applied every time, including zero, unlike the background tint
            // above.
            views.setInt(R.id.camera, "setColorFilter", camBgCfg.getIconTintColor());

            // This is the same action as in updateAllWidgets, so both paths hand the configure
            // screen the same camera target.
            Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // This overload also receives the options bundle, so the side follows the widget's
            // current size.
            int squareDp = IconSquare.sideDp(context, appWidgetId, options);
            Intent launchIntent = MiscUtils.applySquareAndCreateIntent(views, squareDp, context, WidgetConfigureActivity.class);
            launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            launchIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(launchIntent, squareDp);
            launchIntent.putExtra("single_tap_action", cameraIntent);
            launchIntent.putExtra("action_label", "Open Camera");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent launchPendingIntent = WidgetTapIntents.getActivity(
                    context, appWidgetId, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            views.setOnClickPendingIntent(R.id.square_box, launchPendingIntent);
            // Receives both the PendingIntent and the raw intent, so the layout's other tap
            // targets can be bound to the same configure launch.
            AppWidgetClickTargets.bind(views, context, appWidgetId, launchPendingIntent, launchIntent);
        }

        // Both branches end here, making this the one place the built views are pushed for this
        // id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    // ── AppWidgetProvider lifecycle methods ──────────────────────────────────

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int count = appWidgetIds.length;
        // Runs once per onUpdate call, before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, OpenCamera.class, ThemeCheckerService.class);
        for (int i = 0; i < count; i++) {
            int appWidgetId = appWidgetIds[i];
            // Current options are read per id so the square size reflects the widget's present
            // bounds.
            android.os.Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, android.os.Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("OpenCamera", "Options changed for widget ID: " + appWidgetId);
        // The new options are passed straight through, so the redraw uses the changed size before
        // scheduleResize runs.
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removed ids are passed to WidgetCleanup after the base class has handled them.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
