package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateHintTask2;

/**
 * Home-screen widget showing a blurred-wallpaper tile with the Perplexity icon. A tap opens the
 * configure screen, which carries the Perplexity launch as its single-tap action.
 */
public class OpenPerplexityR extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    public static Intent buildLaunchIntent(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = "ai.perplexity.app.android";
        // Returns null when Perplexity is not installed or has no launcher activity. The store page
        // for the same package id is used instead.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        // Taps come from outside an activity, so the new-task flag is needed whichever intent was
        // chosen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Refreshes every instance of this widget: widgets with a saved position and size
     * get a background blur task, the others show the hint text that opens the
     * configure screen.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPerplexityR.class);
        if (appWidgetIds == null) return;
        for (int id : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            final android.content.Context appContext = context.getApplicationContext();
            // Any negative coordinate, or a width or height of zero or less, counts as no saved
            // layout and leads to the hint branch.
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                final int targetWidgetId = id;
                android.os.HandlerThread thread = new android.os.HandlerThread(StringFormatter.concat("PerplexityRHintBlur-", targetWidgetId));
                // The thread has to be started before getLooper(), which returns null for an
                // unstarted thread.
                thread.start();
                // The saved size is truncated to int. For example, 88.9 becomes 88.
                new android.os.Handler(thread.getLooper()).post(
                        new WidgetUpdateHintTask2(appContext, x, y, (int) w, (int) h, targetWidgetId, thread, 23));
            } else {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_perplexity_r);
                views.setViewVisibility(R.id.background_image, android.view.View.GONE);
                views.setViewVisibility(R.id.amazon_icon, android.view.View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
                Intent configIntent = WidgetUtils.createWidgetIntent(id, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("single_tap_action", buildLaunchIntent(appContext));
                configIntent.putExtra("action_label", "Open Perplexity");
                // setFlags overwrites all earlier flags on the intent, not just these two.
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent,
                // so the newest single-tap action is used.
                PendingIntent configPi = WidgetTapIntents.getActivity(appContext, id, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                for (int vId : new int[]{R.id.real_work}) {
                    views.setOnClickPendingIntent(vId, configPi);
                }
                WidgetHelpers.bindWidgetActions(views, configPi, appContext, id, views);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, OpenPerplexityR.class,
                com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            renderWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenPerplexityR");
        // The widget is redrawn first, and the resize for the new options is then scheduled
        // separately.
        renderWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // An absent key reads as false, so the unlicensed layout is shown until "OpenPerplexityR"
        // is stored as true.
        if (!sp.getBoolean("OpenPerplexityR", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_perplexity_r);
        BlurConfig cfg = BlurConfig.load(context);
        Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBmp != null) {
            int overlayColor = cfg.getDarkLightColor();
            if (overlayColor != 0) {
                // Drawing through a Canvas requires a mutable bitmap. Copying also keeps the
                // loaded bitmap unchanged.
                blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(blurBmp);
                android.graphics.Paint p = WidgetHelpers.createColorPaint(overlayColor);
                p.setXfermode(new android.graphics.PorterDuffXfermode(
                        android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(p);
            }
            views.setViewVisibility(R.id.background_image, android.view.View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurBmp);

            int tintColor = cfg.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            // With no stored blur, the tile is shown without any background image.
            views.setViewVisibility(R.id.background_image, android.view.View.GONE);
        }

        // Show the Perplexity icon; hide the hint text label.
        views.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
        views.setViewVisibility(R.id.amazon_icon, android.view.View.VISIBLE);
        // Set even when the tint is 0, which under SRC_ATOP leaves the icon as drawn.
        views.setInt(R.id.amazon_icon, "setColorFilter", cfg.getIconTintColor());

        // Rebuilt on every render, so the tap follows whether Perplexity is currently installed.
        Intent appIntent = buildLaunchIntent(context);

        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", appIntent);
        configIntent.putExtra("action_label", "Open Perplexity");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent configPi = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Only the icon gets the configure tap here. AppWidgetClickTargets binds any further
        // targets.
        int[] clickTargets = {R.id.amazon_icon};
        for (int vId : clickTargets) {
            views.setOnClickPendingIntent(vId, configPi);
        }

        AppWidgetClickTargets.bind(views, context, appWidgetId, configPi, configIntent);

        // Actions added to the RemoteViews after this push are not sent, so all setup must come
        // first.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
