/*
 * Shows an MX Player icon over a blurred piece of the wallpaper and sends taps to the configure
 * screen, with the player's launch intent attached. The system callbacks onUpdate and
 * onAppWidgetOptionsChanged both go through renderWidget. onUpdate first makes sure the
 * theme-checking service is running. renderWidget reads a per-class unlock flag from the default
 * SharedPreferences and pushes a locked layout when that flag is off. updateHintBlurWidgets is a
 * separate entry point: for each placed widget it either posts a blur task to a new background
 * thread or builds the hint layout, depending on the geometry saved by WidgetConfigureActivity.
 */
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

public class OpenMXPlayerR extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;


    /**
     * Resolves the player's launcher activity. getLaunchIntentForPackage returns null when the
     * package is not installed or has no launcher entry; in that case the intent opens the
     * package's store page through a market: URI instead. FLAG_ACTIVITY_NEW_TASK is added in both
     * cases, because a start from a non-activity context needs it.
     */
    public static Intent createPlayerLaunchIntent(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = "com.mxtech.videoplayer.ad";
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Refreshes every instance of this widget: widgets with a saved position and size
     * get a background blur task, the others show the hint text that opens the
     * configure screen.
     */
    public static void updateHintBlurWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMXPlayerR.class);
        if (appWidgetIds == null) return;
        for (int id : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            final android.content.Context appContext = context.getApplicationContext();
            // A widget gets the blur task only if its saved x and y are zero or more and its width
            // and height are above zero. For example, x=40, y=120, w=150.7, h=80 qualifies, and
            // the task receives 150 and 80 because the int casts truncate. A NaN size also passes,
            // since NaN fails the <= 0 test.
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                final int targetWidgetId = id;
                android.os.HandlerThread thread = new android.os.HandlerThread(StringFormatter.concat("MXPlayerRHintBlur-", targetWidgetId));
                thread.start();
                new android.os.Handler(thread.getLooper()).post(
                        new WidgetUpdateHintTask2(appContext, x, y, (int) w, (int) h, targetWidgetId, thread, 15));
            } else {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_m_x_player_r);
                views.setViewVisibility(R.id.background_image, android.view.View.GONE);
                views.setViewVisibility(R.id.mxplayer, android.view.View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
                Intent configIntent = WidgetUtils.createWidgetIntent(id, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("single_tap_action", createPlayerLaunchIntent(appContext));
                configIntent.putExtra("action_label", "Open MX Player");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent configPi = WidgetTapIntents.getActivity(appContext, id, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                for (int vId : new int[]{R.id.test_patan}) {
                    views.setOnClickPendingIntent(vId, configPi);
                }
                WidgetHelpers.bindWidgetActions(views, configPi, appContext, id, views);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, OpenMXPlayerR.class,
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
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenMXPlayerR");
        renderWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // The unlock flag is stored under the class name, and a missing key reads as false, so the
        // locked layout shows until something stores true. That layout's only action is
        // LicenseGate's recovery intent, and the method returns before any blur or icon work.
        if (!sp.getBoolean("OpenMXPlayerR", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_m_x_player_r);
        BlurConfig cfg = BlurConfig.load(context);
        Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBmp != null) {
            int overlayColor = cfg.getDarkLightColor();
            // An overlay color of 0 (fully transparent) is skipped. Otherwise the bitmap is first
            // copied as mutable, because a Canvas can only draw into a mutable bitmap; the loaded
            // bitmap itself is left untouched.
            if (overlayColor != 0) {
                blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(blurBmp);
                android.graphics.Paint p = WidgetHelpers.createColorPaint(overlayColor);
                // SRC_ATOP paints the color only where the bitmap already has pixels and keeps the
                // bitmap's own alpha, so transparent edges stay transparent. For example, a
                // half-transparent black (alpha 0x80) darkens each opaque pixel by about half.
                p.setXfermode(new android.graphics.PorterDuffXfermode(
                        android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(p);
            }
            views.setViewVisibility(R.id.background_image, android.view.View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurBmp);

            // This tint is a second layer, applied as an ImageView color filter at display time
            // rather than drawn into the bitmap. A value of 0 means no filter call is made at all.
            int tintColor = cfg.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            views.setViewVisibility(R.id.background_image, android.view.View.GONE);
        }

        // Show the MX Player icon; hide the hint text label.
        views.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
        views.setViewVisibility(R.id.mxplayer, android.view.View.VISIBLE);
        // The icon tint is set even when it is 0. ImageView.setColorFilter(int) uses SRC_ATOP, so
        // a fully transparent color leaves the icon's pixels unchanged.
        views.setInt(R.id.mxplayer, "setColorFilter", cfg.getIconTintColor());

        Intent playIntent = createPlayerLaunchIntent(context);

        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", playIntent);
        configIntent.putExtra("action_label", "Open MX Player");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists,
        // so each render refreshes them. Android 12 and later require an explicit mutability flag,
        // and here that flag is FLAG_MUTABLE.
        PendingIntent configPi = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        int[] clickTargets = {R.id.mxplayer};
        for (int vId : clickTargets) {
            views.setOnClickPendingIntent(vId, configPi);
        }

        AppWidgetClickTargets.bind(views, context, appWidgetId, configPi, configIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
