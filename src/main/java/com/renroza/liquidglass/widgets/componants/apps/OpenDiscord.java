/*
 * Renders a home-screen widget whose tap flow carries an intent that opens Discord, or its store
 * listing when Discord is not installed. onUpdate and onAppWidgetOptionsChanged both go through
 * renderWidget. renderWidget checks an unlock flag for this widget type in default shared
 * preferences, composes a blurred-wallpaper background with an optional overlay and tint, and
 * wires the tap. refreshAll walks every placed copy: it either posts a wallpaper-blur task for a
 * saved region or shows a hint layout. createDiscordIntent is resolved again on every render and
 * refresh, so the target follows whether the app is installed at that moment.
 */
package com.renroza.liquidglass.widgets.componants.apps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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
import unnamed.WidgetHintUpdater5;
import unnamed.WidgetUtils;

public class OpenDiscord extends AppWidgetProvider {

    public static final int ZERO_VALUE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Called once before the loop, so the service is requested even for an empty ID array.
        ServiceHelper.startServiceIfNotStarted(context, OpenDiscord.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // The current host options are fetched for each widget so that renderWidget can size
            // the icon square.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            renderWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds){
        super.onDeleted(context, appWidgetIds);
        // Cleanup is delegated after the base-class handling and receives the same removed IDs.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenDiscord");
        // Uses newOptions so the square matches the size just reported. The resize is scheduled
        // after this immediate render.
        renderWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    // Launches Discord, or its store page when it is not installed
    public static Intent createDiscordIntent(Context context) {
        // getLaunchIntentForPackage returns null when the package has no launchable activity
        // visible to this app, which selects the store fallback below.
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.discord");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.discord"));
        }
        // NEW_TASK is added on both branches, since the intent is started from outside an Activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    /**
     * Each widget's branch depends on its four saved values. For example, x=40, y=200 with a 160
     * by 160 dp size goes to the blur path, while x=-1, or a width of 0, shows the hint layout. A
     * null array returns without work.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, OpenDiscord.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float heightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                // Only the application context goes to the background task and to the pending
                // intent, so neither keeps a reference to a short-lived caller.
                Context appContext = context.getApplicationContext();

                // With a saved wallpaper region, blur it on a background thread; otherwise show the hint
                if (x >= 0 && y >= 0 && !(widthDp <= 0.0F) && !(heightDp <= 0.0F)) {
                    // A dedicated HandlerThread per widget, named with its ID. start() must come
                    // before getLooper, which returns null for a thread that is not running.
                    HandlerThread blurThread = new HandlerThread(StringFormatter.formatPrefixedId("DiscordHintBlur-", appWidgetId));
                    blurThread.start();

                    Handler blurHandler = new Handler(blurThread.getLooper());
                    // The dp sizes are cast to int, which truncates 160.9 to 160. The thread is
                    // handed to the task along with the region and the widget ID.
                    blurHandler.post(new WidgetHintUpdater5(appContext, x, y, (int) widthDp, (int) heightDp, appWidgetId, blurThread, 24));
                } else {
                    // With no region to blur, the background and Discord icon are hidden and only
                    // the hint text is shown.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_discord_you);
                    views.setViewVisibility(R.id.background_image, View.GONE);
                    views.setViewVisibility(R.id.discord, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    // Without an options bundle, the square side comes from the two-argument
                    // sideDp.
                    int sizeDp = IconSquare.sideDp(appContext, appWidgetId);
                    Intent tapIntent = MiscUtils.createWidgetIntent(views, sizeDp, appContext, WidgetConfigureActivity.class);
                    tapIntent.putExtra("appWidgetId", appWidgetId);
                    tapIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(tapIntent, sizeDp);

                    // The launch or store intent is resolved now and carried only as an extra.
                    // This code never starts it itself.
                    tapIntent.putExtra("single_tap_action", createDiscordIntent(appContext));
                    tapIntent.putExtra("action_label", "Open Discord");
                    // setFlags overwrites any flags that createWidgetIntent placed on tapIntent,
                    // leaving just NEW_TASK and CLEAR_TOP.
                    tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // UPDATE_CURRENT makes a matching PendingIntent pick up these extras, such as
                    // a switch from the store intent to the launch intent. MUTABLE satisfies
                    // Android's rule that every PendingIntent states its mutability.
                    PendingIntent tapPending = WidgetTapIntents.getActivity(appContext,
                            appWidgetId, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.square_box, tapPending);
                    // The hint view, tap PendingIntent and widget ID are passed on to
                    // bindWidgetActions.
                    WidgetHelpers.bindWidgetActions(views, tapPending, appContext, appWidgetId, views);

                }
            }
        }
    }

    /**
     * The unlock check runs first. When the "OpenDiscord" preference is false or missing, the
     * locked layout is pushed and the method returns before loading any bitmap.
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        boolean unlocked = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("OpenDiscord", false);
        if (!unlocked) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // On the locked layout, a tap opens the license recovery intent and not the Discord
            // flow.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));


            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_discord_you);
        // Read once, so the overlay, background tint and icon tint in this render share one
        // snapshot.
        BlurConfig config = BlurConfig.load(context);

        Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (background != null) {
            int overlayColor = config.getDarkLightColor();
            // An overlay of 0 is fully transparent, so it would draw nothing, and the copy is
            // skipped.
            if (overlayColor != 0) {
                // Canvas can draw only into a mutable bitmap, so the overlay goes onto a mutable
                // copy. SRC_ATOP colours just the pixels that already exist and keeps the bitmap's
                // transparent areas.
                Bitmap mutable = background.copy(background.getConfig(), true);
                Canvas canvas = new Canvas(mutable);
                Paint paint = WidgetHelpers.createColorPaint(overlayColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                background = mutable;
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, background);
            int tint = config.getTintColor();
            // With a tint of 0, no colour filter is set on the background.
            if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
        } else {
            // A null blur bitmap hides the background view instead of showing an empty image.
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // Explicitly the reverse of refreshAll's hint branch: the hint is hidden and the icon
        // shown.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.discord, View.VISIBLE);
        // The icon tint is set every time, even when it is zero.
        views.setInt(R.id.discord, "setColorFilter", config.getIconTintColor());

        Intent actionIntent = createDiscordIntent(context);

        // The host options decide the square size here, unlike the two-argument call in
        // refreshAll.
        int sizeDp = IconSquare.sideDp(context, appWidgetId, options);
        Intent tapIntent = MiscUtils.createWidgetIntent(views, sizeDp, context, WidgetConfigureActivity.class);
        tapIntent.putExtra("appWidgetId", appWidgetId);
        tapIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(tapIntent, sizeDp);
        tapIntent.putExtra("single_tap_action", actionIntent);
        tapIntent.putExtra("action_label", "Open Discord");
        // setFlags discards any flags set earlier on tapIntent, leaving only these two.
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
        // AppWidgetClickTargets.bind gets both the PendingIntent and the raw tap Intent for
        // further click targets.
        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntent, tapIntent);

        // Pushed through WidgetCaptureUpdates, not appWidgetManager directly.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

}
