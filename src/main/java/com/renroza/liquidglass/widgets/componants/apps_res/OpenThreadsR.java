/*
 * Shows one app icon over a per-widget background bitmap and sends every tap through
 * WidgetConfigureActivity rather than straight to the app. onUpdate and onAppWidgetOptionsChanged
 * both funnel into updateThreadsWidget. That method checks a boolean preference keyed by the class
 * name, colours the bitmap from WallpaperBlurHelper using BlurConfig, and binds one PendingIntent
 * whose intent carries the app's launch intent as an extra. updateThreadsBlurHints is a separate
 * static entry that reads each widget's saved geometry and either builds a hint view or posts work
 * to a new background thread.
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

public class OpenThreadsR extends AppWidgetProvider {

    public static final int threadsDefault = 0;

    public static Intent getThreadsLaunchIntent(Context context) {
        // Always open Threads directly
        String targetPackage = "com.instagram.barcelona";

        // Try to get the launch intent for Threads
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);

        // If Threads is not installed, redirect to Play Store
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + targetPackage));
        }

        // Ensure the intent starts a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * ServiceHelper runs once per broadcast before the loop, so it still runs when appWidgetIds is
     * empty.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, OpenThreadsR.class, ThemeCheckerService.class);

        // Update each widget instance
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateThreadsWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Builds and pushes the whole RemoteViews for one id; all colour work finishes before the
     * bitmap is set, and all extras are set before configIntent reaches WidgetTapIntents.
     */
    public static void updateThreadsWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // A missing key reads as false, so until the flag is stored the material_you_for_2 layout
        // is pushed with LicenseGate.recoveryIntent on unlicensedLayout, and no bitmap or intent
        // work happens.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenThreadsR", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_threads_r);

        BlurConfig cfg = BlurConfig.load(context);
        Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

        if (blurredBitmap != null) {
            // Apply dark/light mode overlay using SRC_ATOP to preserve alpha
            int darkLight = cfg.getDarkLightColor();
            // Color.TRANSPARENT is 0, so a stored 0 means no overlay and skips the bitmap copy.
            if (darkLight != Color.TRANSPARENT) {
                // A Canvas can only draw into a mutable bitmap, so the overlay goes into a mutable
                // copy with the same config.
                Bitmap mutableBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                Canvas canvas = new Canvas(mutableBitmap);
                Paint paint = WidgetHelpers.newColorPaint(darkLight);
                // SRC_ATOP paints only where the bitmap already has alpha and keeps that alpha, so
                // transparent corners stay transparent instead of filling as a solid rectangle.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                blurredBitmap = mutableBitmap;
            }

            // Show the background image
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurredBitmap);

            // Apply tint color using RemoteViews
            int tintColor = cfg.getTintColor();
            // This filter sits on top of the overlay already drawn into the pixels; 0 again means
            // skip.
            if (tintColor != Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            // Hide background image if no bitmap is available
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // Show the icon
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        // Resets the hint state that updateThreadsBlurHints may have shown in this same layout
        // back to the icon state.
        views.setViewVisibility(R.id.threads, View.VISIBLE);
        views.setInt(R.id.threads, "setColorFilter", cfg.getIconTintColor());

        // Get the Threads launch intent
        Intent launchIntent = getThreadsLaunchIntent(context);

        // Create configuration intent
        Intent configIntent = WidgetUtils.buildWidgetIntent(
                appWidgetId,
                context,
                WidgetConfigureActivity.class,
                "appWidgetId"
        );
        configIntent.putExtra("reconfigure", true); // Flag to indicate reconfiguration
        // The launch intent travels as a Parcelable extra, so a tap opens WidgetConfigureActivity
        // holding "single_tap_action", not the target app itself.
        configIntent.putExtra("single_tap_action", launchIntent);
        configIntent.putExtra("action_label", "Open Threads");
        // setFlags replaces whatever flags buildWidgetIntent set; CLEAR_TOP closes activities
        // above an existing WidgetConfigureActivity in its task instead of stacking another.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Use mutable flag when dealing with activities (Android 12+)
        PendingIntent configPending = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Set the click action for the icon
        views.setOnClickPendingIntent(R.id.threads, configPending);

        // Bind the widget's click targets
        AppWidgetClickTargets.bind(views, context, appWidgetId, configPending, configIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Keeps the base behaviour, then passes the same deleted ids to WidgetCleanup.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithWidgetId(appWidgetId, "Options changed for widget ID: ", "OpenThreadsR");
        // The rebuild uses whatever bitmap loadBlurBitmap returns now; scheduleResize is requested
        // only afterwards.
        updateThreadsWidget(context, appWidgetManager, appWidgetId);

        // Request capture-based hints
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void updateThreadsBlurHints(Context ctx) {
        AppWidgetManager widgetMgr = AppWidgetManager.getInstance(ctx);
        int[] ids = WidgetUtils.getWidgetIds(widgetMgr, ctx, OpenThreadsR.class);
        // A null array ends the method; an empty one just skips the loop.
        if (ids == null) return;

        for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, ctx);
            int y = WidgetConfigureActivity.getSavedY(id, ctx);
            float w = WidgetConfigureActivity.getSavedWidth(id, ctx);
            float h = WidgetConfigureActivity.getSavedHeight(id, ctx);

            final Context appCtx = ctx.getApplicationContext();

            // Any negative coordinate or non-positive size counts as unsaved: x=0, y=120, w=0
            // lands here because w<=0, while x=0, y=0, w=150.7, h=80.2 passes, since 0 is allowed
            // for x and y but not for w and h.
            if (x<0||y<0||w<=0||h<=0) {
                // No saved coords—show hint and reconfigure intent
                RemoteViews hint = new RemoteViews(appCtx.getPackageName(), R.layout.open_threads_r);
                hint.setViewVisibility(R.id.background_image, View.GONE);
                hint.setViewVisibility(R.id.threads, View.GONE);
                hint.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                // Prepare reconfigure intent
                Intent reconfig = WidgetUtils.buildWidgetIntent(
                        id,
                        appCtx,
                        WidgetConfigureActivity.class,
                        "appWidgetId"
                );
                reconfig.putExtra("reconfigure", true); // Flag to indicate reconfiguration
                reconfig.putExtra("single_tap_action", getThreadsLaunchIntent(appCtx));
                reconfig.putExtra("action_label", "Open Threads");
                reconfig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Use mutable flag when dealing with activities (Android 12+)
                PendingIntent configPending = WidgetTapIntents.getActivity(appCtx, id, reconfig,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // The icon is hidden in this state, so the tap target is test_patan; continue
                // below keeps these widgets from getting a worker thread.
                hint.setOnClickPendingIntent(R.id.test_patan, configPending);
                WidgetHelpers.bindHintTargets(hint, configPending, appCtx, id, hint);
                continue;
            }

            // Run the hint update off the main thread
            HandlerThread worker = new HandlerThread(StringFormatter.concat("ThreadsRHintBlur-", id));
            worker.start();
            // Width and height are truncated to int, so 150.7 x 80.2 becomes 150 x 80; the
            // trailing 9 is a per-class constant passed through unchanged.
            new Handler(worker.getLooper()).post(
                    new WidgetHintUpdater7(
                            appCtx,
                            x, y,
                            (int) w, (int) h,
                            id,
                            worker,
                            9
                    )
            );
        }
    }
}
