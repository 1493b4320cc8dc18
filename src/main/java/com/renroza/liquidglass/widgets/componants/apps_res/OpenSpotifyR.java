/*
 * Drives an app widget whose icon is bound to a PendingIntent built from a configuration-activity
 * intent, which in turn carries an intent that launches one fixed package or, failing that, its
 * store listing. Every lifecycle callback funnels into updateWidget. That method either shows a
 * locked layout while a preference flag is unset, or paints a blurred, optionally tinted wallpaper
 * background and a tinted icon. refreshAllWidgets takes another route: widgets with saved position
 * and size hand off to a WidgetHintUpdater7 on their own HandlerThread, and the others get a hint
 * layout. Both routes build identical configure extras and should be kept in step.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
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
import unnamed.WidgetHintUpdater7;

public class OpenSpotifyR extends AppWidgetProvider {
    public static final int defaultValue = 0;

    public static Intent buildLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.spotify.music");
        if (intent == null) {
            // App not installed: open its store listing instead
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.spotify.music"));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, OpenSpotifyR.class);
        if (ids != null) {
            for (int id : ids) {
                int x = WidgetConfigureActivity.getSavedX(id, context);
                int y = WidgetConfigureActivity.getSavedY(id, context);
                float w = WidgetConfigureActivity.getSavedWidth(id, context);
                float h = WidgetConfigureActivity.getSavedHeight(id, context);
                Context appContext = context.getApplicationContext();
                // Geometry counts as saved only with x and y at least 0 and width and height above
                // 0. For example, x=5, y=0, w=200.9, h=150 passes and becomes 200 by 150 after
                // truncation, while h=0 falls to the hint layout.
                if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                    // Each qualifying widget gets a freshly started HandlerThread named with its
                    // id. The updater receives that thread object and is posted to run on it, off
                    // the caller's thread.
                    HandlerThread hamLog11 = new HandlerThread(StringFormatter.concat("SpotifyRHintBlur-", id));
                    hamLog11.start();
                    Handler h11 = new Handler(hamLog11.getLooper());
                    WidgetHintUpdater7 updater = new WidgetHintUpdater7(appContext,
                            x, y, (int) w, (int) h, id, hamLog11, 5);
                    h11.post(updater);
                } else {
                    // No saved widget geometry yet: show the hint text instead of the icon
                    RemoteViews v = new RemoteViews(appContext.getPackageName(), R.layout.open_spotify_r);
                    // Hint state hides background and icon and shows the hint text; updateWidget
                    // restores all three.
                    v.setViewVisibility(R.id.background_image, View.GONE);
                    v.setViewVisibility(R.id.spotify, View.GONE);
                    v.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent ai = WidgetUtils.buildWidgetIntent(id, appContext,
                            WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    ai.putExtra("reconfigure", true);
                    ai.putExtra("single_tap_action", buildLaunchIntent(appContext));
                    ai.putExtra("action_label", "Open Spotify");
                    // setFlags overwrites whatever flags the builder set, leaving NEW_TASK and
                    // CLEAR_TOP only.
                    ai.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT lets an existing matching PendingIntent pick up these
                    // extras rather than keep old ones.
                    int ur = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                    PendingIntent ap = WidgetTapIntents.getActivity(appContext, id, ai, ur);
                    // With the icon view gone, the tap is attached to test_patan.
                    v.setOnClickPendingIntent(R.id.test_patan, ap);
                    WidgetHelpers.bindAndUpdate(v, ap, appContext, id, v);
                }
            }
        }
    }
    public static void updateWidget(Context ctx, AppWidgetManager mgr, int id) {
        // This class's preference flag defaults to false. While it is unset, each update shows the
        // locked layout, whose tap fires the recovery intent, and returns early before any blur or
        // intent work.
        if (!PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("OpenSpotifyR", false)) {
            RemoteViews lockedViews = new RemoteViews(ctx.getPackageName(), R.layout.material_you_for_2);
            lockedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(ctx));
            WidgetCaptureUpdates.update(mgr, id, lockedViews);
            return;
        }
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.open_spotify_r);
        BlurConfig blurCfg = BlurConfig.load(ctx);
        // A null bitmap leads to hiding the background view instead of showing an image.
        Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(ctx, id);
        if (blurBmp != null) {
            int overlay = blurCfg.getDarkLightColor();
            // An overlay of zero skips tinting and the copy. Otherwise a mutable copy is made so a
            // Canvas can draw on it without changing the loaded bitmap, and SRC_ATOP paints only
            // over pixels that have alpha. For example, 0x80000000 roughly halves the brightness
            // of opaque pixels (128/255) and leaves transparent areas untouched.
            if (overlay != 0) {
                blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
                Canvas tintCanvas = new Canvas(blurBmp);
                Paint tintPaint = WidgetHelpers.createColorPaint(overlay);
                tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                tintCanvas.drawPaint(tintPaint);
            }
            v.setViewVisibility(R.id.background_image, View.VISIBLE);
            v.setImageViewBitmap(R.id.background_image, blurBmp);
            int bgTint = blurCfg.getTintColor();
            // A non-zero tint is set as a colour filter on the view and is not drawn into the
            // bitmap.
            if (bgTint != 0) {
                v.setInt(R.id.background_image, "setColorFilter", bgTint);
            }
        } else {
            v.setViewVisibility(R.id.background_image, View.GONE);
        }
        // Clears any hint state from refreshAllWidgets and tints the icon with the configured
        // colour.
        v.setViewVisibility(R.id.battery_hint_text, View.GONE);
        v.setViewVisibility(R.id.spotify, View.VISIBLE);
        v.setInt(R.id.spotify, "setColorFilter", blurCfg.getIconTintColor());
        // The icon's PendingIntent wraps the configure intent; the launch intent is only carried
        // inside it as the single_tap_action extra.
        Intent launchIntent = buildLaunchIntent(ctx);
        Intent configureIntent = WidgetUtils.buildWidgetIntent(id, ctx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", launchIntent);
        configureIntent.putExtra("action_label", "Open Spotify");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent configurePi = WidgetTapIntents.getActivity(ctx, id, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        v.setOnClickPendingIntent(R.id.spotify, configurePi);
        // AppWidgetClickTargets.bind receives the same PendingIntent together with the intent it
        // was built from.
        AppWidgetClickTargets.bind(v, ctx, id, configurePi, configureIntent);
        WidgetCaptureUpdates.update(mgr, id, v);
    }
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is started, then renders every id on its own.
        ServiceHelper.startServiceIfNotStarted(context, OpenSpotifyR.class, ThemeCheckerService.class);

        // Set properties for each of the currently active Apps_res_widget
        for (int widgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWidgetId(appWidgetId, "Options changed for widget ID: ", "OpenSpotifyR");

        // The views are rebuilt for the new options first, and then a resize is scheduled for the
        // same id.
        updateWidget(context, appWidgetManager, appWidgetId);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
}
