/*
 * Renders a home-screen widget whose tap leads to the phone dialer via ACTION_DIAL, which opens
 * the dialer with no number filled in and needs no call permission. The lifecycle callbacks
 * onUpdate and onAppWidgetOptionsChanged both end in updateWidget. updateWidget checks a
 * preference flag, draws a tinted, blurred wallpaper slice behind the dial icon, and wires the
 * icon to WidgetConfigureActivity with the dial intent as an extra. refreshAll reads each
 * instance's saved position, then either shows a hint layout with a reconfigure tap or posts the
 * geometry to a per-widget HandlerThread.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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

public class OpenDialR extends AppWidgetProvider {
    /**
     * Threshold for width and height in refreshAll; it is compared against floats, so any saved
     * size of 0.0 or less fails.
     */
    public static final int NONE = 0;

    /**
     * Walks all instances of this provider, returning straight away if the id lookup yields null.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(widgetManager, context, OpenDialR.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context ac = context.getApplicationContext();
            // Example: y = -5 or h = 0.0 picks the hint layout, while x = 0, y = 0, w = 96.0, h =
            // 96.0 passes, since zero coordinates are allowed but zero sizes are not.
            if (x < 0 || y < 0 || w <= NONE || h <= NONE) {
                RemoteViews views = new RemoteViews(ac.getPackageName(), R.layout.open_dial_r);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.dial, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent cfg = WidgetUtils.createIntentWithExtra(appWidgetId, ac, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                cfg.putExtra("reconfigure", true);
                // No data URI is set, so the dialer opens with an empty number; the new-task flag
                // goes on the dial intent itself, separately from the flags on cfg.
                Intent dial = new Intent(Intent.ACTION_DIAL);
                dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cfg.putExtra("single_tap_action", dial);
                cfg.putExtra("action_label", "Open Dialer");
                cfg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // UPDATE_CURRENT makes a matching existing PendingIntent take these extras;
                // MUTABLE leaves it open to fill-in by the sender.
                PendingIntent pi = WidgetTapIntents.getActivity(ac, appWidgetId, cfg, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.test_patan, pi);
                WidgetHelpers.bindHintClick(views, pi, ac, appWidgetId, views);
            } else {
                int margin_l = x;
                int margin_t = y;
                // The (int) cast drops the fraction, so 96.9 becomes 96.
                int width_w = (int) w;
                int height_h = (int) h;
                // One thread is created per widget id and named after it; the runnable receives
                // the thread along with the truncated geometry and the id.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("DialRHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(
                        new WidgetHintUpdater5(ac, margin_l, margin_t, width_w, height_h,
                                appWidgetId, thread, 23));
            }
        }
    }
    /**
     * Produces the RemoteViews for one id and pushes them with WidgetCaptureUpdates.update on both
     * the gated and the normal path.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Keyed by the class's simple name with false as the default, so an instance that was
        // never flagged shows the gated layout.
        boolean isLicensed = sharedPreferences.getBoolean("OpenDialR", false);
        if (!isLicensed) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The gated layout's only action is LicenseGate.recoveryIntent, and the early return
            // skips the blur and icon work.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_dial_r);
        BlurConfig config = BlurConfig.load(context);
        // A null bitmap hides the background view; a non-null one goes through the two optional
        // tints below.
        Bitmap widgetBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (widgetBitmap != null) {
            int tintColor = config.getDarkLightColor();
            // Zero, a fully transparent color, is treated as no tint.
            if (tintColor != 0) {
                // Drawing needs a mutable bitmap, so a mutable copy is tinted and the loaded one
                // stays as it was.
                Bitmap tinted = widgetBitmap.copy(widgetBitmap.getConfig(), true);
                Canvas c = new Canvas(tinted);
                Paint paint = WidgetHelpers.createPaint(tintColor);
                // SRC_ATOP keeps the bitmap's alpha, so the tint covers only opaque pixels, in
                // proportion to its own alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                c.drawPaint(paint);
                widgetBitmap = tinted;
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, widgetBitmap);
            // This tint is applied by the ImageView at display time, on top of the tint already
            // drawn into the pixels.
            int overlayTint = config.getTintColor();
            if (overlayTint != 0)
                views.setInt(R.id.background_image, "setColorFilter", overlayTint);
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.dial, View.VISIBLE);
        int firstLast = config.getIconTintColor();
        // The icon filter is set unconditionally, including when the color is 0.
        views.setInt(R.id.dial, "setColorFilter", firstLast);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Built here with an explicit Intent and putExtra rather than
        // WidgetUtils.createIntentWithExtra as in refreshAll; the extras and flags that follow
        // match the hint branch.
        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", intent);
        configIntent.putExtra("action_label", "Open Dialer");
        // setFlags overwrites earlier flags, leaving exactly new-task and clear-top.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.dial, pending);
        // The same PendingIntent that the dial icon uses is also passed, together with the
        // unwrapped configIntent, to AppWidgetClickTargets.bind.
        AppWidgetClickTargets.bind(views, context, appWidgetId, pending, configIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
    /**
     * On an options change, a resize among them, the widget is redrawn before
     * WidgetConfigureActivity schedules its resize step.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithId(appWidgetId, "Options changed for widget ID: ", "OpenDialR");
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
    /**
     * Ensures ThemeCheckerService is running for this provider, then rebuilds each id in turn.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Class<? extends AppWidgetProvider> currentWidget = OpenDialR.class;
        ServiceHelper.startServiceIfNotStarted(context, currentWidget, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
    /**
     * The base call runs first, then WidgetCleanup handles the removed ids.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
