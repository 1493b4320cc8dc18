/*
 * Drives a home-screen widget that shows one app icon on a coloured background bitmap and opens
 * WidgetConfigureActivity on tap. Which package that activity is handed comes from the
 * "selected_tiktok_app" preference, read afresh in getTikTokLaunchIntent on each rebuild.
 * updateTikTokWidget is the single render path for onUpdate and onAppWidgetOptionsChanged, while
 * updateTikTokBlurHints scans all ids of this class and splits them by whether saved geometry
 * exists.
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

public class OpenTikTokR extends AppWidgetProvider {

    public static final int tikTokDefault = 0;

    public static Intent getTikTokLaunchIntent(Context context) {
        // Use selected TikTok app or the default package
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default package is used only when the key is absent; a stored value, even an unknown
        // package, is used as-is and then hits the market fallback.
        String currentTikTokPackage = sharedPreferences.getString(
                "selected_tiktok_app",
                "com.ss.android.ugc.trill"
        );
        String targetPackage = currentTikTokPackage;

        // Try to get the launch intent for the selected TikTok version
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);

        // If the selected app is not installed, redirect to Play Store
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + targetPackage));
        }

        // Ensure the intent starts a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is added on both paths because the intent is started from a widget, not an
        // activity.
        return intent;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service check happens once per update batch, before any widget is rebuilt.
        ServiceHelper.startServiceIfNotStarted(context, OpenTikTokR.class, ThemeCheckerService.class);

        // Update each widget instance
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateTikTokWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Renders one widget id from scratch; nothing from an earlier rebuild is reused, so every view
     * state the layout can be in must be set explicitly here.
     */
    public static void updateTikTokWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Gate on a per-class boolean preference, false when missing; the fallback layout is
        // pushed and the method returns before BlurConfig is even loaded.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenTikTokR", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_tik_tok_r);

        BlurConfig cfg = BlurConfig.load(context);
        // A null bitmap sends control to the else branch, which hides the background view rather
        // than leaving stale content.
        Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

        if (blurredBitmap != null) {
            // Apply dark/light mode overlay using SRC_ATOP to preserve alpha
            int darkLight = cfg.getDarkLightColor();
            if (darkLight != Color.TRANSPARENT) {
                // The overlay is drawn into a mutable copy; Canvas rejects an immutable bitmap.
                Bitmap mutableBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                Canvas canvas = new Canvas(mutableBitmap);
                Paint paint = WidgetHelpers.newColorPaint(darkLight);
                // SRC_ATOP recolours existing pixels while keeping their alpha, so fully
                // transparent areas of the bitmap stay untouched.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                blurredBitmap = mutableBitmap;
            }

            // Show the background image
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurredBitmap);

            // Apply tint color using RemoteViews
            int tintColor = cfg.getTintColor();
            // A tint of 0 leaves the background without a colour filter.
            if (tintColor != Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            // Hide background image if no bitmap is available
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // Show the icon
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        // Hint text off and icon on is the normal state; updateTikTokBlurHints uses the opposite
        // combination in the same layout.
        views.setViewVisibility(R.id.tiktok, View.VISIBLE);
        views.setInt(R.id.tiktok, "setColorFilter", cfg.getIconTintColor());

        // Get the TikTok launch intent
        Intent launchIntent = getTikTokLaunchIntent(context);

        // Create configuration intent
        Intent configIntent = WidgetUtils.buildWidgetIntent(
                appWidgetId,
                context,
                WidgetConfigureActivity.class,
                "appWidgetId"
        );
        configIntent.putExtra("reconfigure", true); // Flag to indicate reconfiguration
        // The resolved launch intent is nested as an extra; the tap itself starts
        // WidgetConfigureActivity, which receives it with the "Open TikTok" label.
        configIntent.putExtra("single_tap_action", launchIntent);
        configIntent.putExtra("action_label", "Open TikTok");
        // setFlags overwrites any flags set by buildWidgetIntent rather than adding to them.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Use mutable flag when dealing with activities (Android 12+)
        PendingIntent configPending = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Set the click action for the icon
        views.setOnClickPendingIntent(R.id.tiktok, configPending);

        // Bind the widget's click targets
        AppWidgetClickTargets.bind(views, context, appWidgetId, configPending, configIntent);

        // Pushed last, once icon and click targets are bound, so the host never gets a half-built
        // view set.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup runs after the base class with the same id array.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithWidgetId(appWidgetId, "Options changed for widget ID: ", "OpenTikTokR");
        // Rebuild first, then scheduleResize; the rebuild does not wait for new geometry.
        updateTikTokWidget(context, appWidgetManager, appWidgetId);

        // Request capture-based hints
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * For every id of this provider, reads saved x, y, width and height from
     * WidgetConfigureActivity; invalid geometry gets a hint layout with a reconfigure tap target,
     * valid geometry gets a dedicated HandlerThread running WidgetHintUpdater7.
     */
    public static void updateTikTokBlurHints(Context ctx) {
        AppWidgetManager widgetMgr = AppWidgetManager.getInstance(ctx);
        int[] ids = WidgetUtils.getWidgetIds(widgetMgr, ctx, OpenTikTokR.class);
        if (ids == null) return;

        for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, ctx);
            int y = WidgetConfigureActivity.getSavedY(id, ctx);
            float w = WidgetConfigureActivity.getSavedWidth(id, ctx);
            float h = WidgetConfigureActivity.getSavedHeight(id, ctx);

            final Context appCtx = ctx.getApplicationContext();

            // Example: x=-1 with any size shows the hint; x=40, y=300, w=120.0, h=120.0 goes on to
            // the worker thread.
            if (x<0||y<0||w<=0||h<=0) {
                // No saved coords—show hint and reconfigure intent
                RemoteViews hint = new RemoteViews(appCtx.getPackageName(), R.layout.open_tik_tok_r);
                hint.setViewVisibility(R.id.background_image, View.GONE);
                // Both background and icon are hidden so only the hint text remains visible.
                hint.setViewVisibility(R.id.tiktok, View.GONE);
                hint.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                // Prepare reconfigure intent
                Intent reconfig = WidgetUtils.buildWidgetIntent(
                        id,
                        appCtx,
                        WidgetConfigureActivity.class,
                        "appWidgetId"
                );
                reconfig.putExtra("reconfigure", true); // Flag to indicate reconfiguration
                // The reconfigure intent mirrors updateTikTokWidget, including a fresh read of the
                // selected package.
                reconfig.putExtra("single_tap_action", getTikTokLaunchIntent(appCtx));
                reconfig.putExtra("action_label", "Open TikTok");
                reconfig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Use mutable flag when dealing with activities (Android 12+)
                PendingIntent configPending = WidgetTapIntents.getActivity(appCtx, id, reconfig,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // test_patan is the tap target while the icon is gone.
                hint.setOnClickPendingIntent(R.id.test_patan, configPending);
                WidgetHelpers.bindHintTargets(hint, configPending, appCtx, id, hint);
                continue;
            }

            // Run the hint update off the main thread
            HandlerThread worker = new HandlerThread(StringFormatter.concat("TikTokRHintBlur-", id));
            worker.start();
            // Float sizes are truncated, so 120.9 becomes 120; the trailing 11 is a per-class
            // constant passed through unchanged.
            new Handler(worker.getLooper()).post(
                    new WidgetHintUpdater7(
                            appCtx,
                            x, y,
                            (int) w, (int) h,
                            id,
                            worker,
                            11
                    )
            );
        }
    }
}
