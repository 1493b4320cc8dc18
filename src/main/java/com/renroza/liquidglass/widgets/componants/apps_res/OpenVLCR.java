/*
 * Keeps a single-icon home-screen widget in sync with the blur and tint settings and routes its
 * taps through WidgetConfigureActivity, which receives a launch intent for a fixed package as an
 * extra. updateVlcWidget builds the full RemoteViews and is shared by onUpdate and
 * onAppWidgetOptionsChanged. updateVlcBlurHints is a separate static pass over all ids of this
 * class: widgets without saved geometry get a hint layout, the rest get background work on their
 * own HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import unnamed.WidgetHintUpdater7;

public class OpenVLCR extends AppWidgetProvider {

    public static final int vlcDefault = 0;

    public static Intent getVlcLaunchIntent(Context context) {
        // Always open VLC directly
        String targetPackage = "org.videolan.vlc";

        // Try to get the launch intent for VLC
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);

        // If VLC is not installed, redirect to Play Store
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + targetPackage));
        }

        // Ensure the intent starts a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Returned with NEW_TASK set on both paths, as required when starting an activity outside
        // an activity context.
        return intent;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Started before the loop, so it runs even for an empty id array.
        ServiceHelper.startServiceIfNotStarted(context, OpenVLCR.class, ThemeCheckerService.class);

        // Update each widget instance
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateVlcWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Full rebuild for one id: gate check, background bitmap and colours, icon tint, then click
     * targets, then a single push to the manager.
     */
    public static void updateVlcWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // A missing flag counts as false and pushes the material_you_for_2 layout wired to
        // LicenseGate.recoveryIntent instead.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenVLCR", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_v_l_c_r);

        // One BlurConfig load serves three colours below: bitmap overlay, background filter and
        // icon tint.
        BlurConfig cfg = BlurConfig.load(context);
        Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

        if (blurredBitmap != null) {
            // Apply dark/light mode overlay using SRC_ATOP to preserve alpha
            int darkLight = cfg.getDarkLightColor();
            // 0 (Color.TRANSPARENT) disables the overlay and avoids copying the bitmap.
            if (darkLight != Color.TRANSPARENT) {
                Bitmap mutableBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                Canvas canvas = new Canvas(mutableBitmap);
                Paint paint = WidgetHelpers.newColorPaint(darkLight);
                // SRC_ATOP blends the colour over existing pixels without changing their alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                blurredBitmap = mutableBitmap;
            }

            // Show the background image
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            // The bitmap set here is the overlaid copy when an overlay was drawn, otherwise the
            // loaded one.
            views.setImageViewBitmap(R.id.background_image, blurredBitmap);

            // Apply tint color using RemoteViews
            int tintColor = cfg.getTintColor();
            if (tintColor != Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            // Hide background image if no bitmap is available
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // Show the icon
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.vlc, View.VISIBLE);
        // The icon tint is applied unconditionally, even when it is 0.
        views.setInt(R.id.vlc, "setColorFilter", cfg.getIconTintColor());

        // Get the VLC launch intent
        Intent launchIntent = getVlcLaunchIntent(context);

        // Create configuration intent
        Intent configIntent = WidgetUtils.buildWidgetIntent(
                appWidgetId,
                context,
                WidgetConfigureActivity.class,
                "appWidgetId"
        );
        configIntent.putExtra("reconfigure", true); // Flag to indicate reconfiguration
        // A tap opens WidgetConfigureActivity with this launch intent as "single_tap_action"; the
        // app is not started directly from the widget.
        configIntent.putExtra("single_tap_action", launchIntent);
        configIntent.putExtra("action_label", "Open VLC");
        // Replaces any earlier flags; CLEAR_TOP reuses an existing WidgetConfigureActivity in its
        // task.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Use mutable flag when dealing with activities (Android 12+)
        PendingIntent configPending = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Set the click action for the icon
        views.setOnClickPendingIntent(R.id.vlc, configPending);

        // Bind the widget's click targets
        AppWidgetClickTargets.bind(views, context, appWidgetId, configPending, configIntent);

        // Same push call as the fallback path, made only after all bindings are set.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithWidgetId(appWidgetId, "Options changed for widget ID: ", "OpenVLCR");
        // The widget is redrawn with the current bitmap before scheduleResize is requested.
        updateVlcWidget(context, appWidgetManager, appWidgetId);

        // Request capture-based hints
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Visits every id of this provider and reads its saved geometry; invalid geometry builds a
     * hint layout with a reconfigure target, valid geometry posts WidgetHintUpdater7 to a new
     * thread.
     */
    public static void updateVlcBlurHints(Context ctx) {
        AppWidgetManager widgetMgr = AppWidgetManager.getInstance(ctx);
        int[] ids = WidgetUtils.getWidgetIds(widgetMgr, ctx, OpenVLCR.class);
        if (ids == null) return;

        for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, ctx);
            int y = WidgetConfigureActivity.getSavedY(id, ctx);
            float w = WidgetConfigureActivity.getSavedWidth(id, ctx);
            float h = WidgetConfigureActivity.getSavedHeight(id, ctx);

            final Context appCtx = ctx.getApplicationContext();

            // Negative x or y, or a width or height of 0 or less, counts as unsaved; x=0, y=0 is
            // valid only with positive w and h.
            if (x<0||y<0||w<=0||h<=0) {
                // No saved coords—show hint and reconfigure intent
                RemoteViews hint = new RemoteViews(appCtx.getPackageName(), R.layout.open_v_l_c_r);
                hint.setViewVisibility(R.id.background_image, View.GONE);
                // Hint state: background and icon hidden, hint text shown.
                hint.setViewVisibility(R.id.vlc, View.GONE);
                hint.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                // Prepare reconfigure intent
                Intent reconfig = WidgetUtils.buildWidgetIntent(
                        id,
                        appCtx,
                        WidgetConfigureActivity.class,
                        "appWidgetId"
                );
                reconfig.putExtra("reconfigure", true); // Flag to indicate reconfiguration
                reconfig.putExtra("single_tap_action", getVlcLaunchIntent(appCtx));
                reconfig.putExtra("action_label", "Open VLC");
                reconfig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Use mutable flag when dealing with activities (Android 12+)
                PendingIntent configPending = WidgetTapIntents.getActivity(appCtx, id, reconfig,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // test_patan takes the tap in the hint state.
                hint.setOnClickPendingIntent(R.id.test_patan, configPending);
                WidgetHelpers.bindHintTargets(hint, configPending, appCtx, id, hint);
                continue;
            }

            // Run the hint update off the main thread
            HandlerThread worker = new HandlerThread(StringFormatter.concat("VLCRHintBlur-", id));
            worker.start();
            // Sizes are truncated to int before posting; 13 is a per-class constant passed through
            // unchanged.
            new Handler(worker.getLooper()).post(
                    new WidgetHintUpdater7(
                            appCtx,
                            x, y,
                            (int) w, (int) h,
                            id,
                            worker,
                            13
                    )
            );
        }
    }
}
