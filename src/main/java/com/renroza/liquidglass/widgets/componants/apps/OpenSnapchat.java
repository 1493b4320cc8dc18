/*
 * Draws a home-screen widget that opens Snapchat, or its store listing when Snapchat is not
 * installed, over a blurred and tinted wallpaper crop. updateWidget is the drawing path: it checks
 * an unlock flag stored under the key "OpenSnapchat", builds the RemoteViews and sends each tap to
 * WidgetConfigureActivity, which gets the launch intent as the "single_tap_action" extra. onUpdate
 * and onAppWidgetOptionsChanged both end in updateWidget, and the options path then schedules a
 * resize. updateHintWidgets goes over all Snapchat widgets and either shows a hint layout or posts
 * a re-blur task on a new thread using the position and size saved for that id.
 */
package com.renroza.liquidglass.widgets.componants.apps;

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
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater7;
import unnamed.WidgetUtils;

/**
 * "Open Snapchat" widget drawn over a blurred wallpaper background.
 */
public class OpenSnapchat extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Renders one widget id and pushes the result through WidgetCaptureUpdates. opts, the host's
     * size options, feed only the square-size calculation. onUpdate passes the manager's stored
     * options, and onAppWidgetOptionsChanged passes the new ones.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int id, Bundle opts) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that was never written reads as false, which keeps the unlicensed layout up; its
        // one click target is the license recovery intent, and the method returns before loading
        // any blur.
        if (!sp.getBoolean("OpenSnapchat", false)) {
            RemoteViews noLicense = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            noLicense.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(manager, id, noLicense);
            return;
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.open_snapchat_you);

        BlurConfig config = BlurConfig.load(context);

        // Load blurred background via shared helper
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, id);
        if (blurBitmap != null) {
            // 0 disables the overlay. A Canvas needs a mutable bitmap, so the colour is drawn on a
            // copy and the bitmap returned by the helper is not drawn on.
            int tintColor = config.getDarkLightColor();
            if (tintColor != 0) {
                Bitmap mutable = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(mutable);
                Paint paint = WidgetHelpers.createColorPaint(tintColor);
                // SRC_ATOP keeps the destination alpha: transparent pixels of the blur stay
                // transparent, and only opaque ones take the tint.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                blurBitmap = mutable;
            }
            rv.setViewVisibility(R.id.background_image, View.VISIBLE);
            rv.setImageViewBitmap(R.id.background_image, blurBitmap);
            // The user tint is a colour filter on the ImageView, applied after the overlay; 0
            // skips it.
            int userTint = config.getTintColor();
            if (userTint != 0)
                rv.setInt(R.id.background_image, "setColorFilter", userTint);
        } else {
            // With no blur bitmap for this id the background collapses and only the icon shows.
            rv.setViewVisibility(R.id.background_image, View.GONE);
        }

        // The hint text belongs to the fallback layout in updateHintWidgets, so a full render
        // hides it.
        rv.setViewVisibility(R.id.battery_hint_text, View.GONE);

        // Center icon visible
        rv.setViewVisibility(R.id.snapchat, View.VISIBLE);
        // The icon tint is set on every licensed render, whereas both background tints are skipped
        // at 0.
        rv.setInt(R.id.snapchat, "setColorFilter", config.getIconTintColor());

        // This intent is not the click target; it rides inside the configure intent as an extra.
        Intent launchSnap = buildLaunchIntent(context);

        int squareSize = IconSquare.sideDp(context, id, opts);
        // Any flags this helper set are replaced by setFlags below, while the extras are added on
        // top.
        Intent configIntent = MiscUtils.createWidgetIntent(rv, squareSize, context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        configIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(configIntent, squareSize);
        configIntent.putExtra("single_tap_action", launchSnap);
        configIntent.putExtra("action_label", "Open Snapchat");
        // NEW_TASK permits a start from a non-Activity context; CLEAR_TOP reuses a configure
        // activity already in the task by clearing what sits above it.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT overwrites the extras of a matching existing PendingIntent, so a
        // redraw replaces the previous tap action and square size.
        PendingIntent configPI = WidgetTapIntents.getActivity(context,
                id, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        rv.setOnClickPendingIntent(R.id.square_box, configPI);
        // AppWidgetClickTargets.bind receives the same PendingIntent and intent in addition to the
        // square_box binding above.
        AppWidgetClickTargets.bind(rv, context, id, configPI, configIntent);

        WidgetCaptureUpdates.update(manager, id, rv);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // Starts ThemeCheckerService if it is not running, then redraws each id using the options
        // the manager holds for it.
        ServiceHelper.startServiceIfNotStarted(context, OpenSnapchat.class, ThemeCheckerService.class);
        for (int id : ids) updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
    }

    @Override
    public final void onDeleted(Context context, int[] ids) {
        super.onDeleted(context, ids);
        // Base handler first, then WidgetCleanup for the removed ids.
        WidgetCleanup.onDeleted(context, ids);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int id, Bundle opts) {
        super.onAppWidgetOptionsChanged(context, manager, id, opts);
        WidgetHelpers.logDebugIndexed(id, "Options changed for widget ID: ", "OpenSnapchat");
        // Redrawing with the new options comes first so the square size matches the new bounds
        // before scheduleResize is called.
        updateWidget(context, manager, id, opts);
        WidgetConfigureActivity.scheduleResize(id, context);
    }

    // ── Static re-blur helpers ─────────────────────────────────────────────────

    public static void updateHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // A null id array ends the pass; an empty one loops zero times.
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, OpenSnapchat.class);
        if (ids == null) return;
        for (int id : ids) {
            // The hint branch is taken when any saved value is unset: a saved x of -1 or a width
            // of 0f, for example.
            int wx = WidgetConfigureActivity.getSavedX(id, context);
            int wy = WidgetConfigureActivity.getSavedY(id, context);
            float ww = WidgetConfigureActivity.getSavedWidth(id, context);
            float wh = WidgetConfigureActivity.getSavedHeight(id, context);
            // The background task and the hint views both get the application context, so the
            // thread does not hold the caller's context.
            Context appCtx = context.getApplicationContext();

            // No saved position or size yet: show the hint text instead of the icon
            if (wx < 0 || wy < 0 || ww <= 0f || wh <= 0f) {
                RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.open_snapchat_you);
                rv.setViewVisibility(R.id.background_image, View.GONE);
                rv.setViewVisibility(R.id.snapchat, View.GONE);
                rv.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                // Without an options bundle here, the two-argument sideDp is used.
                int squareSize = IconSquare.sideDp(appCtx, id);
                Intent configIntent = MiscUtils.createWidgetIntent(rv, squareSize, appCtx, WidgetConfigureActivity.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                configIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(configIntent, squareSize);
                // Tap routing matches updateWidget, so the hint also opens the configure screen
                // carrying the Snapchat launch intent.
                configIntent.putExtra("single_tap_action", buildLaunchIntent(appCtx));
                configIntent.putExtra("action_label", "Open Snapchat");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pi = WidgetTapIntents.getActivity(appCtx,
                        id, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                rv.setOnClickPendingIntent(R.id.square_box, pi);
                // Binding goes through WidgetHelpers.bindWidgetActions, and this branch makes no
                // WidgetCaptureUpdates call.
                WidgetHelpers.bindWidgetActions(rv, pi, appCtx, id, rv);
                continue;
            }

            // One HandlerThread per widget, named from the prefix and the id; it is started first
            // because getLooper returns null for a thread that is not running.
            HandlerThread thread = new HandlerThread(StringFormatter.buildThreadName("SnapchatHintBlur-", id));
            thread.start();
            // The task gets the app context, the saved position, the size truncated to int (96.4f
            // becomes 96), the id, its thread and a trailing 2 passed as is.
            new Handler(thread.getLooper()).post(new WidgetHintUpdater7(
                    appCtx, wx, wy, (int) ww, (int) wh, id, thread,
                    2));
        }
    }

    public static Intent buildLaunchIntent(Context context) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage("com.snapchat.android");
        if (i == null) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.snapchat.android"));
        }
        // Added on both paths so the intent can be started from a non-Activity context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

}
