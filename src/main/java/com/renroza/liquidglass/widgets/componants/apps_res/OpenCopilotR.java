/*
 * Renders one home-screen widget whose tap goes through the configure activity, carrying an intent
 * that opens a hard-coded app package or its store listing when the package is absent. Framework
 * callbacks converge on updateWidget. It gates on an unlock flag in the default SharedPreferences,
 * then composes RemoteViews from an optionally tinted blurred-wallpaper bitmap and a tinted icon,
 * and hands them to WidgetCaptureUpdates. updateAllWidgets uses each instance's saved snapshot
 * geometry to choose between a WidgetHintUpdater5 runnable on a new HandlerThread and a hint
 * layout bound to a reconfigure tap.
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

/**
 * All overridden callbacks are final and delegate to the static methods, which other code can
 * invoke without an instance.
 */
public class OpenCopilotR extends AppWidgetProvider {

    public static final int ZERO = 0;

    /**
     * Opens the Copilot app if installed, otherwise opens its Google Play page.
     */
    public static Intent getCopilotLaunchIntent(Context context) {
        // Check whether the Copilot app is installed and return a launch intent for it.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.microsoft.copilot");
        // getLaunchIntentForPackage yields null for a missing package or one without a launcher
        // activity, which triggers the store fallback.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            // The id here has to match the package queried above so both branches target the same
            // app.
            launchIntent.setData(Uri.parse("market://details?id=com.microsoft.copilot"));
        }
        // Placed after the branch so the launch and store intents both get it, allowing a start
        // from a non-activity context.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }

    /**
     * Updates all OpenCopilotR widget instances.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCopilotR.class);
        // A null array returns at once; an empty array just means no iterations.
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float wF = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float hF = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            // The application context feeds everything built in this iteration, including the
            // background runnable.
            Context appCtx = context.getApplicationContext();

            // One bad value is enough for the hint path: x = 10, y = 10, width 150.0, height -1.0
            // lands here because of the height.
            if (x < 0 || y < 0 || wF <= 0 || hF <= 0) {
                // Snapshot geometry not yet known: show the hint text and bind the reconfigure tap.
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.open_copilot_r);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.chatgpt, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                // The tap opens the configure activity in reconfigure mode with the launch intent
                // and its label attached, leaving the final tap behavior to that activity.
                Intent cfg = WidgetUtils.createWidgetIntent(appWidgetId, appCtx, WidgetConfigureActivity.class, "appWidgetId");
                cfg.putExtra("reconfigure", true);
                cfg.putExtra("single_tap_action", getCopilotLaunchIntent(appCtx));
                cfg.putExtra("action_label", "Open Copilot");
                // setFlags discards any flags set by the helper and keeps only these two.
                cfg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_IMMUTABLE covers the mutability flag newer Android versions require, and
                // FLAG_UPDATE_CURRENT updates the extras of a matching existing PendingIntent.
                PendingIntent pcfg = WidgetTapIntents.getActivity(appCtx, appWidgetId, cfg, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.test_patan, pcfg);
                WidgetHelpers.bindWidgetActions(views, pcfg, appCtx, appWidgetId, views);
            } else {
                // Each widget id starts its own HandlerThread named with that id, and the thread
                // is passed into the runnable as well.
                HandlerThread blurThread = new HandlerThread(StringFormatter.formatThreadName("CopilotRHintBlur-", appWidgetId));
                blurThread.start();
                // The float sizes are truncated by the casts, so a width of 80.99 arrives as 80;
                // the last argument is passed as given.
                new Handler(blurThread.getLooper()).post(
                        new WidgetHintUpdater5(appCtx, x, y, (int) wF, (int) hF, appWidgetId, blurThread, 19));
            }
        }
    }

    /**
     * Updates an OpenCopilotR widget instance.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The unlock flag is looked up under this class's simple name; an absent key defaults to
        // false, which means locked.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Show the unlicensed layout unless this widget has been unlocked
        if (!prefs.getBoolean("OpenCopilotR", false)) {
            // The locked layout exposes only the license recovery tap, and returning here skips
            // all background and icon setup.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        // Create RemoteViews
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_copilot_r);
        BlurConfig config = BlurConfig.load(context);
        // A null result means no blurred wallpaper is stored for this id, so the background view
        // is hidden.
        Bitmap originalBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (originalBitmap != null) {
            // Apply Dark/Light tint directly on the bitmap
            int bitmapColor = config.getDarkLightColor();
            Bitmap finalBitmap = originalBitmap;
            // A dark/light value of 0 skips tinting and keeps the loaded bitmap as it is.
            if (bitmapColor != 0) {
                // Canvas needs a mutable bitmap, so drawing happens on a copy and the loaded
                // bitmap stays unchanged.
                finalBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                Canvas canvas = new Canvas(finalBitmap);
                Paint paint = WidgetHelpers.createColorPaint(bitmapColor);
                // SRC_ATOP fills only pixels that already have alpha, so transparent edges stay
                // transparent while the paint's alpha sets the blend strength.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, finalBitmap);
            // Apply background tint via ImageView color filter
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                // This ImageView color filter tints at draw time, in SRC_ATOP mode, over any tint
                // already drawn into the bitmap; 0 leaves the filter unset.
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        // These two calls undo the hint state built in updateAllWidgets, hiding the text and
        // revealing the icon.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        // The icon view here has the id chatgpt, and the visibility, tint and click calls all
        // target that id.
        views.setViewVisibility(R.id.chatgpt, View.VISIBLE);
        // Apply icon tint
        views.setInt(R.id.chatgpt, "setColorFilter", config.getIconTintColor());
        Intent launchIntent = getCopilotLaunchIntent(context);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class,"appWidgetId");
        configIntent.putExtra("reconfigure", true);
        // Single-tap action handed to the configure activity
        configIntent.putExtra("single_tap_action", launchIntent);
        configIntent.putExtra("action_label", "Open Copilot");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingConfigIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // An icon tap reaches the configure activity first; the launch intent rides along only as
        // an extra.
        views.setOnClickPendingIntent(R.id.chatgpt, pendingConfigIntent);
        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingConfigIntent, configIntent);

        // The setters above only queued actions on the RemoteViews; this call hands the finished
        // views over with the manager and id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Resizes come in as options changes, hence a full re-render followed by a scheduled
        // resize pass for this id.
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ","OpenCopilotR");
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // WidgetCleanup gets the whole batch of removed ids after the superclass handler.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service start, keyed to this provider class, runs on every update broadcast before
        // any widget renders.
        ServiceHelper.startServiceIfNotStarted(context, OpenCopilotR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Each id is rendered independently by updateWidget, the same path an options change
            // uses.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
