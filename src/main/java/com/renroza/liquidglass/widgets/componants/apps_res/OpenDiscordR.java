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
import unnamed.WidgetHintUpdater5;

public class OpenDiscordR extends AppWidgetProvider {
    /**
     * refreshAll uses this as the floor for saved width and height; with float widening, a size
     * must exceed 0.0 to pass.
     */
    public static final int NONE = 0;

    /** Launch intent for Discord, or its store page if the app is not installed. */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage("com.discord");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.discord"));
        }
        // Added after the branch, so either result carries the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Static refresh for all instances of this provider; a null id array returns early.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(widgetManager, context, OpenDiscordR.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context ac = context.getApplicationContext();
            // Trace: x = 5, y = -1 goes to the hint branch because y is negative, while x = 5, y =
            // 12, w = 150.5, h = 150.5 goes on with width and height of 150.
            if (x < 0 || y < 0 || w <= NONE || h <= NONE) {
                // In the hint state the background and icon are hidden and the hint text is shown;
                // its tap target leads to reconfiguration.
                RemoteViews views = new RemoteViews(ac.getPackageName(), R.layout.open_discord_r);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.discord, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent cfg = WidgetUtils.createIntentWithExtra(appWidgetId, ac, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                cfg.putExtra("reconfigure", true);
                // getLaunchIntent is evaluated here, so the fallback choice reflects whether the
                // package is launchable at refresh time.
                cfg.putExtra("single_tap_action", getLaunchIntent(ac));
                cfg.putExtra("action_label", "Open Discord");
                cfg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // UPDATE_CURRENT swaps these extras into a matching existing PendingIntent;
                // MUTABLE permits fill-in when it is sent.
                PendingIntent pi = WidgetTapIntents.getActivity(ac, appWidgetId, cfg, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.test_patan, pi);
                WidgetHelpers.bindHintClick(views, pi, ac, appWidgetId, views);
            } else {
                int margin_l = x;
                int margin_t = y;
                int width_w = (int) w;
                int height_h = (int) h;
                // Each id gets its own started thread, named with the id; the posted runnable
                // receives that thread plus the geometry.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("DiscordRHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(
                        new WidgetHintUpdater5(ac, margin_l, margin_t, width_w, height_h,
                                appWidgetId, thread, 25));
            }
        }
    }
    /**
     * Builds one instance's RemoteViews and pushes them through WidgetCaptureUpdates.update,
     * whether or not the gate passes.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The class's simple name is the key and false the default, so unflagged instances stay on
        // the gated layout.
        boolean isLicensed = sharedPreferences.getBoolean("OpenDiscordR", false);
        if (!isLicensed) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The gated path returns right after pushing material_you_for_2, whose tap opens
            // LicenseGate.recoveryIntent.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_discord_r);
        BlurConfig config = BlurConfig.load(context);
        // This is the per-id blurred bitmap; null hides the background view.
        Bitmap widgetBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (widgetBitmap != null) {
            int tintColor = config.getDarkLightColor();
            // 0 is a fully transparent color and skips tinting altogether.
            if (tintColor != 0) {
                // The Canvas needs a mutable copy, and copying keeps the loaded bitmap unmodified.
                Bitmap tinted = widgetBitmap.copy(widgetBitmap.getConfig(), true);
                Canvas c = new Canvas(tinted);
                Paint paint = WidgetHelpers.createPaint(tintColor);
                // With SRC_ATOP the result keeps the bitmap's alpha, so only its visible pixels
                // are tinted, by an amount set by the tint color's alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                c.drawPaint(paint);
                widgetBitmap = tinted;
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, widgetBitmap);
            // A second tint, set as an ImageView color filter, stacks on top of the pixels drawn
            // above.
            int overlayTint = config.getTintColor();
            if (overlayTint != 0)
                views.setInt(R.id.background_image, "setColorFilter", overlayTint);
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.discord, View.VISIBLE);
        int firstLast = config.getIconTintColor();
        // Applied even when the icon tint color is 0.
        views.setInt(R.id.discord, "setColorFilter", firstLast);
        // Resolved on every update, so installing or removing the package is picked up on the next
        // render.
        Intent intent = getLaunchIntent(context);
        Intent configIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", intent);
        configIntent.putExtra("action_label", "Open Discord");
        // setFlags replaces whatever flags the helper set, leaving only new-task and clear-top.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.discord, pending);
        // The PendingIntent bound to the icon is also given, together with configIntent, to
        // AppWidgetClickTargets.bind.
        AppWidgetClickTargets.bind(views, context, appWidgetId, pending, configIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
    /**
     * Redraws after an options change, such as a resize, and only afterwards asks
     * WidgetConfigureActivity to schedule its resize handling.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithId(appWidgetId, "Options changed for widget ID: ", "OpenDiscordR");
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
    /**
     * Starts ThemeCheckerService for this provider if it is not yet started, then rebuilds every
     * id passed in.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Class<? extends AppWidgetProvider> currentWidget = OpenDiscordR.class;
        ServiceHelper.startServiceIfNotStarted(context, currentWidget, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
    /**
     * Base handling runs first, then WidgetCleanup gets the deleted ids.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
