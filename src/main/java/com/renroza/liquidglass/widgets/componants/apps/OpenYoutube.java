/*
 * Renders a home-screen widget that shows a tinted app icon over an optional blurred-wallpaper
 * background, with taps going through the configuration activity, which carries the app launch
 * intent. updateWidget assembles and publishes the view for one id and returns early with a
 * fallback layout when the "OpenYoutube" preference is not true. onUpdate and
 * onAppWidgetOptionsChanged delegate to it. refreshAllWidgets walks every instance and either
 * posts a WidgetHintUpdater7 onto a fresh worker thread or builds a hint layout.
 * getYoutubeLaunchIntent is the shared tap target.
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

public class OpenYoutube extends AppWidgetProvider {

    /**
     * Because getBoolean receives defaultValue != 0, which is false, the widget stays on the
     * fallback layout until the preference has been set to true.
     */
    public static final int defaultValue = 0;

    /**
     * Every RemoteViews change is collected first and published in a single
     * WidgetCaptureUpdates.update at the end, in both the gated branch and the normal branch.
     */
    public static void updateWidget(Context context, AppWidgetManager widgetManager, int widgetId, Bundle options) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("OpenYoutube", defaultValue != 0)) {
            final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // On the fallback layout, the sole click target is the PendingIntent from
            // LicenseGate.recoveryIntent.
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(widgetManager, widgetId, rv);
            return;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_youtube_you);


        BlurConfig config = BlurConfig.load(context);
        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        // When no blur bitmap exists for this id, the background view is set to GONE rather than
        // being left with an earlier image.
        if (bitmap != null) {
            int darkLightColor = config.getDarkLightColor();
            if (darkLightColor != 0) {
                // The bitmap is copied as mutable because drawing through a Canvas requires it,
                // and the overlay must not alter the originally loaded bitmap.
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                Paint colorPaint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP limits the colour to pixels the bitmap already covers and preserves
                // their alpha, so transparent regions stay transparent.
                colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(colorPaint);
            }
            remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.background_image, bitmap);
            int tintColor = config.getTintColor();
            // A tint of zero leaves the image view without a colour filter.
            if (tintColor != 0) {
                remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            remoteViews.setViewVisibility(R.id.background_image, View.GONE);
        }
        // This hint is made visible only by the no-position branch of refreshAllWidgets, and it is
        // hidden again here.
        remoteViews.setViewVisibility(R.id.battery_hint_text, View.GONE);
        remoteViews.setViewVisibility(R.id.youtube, View.VISIBLE);
        remoteViews.setInt(R.id.youtube, "setColorFilter", config.getIconTintColor());
        Intent launchIntent = getYoutubeLaunchIntent(context);
        // The side is derived from the supplied options bundle, which changes when the widget is
        // resized.
        int defaultSide = IconSquare.sideDp(context, widgetId, options);
        Intent intent = MiscUtils.buildConfigureIntent(remoteViews, defaultSide, context, WidgetConfigureActivity.class);
        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra("reconfigure", true);
        IconSquare.putExtras(intent, defaultSide);
        // The tap opens the configuration activity, which receives the app launch intent and its
        // label as extras.
        intent.putExtra("single_tap_action", launchIntent);
        intent.putExtra("action_label", "Open YouTube");
        // NEW_TASK lets the activity start from a provider context. CLEAR_TOP brings an existing
        // configuration activity forward instead of creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent pick up these new extras,
        // and FLAG_MUTABLE permits later fill-in.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.square_box, pendingIntent);
        // AppWidgetClickTargets gets both the PendingIntent and the raw intent so it can attach
        // further targets.
        AppWidgetClickTargets.bind(remoteViews, context, widgetId, pendingIntent, intent);
        WidgetCaptureUpdates.update(widgetManager, widgetId, remoteViews);
    }

    public static Intent getYoutubeLaunchIntent(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
        }
        // NEW_TASK is set on both the launch and the market intents, because they may be started
        // from outside an activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = WidgetUtils.getWidgetIds(gm, context, OpenYoutube.class);
        // If getWidgetIds returns null, no widget is touched.
        if (allWidgetIds != null) {
            for (int appWidgetId : allWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appCtx = context.getApplicationContext();
                // All four saved values must be valid. For example, x=0, y=5, w=120.9, h=80.4
                // qualifies and is truncated to 120 and 80, while any negative coordinate or any
                // non-positive size selects the hint branch.
                if (x >= 0 && y >= 0 && !(w <= 0f) && !(h <= 0f)) {
                    // Each widget gets a separate started HandlerThread named with its id, and the
                    // thread is passed into the posted WidgetHintUpdater7.
                    HandlerThread worker = new HandlerThread(StringFormatter.concat("YoutubeHintBlur-", appWidgetId));
                    worker.start();
                    Handler workerHandler = new Handler(worker.getLooper());
                    workerHandler.post(new WidgetHintUpdater7(appCtx, x, y, (int) w, (int) h, appWidgetId, worker, 18));
                } else {
                    RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.open_youtube_you);
                    rv.setViewVisibility(R.id.background_image, View.GONE);
                    rv.setViewVisibility(R.id.youtube, View.GONE);
                    rv.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    // There is no options bundle here, so the id-only overload of sideDp supplies
                    // the side.
                    int side = IconSquare.sideDp(appCtx, appWidgetId);
                    Intent intent = MiscUtils.buildConfigureIntent(rv, side, appCtx, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, side);

                    // The hint layout keeps the app launch as its single-tap action, even before a
                    // position is saved.
                    Intent actionIntent = getYoutubeLaunchIntent(appCtx);
                    intent.putExtra("single_tap_action", actionIntent);
                    intent.putExtra("action_label", "Open YouTube");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The flags match updateWidget, so both paths overwrite the same PendingIntent
                    // extras for this id.
                    PendingIntent pi = WidgetTapIntents.getActivity(appCtx, appWidgetId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    rv.setOnClickPendingIntent(R.id.square_box, pi);
                    
                    // Bind widget actions
                    WidgetHelpers.bindWidgetActions(rv, pi, appCtx, appWidgetId, rv);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager widgetManager, int[] ids) {
        // Ensure the theme checker service is running
        ServiceHelper.startServiceIfNotStarted(context, OpenYoutube.class, ThemeCheckerService.class);
        for (int id : ids) {
            Bundle options = widgetManager.getAppWidgetOptions(id);
            updateWidget(context, widgetManager, id, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager widgetManager, int widgetId, Bundle newOptions) {
        // The widget is re-rendered with the new bounds before the resize is scheduled for this
        // id.
        super.onAppWidgetOptionsChanged(context, widgetManager, widgetId, newOptions);
        WidgetHelpers.logDebugIndexed(widgetId, "Options changed for widget ID: ", "OpenYoutube");
        updateWidget(context, widgetManager, widgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(widgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] ids) {
        super.onDeleted(context, ids);
        // Per-id cleanup runs after the base class's onDeleted.
        WidgetCleanup.onDeleted(context, ids);
    }
}
