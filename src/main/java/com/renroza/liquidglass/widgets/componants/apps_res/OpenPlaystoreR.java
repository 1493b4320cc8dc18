/*
 * Draws a home-screen shortcut widget set over a blurred, optionally darkened and tinted copy of
 * the wallpaper; tapping the icon opens WidgetConfigureActivity, which receives an intent for the
 * package com.android.vending. The system callbacks onUpdate and onAppWidgetOptionsChanged both
 * lead to updateWidget. refreshAll is a static entry point that walks every placed instance and,
 * based on the geometry saved through WidgetConfigureActivity, either shows a setup hint or hands
 * that geometry to a background hint task. updateWidget first checks a per-class unlock flag in
 * the default SharedPreferences and stops at a locked layout when the flag is false.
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
import unnamed.WidgetUpdateHintTask2;

/**
 * OpenPlaystoreR — shortcut widget that opens the Play Store over a blurred
 * wallpaper background.
 */
public class OpenPlaystoreR extends AppWidgetProvider {

    public static final int DEFAULT_FLAG = 0;

    public static Intent getPlayStoreIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.android.vending");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.android.vending"));
        }
        // The flag is added to whichever intent was chosen, because Android requires NEW_TASK when
        // an activity is started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    // ========================== REFRESH ==========================

    public static void refreshAll(Context context) {

        // Re-renders every instance of this provider outside the system's onUpdate cycle, deciding
        // per widget id between the hint layout and the background task.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

		int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, OpenPlaystoreR.class);
        // A null id array ends the refresh at once; an empty array simply runs the loop zero
        // times.
        if (widgetIds == null) return;

        for (int id : widgetIds) {
            // Geometry is read per widget from what WidgetConfigureActivity saved. Width and
            // height are floats here and are only narrowed to int when the task is built.
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);

            // The application context is used for everything built below because the pending
            // intents and the posted task outlive this call, and the task runs on another thread.
            Context appCtx = context.getApplicationContext();

            // No valid saved geometry yet: show the hint and route taps to reconfiguration.

            if (x < 0 || y < 0 || w <= 0 || h <= 0) {

                // Any negative origin or any non-positive size lands here. For example, x = 40, y
                // = -1, w = 180.0 fails on y alone, so all four checks must pass before the thread
                // path runs.
                RemoteViews views = new RemoteViews(
                        appCtx.getPackageName(),
                        R.layout.open_playstore_r
                );

                // Hiding both the background and the icon leaves the hint text as the only visible
                // content.
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.playstore, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                // The target intent and its label travel as extras. setFlags afterwards replaces,
                // rather than adds to, any flags createConfigIntent may have set.
                Intent configIntent = WidgetUtils.createConfigIntent(id, appCtx, WidgetConfigureActivity.class, "appWidgetId");
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("single_tap_action", getPlayStoreIntent(appCtx));
                configIntent.putExtra("action_label", "Open Play Store");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent carry these fresh
                // extras instead of stale ones. FLAG_IMMUTABLE gives the explicit mutability that
                // newer Android releases demand.
                PendingIntent tapIntent = WidgetTapIntents.getActivity(appCtx, id, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // The tap is bound to test_patan because the icon view is hidden in this state.
                views.setOnClickPendingIntent(R.id.test_patan, tapIntent);

                // The views and tap intent go to WidgetHelpers.bindWidgetActions; on this path
                // refreshAll itself makes no AppWidgetManager call.
                WidgetHelpers.bindWidgetActions(
                        views,
                        tapIntent,
                        appCtx,
                        id,
                        views
                );

                // Skips the thread creation below, so an unconfigured widget never starts a hint
                // task.
                continue;
            }

            // Valid saved geometry: run the hint task on its own thread.

            HandlerThread thread = new HandlerThread(StringFormatter.formatTitle("PlaystoreRHintBlur-", id));
            // The thread must be started before getLooper, which returns null for a thread that is
            // not yet alive.
            thread.start();
            // Each widget gets its own thread, named with its id, and the thread itself is passed
            // into the task. Width and height are truncated by the cast, so 180.9 becomes 180. The
            // trailing 27 is passed through as given.
            new Handler(thread.getLooper())
                    .post(new WidgetUpdateHintTask2(
                            appCtx, x, y, (int) w, (int) h, id, thread, 27));
        }
    }

    // ========================== UPDATE ==========================

    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId) {

        // ================= LICENSE GATE =================
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is the class's simple name. A missing key reads as false, so the locked layout
        // is shown until the flag is written.
        boolean unlocked = prefs.getBoolean("OpenPlaystoreR", false);

        if (!unlocked) {
            // The locked layout replaces the whole widget. Its tap goes to
            // LicenseGate.recoveryIntent, and the early return skips all bitmap work.
            RemoteViews lockedViews = new RemoteViews(
                    context.getPackageName(),
                    R.layout.material_you_for_2
            );
			lockedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
			WidgetCaptureUpdates.update(manager, widgetId, lockedViews);
            return;
        }

        RemoteViews views = new RemoteViews(
                context.getPackageName(),
                R.layout.open_playstore_r
        );

        BlurConfig config = BlurConfig.load(context);
        // The blurred bitmap is looked up per widget id and may be null; the else branch below
        // handles that.
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);

        if (blurBitmap != null) {

            int overlay = config.getDarkLightColor();

            // Color.TRANSPARENT is 0, so a zero overlay skips both the copy and the draw.
            if (overlay != Color.TRANSPARENT) {
                // copy with true yields a mutable bitmap, which Canvas requires, and leaves the
                // loaded bitmap unpainted.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                Paint paint = WidgetHelpers.createColorPaint(overlay);
                // SRC_ATOP paints the overlay only where the blurred bitmap already has alpha. A
                // fully transparent pixel stays transparent, while an opaque one takes the overlay
                // color at full strength.
                paint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }

            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurBitmap);

            int tint = config.getTintColor();
            // The background tint is applied only when it is non-zero. RemoteViews calls
            // setColorFilter on the ImageView by name.
            if (tint != Color.TRANSPARENT) {
                views.setInt(
                        R.id.background_image,
                        "setColorFilter",
                        tint
                );
            }

        } else {
            // Without a blurred bitmap only the background is hidden; the icon, its tint and its
            // tap are still set up below.
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.playstore, View.VISIBLE);

        // Unlike the background tint, the icon tint is applied even when its value is 0.
        views.setInt(
                R.id.playstore,
                "setColorFilter",
                config.getIconTintColor()
        );

        Intent playIntent = getPlayStoreIntent(context);

        // This builds the same intent shape as the hint path in refreshAll, but with the caller's
        // context instead of the application context.
        Intent configIntent = WidgetUtils.createConfigIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", playIntent);
        configIntent.putExtra("action_label", "Open Play Store");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent iconPending = WidgetTapIntents.getActivity(context, widgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Only the icon view gets this click directly. AppWidgetClickTargets.bind then receives
        // both the pending intent and the raw configure intent.
        views.setOnClickPendingIntent(R.id.playstore, iconPending);

		AppWidgetClickTargets.bind(views, context, widgetId, iconPending, configIntent);
		// The finished views, or the locked views above, reach the host only through
		// WidgetCaptureUpdates.update.
		WidgetCaptureUpdates.update(manager, widgetId, views);
    }

    // ========================== LIFECYCLE ==========================

    @Override
    public final void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

		// ThemeCheckerService is started through ServiceHelper before any instance is drawn.
		ServiceHelper.startServiceIfNotStarted(context, OpenPlaystoreR.class, ThemeCheckerService.class);

        for (int id : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(id);
            // Each id the system passes is redrawn synchronously through updateWidget.
            updateWidget(context, appWidgetManager, id);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        // newOptions is not read here. The widget is redrawn at once, and the resize is then
        // scheduled through WidgetConfigureActivity.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenPlaystoreR");
        updateWidget(context, appWidgetManager, appWidgetId);
		WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
		// The base call runs first; WidgetCleanup then receives the same removed ids.
		WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
