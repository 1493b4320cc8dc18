/*
 * Renders a shortcut widget whose tap opens WidgetConfigureActivity with an intent for the package
 * com.reddit.frontpage, drawn over a blurred wallpaper bitmap that can be darkened and tinted.
 * onUpdate and onAppWidgetOptionsChanged call updateWidget for each id. refreshAll is the static
 * path that revisits every placed instance. Instances without valid saved geometry get a hint
 * layout and a tap into reconfiguration, and the rest post a hint task on a dedicated thread.
 * Before any drawing, updateWidget checks an unlock flag stored in the default SharedPreferences
 * under this class's name.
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
 * OpenRedditR — shortcut widget that opens Reddit over a blurred
 * wallpaper background.
 */
public class OpenRedditR extends AppWidgetProvider {

    public static final int DEFAULT_FLAG = 0;

    public static Intent getRedditIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.reddit.frontpage");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.reddit.frontpage"));
        }
        // NEW_TASK goes on both branches, since Android requires it when an activity is started
        // from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    // ========================== REFRESH ==========================

    public static void refreshAll(Context context) {

        // Refreshes every placed instance of this provider. Each id follows one of two branches,
        // chosen only by its saved geometry.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

		int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, OpenRedditR.class);
        // A null array ends the method; an empty one makes the loop a no-op.
        if (widgetIds == null) return;

        for (int id : widgetIds) {
            // Saved position and size come from WidgetConfigureActivity. Width and height stay
            // floats until the int cast below.
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);

            // The application context is taken because the pending intent and the background task
            // created below live past this call.
            Context appCtx = context.getApplicationContext();

            // No valid saved geometry yet: show the hint and route taps to reconfiguration.

            if (x < 0 || y < 0 || w <= 0 || h <= 0) {

                // Reached when any coordinate is negative or any size is zero or less. For
                // example, x = 0, y = 10, w = 0.0 fails on w, even though a 0 origin is accepted.
                RemoteViews views = new RemoteViews(
                        appCtx.getPackageName(),
                        R.layout.open_reddit_r
                );

                // With the background and the icon hidden, only the hint text shows.
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.reddit, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                // setFlags at the end overwrites whatever flags createConfigIntent placed on the
                // intent, leaving exactly NEW_TASK and CLEAR_TOP.
                Intent configIntent = WidgetUtils.createConfigIntent(id, appCtx, WidgetConfigureActivity.class, "appWidgetId");
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("single_tap_action", getRedditIntent(appCtx));
                configIntent.putExtra("action_label", "Open Reddit");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // UPDATE_CURRENT refreshes the extras of an already existing matching
                // PendingIntent. IMMUTABLE states the mutability that recent Android releases
                // require for every PendingIntent.
                PendingIntent tapIntent = WidgetTapIntents.getActivity(appCtx, id, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // The click is attached to test_patan because the icon view is gone in this state.
                views.setOnClickPendingIntent(R.id.test_patan, tapIntent);

                // The views and tap intent go to WidgetHelpers.bindWidgetActions; refreshAll
                // itself calls no AppWidgetManager update on this branch.
                WidgetHelpers.bindWidgetActions(
                        views,
                        tapIntent,
                        appCtx,
                        id,
                        views
                );

                // Jumps to the next id, so no thread is created for an unconfigured widget.
                continue;
            }

            // Valid saved geometry: run the hint task on its own thread.

            HandlerThread thread = new HandlerThread(StringFormatter.formatTitle("RedditRHintBlur-", id));
            // start must precede getLooper, because a HandlerThread that is not alive has no
            // looper to return.
            thread.start();
            // The task receives the geometry, the widget id and the thread itself. A width of
            // 200.5 reaches it as 200. The final 29 is passed through as given.
            new Handler(thread.getLooper())
                    .post(new WidgetUpdateHintTask2(
                            appCtx, x, y, (int) w, (int) h, id, thread, 29));
        }
    }

    // ========================== UPDATE ==========================

    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId) {

        // ================= LICENSE GATE =================
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, so the widget stays locked until the flag is stored.
        boolean unlocked = prefs.getBoolean("OpenRedditR", false);

        if (!unlocked) {
            // The whole widget becomes the locked layout, whose tap opens
            // LicenseGate.recoveryIntent. The return avoids loading any bitmap.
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
                R.layout.open_reddit_r
        );

        BlurConfig config = BlurConfig.load(context);
        // The bitmap is fetched per widget id and may be null.
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);

        if (blurBitmap != null) {

            int overlay = config.getDarkLightColor();

            // An overlay equal to Color.TRANSPARENT (0) means no darkening, so no copy is made.
            if (overlay != Color.TRANSPARENT) {
                // The mutable copy is needed because Canvas cannot draw into an immutable bitmap,
                // and it keeps the loaded bitmap untouched.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                Paint paint = WidgetHelpers.createColorPaint(overlay);
                // Under SRC_ATOP the overlay colour lands only on pixels the bitmap already
                // covers, scaled by their alpha, so fully transparent areas keep alpha 0.
                paint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }

            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurBitmap);

            int tint = config.getTintColor();
            // A zero background tint is skipped, and a non-zero one is set through RemoteViews'
            // reflective setColorFilter call.
            if (tint != Color.TRANSPARENT) {
                views.setInt(
                        R.id.background_image,
                        "setColorFilter",
                        tint
                );
            }

        } else {
            // A missing bitmap hides only the background; the icon and its tap are still bound.
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.reddit, View.VISIBLE);

        // The icon tint is set unconditionally, including a value of 0.
        views.setInt(
                R.id.reddit,
                "setColorFilter",
                config.getIconTintColor()
        );

        Intent redditIntent = getRedditIntent(context);

        // This mirrors the hint-path intent in refreshAll, built here with the caller's context.
        Intent configIntent = WidgetUtils.createConfigIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", redditIntent);
        configIntent.putExtra("action_label", "Open Reddit");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent iconPending = WidgetTapIntents.getActivity(context, widgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The icon receives the click directly, and AppWidgetClickTargets.bind is given both the
        // pending and the plain configure intent.
        views.setOnClickPendingIntent(R.id.reddit, iconPending);

		AppWidgetClickTargets.bind(views, context, widgetId, iconPending, configIntent);
		// Both the locked path and this path end by passing views to WidgetCaptureUpdates.update.
		WidgetCaptureUpdates.update(manager, widgetId, views);
    }

    // ========================== LIFECYCLE ==========================

    @Override
    public final void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

		// ServiceHelper is asked to start ThemeCheckerService once per onUpdate, before the loop.
		ServiceHelper.startServiceIfNotStarted(context, OpenRedditR.class, ThemeCheckerService.class);

        for (int id : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(id);
            // Every id passed in is redrawn on the calling thread.
            updateWidget(context, appWidgetManager, id);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        // The new options bundle is not inspected. The widget is redrawn immediately, and a resize
        // is then scheduled.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenRedditR");
        updateWidget(context, appWidgetManager, appWidgetId);
		WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
		// The base call runs first, then WidgetCleanup receives the same removed ids.
		WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
