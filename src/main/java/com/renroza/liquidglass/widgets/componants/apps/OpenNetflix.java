package com.renroza.liquidglass.widgets.componants.apps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateHintTask2;

/**
 * Home-screen widget that shows a Netflix icon over a blurred wallpaper crop. A tap opens the
 * configure screen, which carries the intent that launches the app.
 */
public class OpenNetflix extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetId) {
        // The theme service is started before any widget is drawn, once per update batch rather
        // than once per id.
        ServiceHelper.startServiceIfNotStarted(context, OpenNetflix.class, ThemeCheckerService.class);
        for (int id : appWidgetId) {
            // Each id is drawn with its own current options, because the icon square size is
            // derived from them.
            updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenNetflix");
        // newOptions is passed straight through so the new size is drawn without reading it back
        // from the manager.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // super runs first, then per-widget cleanup handles every deleted id in the batch.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is keyed by the class name. A missing key reads as false, so the unlicensed
        // layout is shown until the flag is stored.
        boolean isLicensed = prefs.getBoolean("OpenNetflix", false);

        if (!isLicensed) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            // Returning here skips the blur load and icon setup for unlicensed widgets.
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_netflix_you);

        BlurConfig config = BlurConfig.load(context);
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

        if (blurBitmap != null) {
            int darkLightValue = config.getDarkLightColor();
            // A dark/light value of 0 means no overlay, and the loaded bitmap is shown as is.
            if (darkLightValue != 0) {
                // Canvas needs a mutable bitmap. Copying also leaves the bitmap returned by
                // loadBlurBitmap unchanged.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                Paint paint = WidgetHelpers.createColorPaint(darkLightValue);
                // SRC_ATOP paints the overlay only where the blur already has pixels, so
                // transparent areas stay transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurBitmap);

            int preferredColor = config.getTintColor();
            // A tint of 0 leaves the background without a colour filter.
            if (preferredColor != DEFAULT_VALUE) {
                views.setInt(R.id.background_image, "setColorFilter", preferredColor);
            }
        } else {
            // Without a blur bitmap the background view is hidden, and no tint is applied.
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // Hides the hint that refreshAllWidgets shows for widgets with no saved position.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);

        views.setViewVisibility(R.id.netflix, View.VISIBLE);
        views.setInt(R.id.netflix, "setColorFilter", config.getIconTintColor());

        Intent tapIntent = buildLaunchIntent(context);
        // The side length comes from this call's options, so a resize changes the icon square.
        int sideDp = IconSquare.sideDp(context, appWidgetId, newOptions);
        Intent reconfig = MiscUtils.createWidgetIntent(views, sideDp,
                context, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class);
        reconfig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        reconfig.putExtra("reconfigure", true);
        IconSquare.putExtras(reconfig, sideDp);
        // The app launch intent travels as an extra. The tap itself always opens
        // WidgetConfigureActivity.
        reconfig.putExtra("single_tap_action", tapIntent);
        reconfig.putExtra("action_label", "Open Netflix");
        reconfig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingReconfig = WidgetTapIntents.getActivity(context, appWidgetId, reconfig, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, pendingReconfig);
        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingReconfig, reconfig);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    public static Intent buildLaunchIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        // This is null when the package is not installed or has no launcher activity.
        Intent appIntent = pm.getLaunchIntentForPackage("com.netflix.mediaclient");

        if (appIntent != null) {
            // NEW_TASK is required because the intent is started from outside an activity.
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return appIntent;
        }

        // The fallback opens the store listing for the same package.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=com.netflix.mediaclient"));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return marketIntent;
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(mgr, context, OpenNetflix.class);
        // A null id list means there is nothing to refresh. An empty list simply skips the loop.
        if (ids == null) return;

        for (int wid : ids) {
            int x = WidgetConfigureActivity.getSavedX(wid, context);
            int y = WidgetConfigureActivity.getSavedY(wid, context);
            float w = WidgetConfigureActivity.getSavedWidth(wid, context);
            float h = WidgetConfigureActivity.getSavedHeight(wid, context);

            // The application context is used because it is handed to a task that runs later on
            // another thread.
            Context appCtx = context.getApplicationContext();

            // A negative position or a non-positive size counts as no saved config, so the hint is
            // shown instead of a blur capture.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                // No config saved — show reconfigure hint
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.open_netflix_you);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.netflix, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                int sideDp = IconSquare.sideDp(appCtx, wid);
                Intent reconfig = MiscUtils.createWidgetIntent(views, sideDp,
                        appCtx, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class);
                reconfig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
                reconfig.putExtra("reconfigure", true);
                IconSquare.putExtras(reconfig, sideDp);
                reconfig.putExtra("single_tap_action", buildLaunchIntent(appCtx));
                reconfig.putExtra("action_label", "Open Netflix");
                reconfig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pi = WidgetTapIntents.getActivity(appCtx, wid, reconfig, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.square_box, pi);
                WidgetHelpers.bindWidgetActions(views, pi,
                        appCtx, wid, views);
                continue;
            }

            // Has config — capture wallpaper blur
            final int fx = x, fy = y;
            // The cast truncates the saved size, e.g. 120.7 becomes 120.
            final int fw = (int) w, fh = (int) h;

            // One thread is made per widget, and the id in its name tells the threads apart. The
            // thread itself is passed to the task.
            HandlerThread t = new HandlerThread(StringFormatter.concat("NetflixHintBlur-", wid));
            t.start();
            new Handler(t.getLooper()).post(
                    new WidgetUpdateHintTask2(
                            appCtx, fx, fy, fw, fh, wid,
                            t, 20
                    ));
        }
    }
}
