/*
 * Renders a home-screen widget that shows one app icon over a blurred wallpaper bitmap and routes
 * every tap through WidgetConfigureActivity. onUpdate and onAppWidgetOptionsChanged both call
 * updateTikTokWidget. That method first checks a boolean in the default SharedPreferences and
 * shows a fallback layout when the flag is unset. Otherwise it fills the layout from BlurConfig
 * and the per-widget blur bitmap, and the tap intent carries the app's launch intent as an extra.
 * refreshTikTokWidgets reads each placed instance's saved geometry and either posts a background
 * job for it or shows the hint text.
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
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater7;

public class OpenTikTok extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Returns an intent for the launcher activity of the chosen package, or for that package's
     * store listing when it has none. Both render paths store the result as the
     * "single_tap_action" extra.
     */
    public static Intent getTikTokLaunchIntent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The package name comes from a preference, and the literal default is used only when that
        // key is missing.
        String selectedPackageName = prefs.getString("selected_tiktok_app", "com.ss.android.ugc.trill"); // TikTok package
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(selectedPackageName);
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=" + selectedPackageName));
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }

    /**
     * Re-render all OpenTikTok widget instances with the current config.
     */
    public static void refreshTikTokWidgets(Context context) {
        // Unlike updateTikTokWidget, this path does no license check and uses geometry saved by
        // the configure activity rather than the widget options.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, OpenTikTok.class);
        // A null id list ends the refresh, while an empty list just skips the loop.
        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context safeContext = context.getApplicationContext();
            // Both coordinates must be zero or more and both sizes above zero; the negated
            // comparisons also let NaN through. Example: x=0, y=40, width=120.7, height=96 takes
            // this branch and passes 120 and 96 after the int casts truncate. x=-1 takes the hint
            // branch.
            if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                // Each qualifying widget gets a new HandlerThread on every refresh, named from the
                // prefix and its id. The thread object is also handed to the posted job.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("TikTokHintBlur-", appWidgetId));
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                handler.post(new WidgetHintUpdater7(safeContext, x, y, (int) width, (int) height, appWidgetId, thread, 10));
            } else {
                // Without usable geometry the background and icon are hidden and the hint text is
                // shown. The square still opens the configure activity with the "reconfigure"
                // extra.
                RemoteViews views = new RemoteViews(safeContext.getPackageName(), R.layout.open_tik_tok_you);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.tiktok, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                int side = IconSquare.sideDp(safeContext, appWidgetId);
                Intent baseIntent = MiscUtils.createWidgetIntent(views, side, safeContext, WidgetConfigureActivity.class);
                baseIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                baseIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(baseIntent, side);
                baseIntent.putExtra("single_tap_action", getTikTokLaunchIntent(safeContext));
                baseIntent.putExtra("action_label", "Open TikTok");
                baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these new
                // extras. FLAG_MUTABLE allows the intent to be filled in when it is sent.
                PendingIntent defaultPendingIntent = WidgetTapIntents.getActivity(safeContext, appWidgetId, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.square_box, defaultPendingIntent);
                WidgetHelpers.bindWidgetActions(views, defaultPendingIntent, safeContext, appWidgetId, views);
            }
        }
    }

    public static void updateTikTokWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // The flag is keyed by this class's simple name and defaults to false. A missing entry
        // therefore renders only the fallback layout, whose tap opens LicenseGate's recovery
        // intent.
        boolean unLicense = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenTikTok", false);
        if (!unLicense) {
            RemoteViews fallback = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            fallback.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, fallback);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_tik_tok_you);

        BlurConfig cfg = BlurConfig.load(context);
        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bitmap != null) {
            int darkColor = cfg.getDarkLightColor();
            // A color of 0 skips the overlay. Otherwise copy(..., true) returns a new mutable
            // bitmap, which a Canvas requires, so the loaded bitmap is never drawn on.
            if (darkColor != 0) {
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = WidgetHelpers.createColorPaint(darkColor);
                // SRC_ATOP paints only where the bitmap already has alpha. A fully transparent
                // pixel stays transparent, and an opaque pixel gets the color blended over it by
                // the color's own alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, bitmap);
            int tint = cfg.getTintColor();
            // A tint of 0 leaves the image unfiltered. Otherwise ImageView.setColorFilter(int)
            // applies the tint in SRC_ATOP mode.
            if (tint != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.tiktok, View.VISIBLE);
        // Applied even when the value is 0; a fully transparent color in SRC_ATOP mode leaves the
        // icon unchanged.
        views.setInt(R.id.tiktok, "setColorFilter", cfg.getIconTintColor());

        Intent tiktokLaunchIntent = getTikTokLaunchIntent(context);
        int side = IconSquare.sideDp(context, appWidgetId, options);
        Intent baseIntent = MiscUtils.createWidgetIntent(views, side, context, WidgetConfigureActivity.class);
        baseIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        baseIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(baseIntent, side);
        baseIntent.putExtra("single_tap_action", tiktokLaunchIntent);
        baseIntent.putExtra("action_label", "Open TikTok");
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent defaultPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, defaultPendingIntent);
        AppWidgetClickTargets.bind(views, context, appWidgetId, defaultPendingIntent, baseIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service start is requested once per broadcast, before any widget renders. Each
        // widget then renders with the options the manager currently holds for it.
        ServiceHelper.startServiceIfNotStarted(context, OpenTikTok.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateTikTokWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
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
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenTikTok");
        // The widget re-renders first with newOptions, and only then is a resize scheduled for the
        // same id.
        updateTikTokWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
}
