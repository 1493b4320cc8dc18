/*
 * Renders a square home-screen widget that shows and toggles the torch. Every redraw goes through
 * updateWidget. When the 'TorchWidget' preference is false it picks a locked layout; otherwise it
 * builds the torch layout over an optionally tinted blurred wallpaper and sets a tap into
 * WidgetConfigureActivity that carries the toggle broadcast. onReceive handles that broadcast by
 * flipping the torch through the static torchChecker and then redrawing every instance via
 * onUpdate. torchChecker is shared by all calls and created lazily, and null means the torch is
 * drawn as off. refreshAll separately redraws each instance either as a hint layout or through a
 * background blur task.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.TorchChecker;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.HintBlurRunnable;

public class TorchWidget extends AppWidgetProvider {
    /**
     * Shared across provider instances, because the system creates a fresh AppWidgetProvider for
     * each broadcast. It stays null until onReceive or onEnabled first runs, and every reader
     * treats null as torch off.
     */
    public static TorchChecker torchChecker;

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resize handling is scheduled first, then the widget is redrawn at once with the new
        // options bundle so IconSquare can size the square from it.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(appWidgetId, appWidgetManager, context, newOptions, torchChecker != null && torchChecker.isTorchOn());
    }

    /**
     * Builds and pushes the full RemoteViews for one widget. newOptions may be null, since
     * onUpdate passes null. isOn decides only the icon background visibility and the icon
     * drawable. The locked branch returns before any torch views are set, because it uses a
     * different layout.
     */
    public static void updateWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle newOptions, boolean isOn) {
        // A missing 'TorchWidget' preference counts as false, so the locked layout is shown until
        // the preference is set to true.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("TorchWidget", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.torch_widget_sq);

        int side = IconSquare.sideDp(context, appWidgetId, newOptions);
        IconSquare.apply(views, side);

        // When no blur bitmap is available, the background image keeps its layout default and no
        // overlay or tint is applied.
        Bitmap period = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (period != null) {
            BlurConfig config = BlurConfig.load(context);
            int shadowColor = config.getDarkLightColor();
            // A colour value of 0 is treated as no overlay, so the blurred bitmap is used as
            // loaded.
            if (shadowColor != 0) {
                // Paint the dark/light colour over the blurred wallpaper, keeping its alpha
                period = period.copy(period.getConfig(), true);
                Canvas canvas = new Canvas(period);
                Paint paint = WidgetHelpers.colorPaint(shadowColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }

            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, period);

            // The tint is a colour filter on the view, on top of any overlay already painted into
            // the bitmap; 0 again means none.
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        views.setViewVisibility(R.id.torch_icon, View.VISIBLE);

        // The hint text is set to GONE here, and the colour this helper returns tints both the
        // icon background and the torch icon so they match.
        int hintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.mobile_data_hint_text, View.GONE);
        views.setInt(R.id.icon_bg, "setColorFilter", hintColor);
        views.setInt(R.id.torch_icon, "setColorFilter", hintColor);

        // RemoteViews replays its actions in order, so this overrides the VISIBLE set on icon_bg
        // above: the background shows only while the torch is on.
        if (isOn) {
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.icon_bg, View.GONE);
        }

        views.setImageViewResource(R.id.torch_icon, isOn ? R.drawable.flashlight_on : R.drawable.flashlight_off);

        Intent toggleIntent = new Intent(context, TorchWidget.class);
        // This action string must match the one onReceive compares against, or the broadcast will
        // not toggle the torch.
        toggleIntent.setAction("com.demo.ioswidgets.TOGGLE_TORCH");

        // A tap opens the configure activity in reconfigure mode instead of broadcasting directly.
        // The toggle intent travels along as 'single_tap_action', together with the square side
        // and a label.
        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(configIntent, IconSquare.sideDp(context, appWidgetId, newOptions));
        configIntent.putExtra("single_tap_action", toggleIntent);
        configIntent.putExtra("action_label", "Toggle Torch");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras,
        // so each redraw refreshes the side and tap action it carries.
        PendingIntent piActivity = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );

        views.setOnClickPendingIntent(R.id.square_box, piActivity);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Redraws every placed torch widget from saved placement data rather than from the torch
     * state. Instances are skipped while the 'TorchWidget' preference is false, leaving their
     * current views in place.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TorchWidget.class);
        if (ids == null) return;
        for (int appWidgetId : ids) {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("TorchWidget", false)) {
                continue;
            }

            final int targetX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            final int targetY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            final float alpha = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            final float density = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            final Context appContext = context.getApplicationContext();

            Intent toggleIntent = StringFormatter.actionIntent(appContext, TorchWidget.class, "com.demo.ioswidgets.TOGGLE_TORCH");

            // Any unsaved value (a negative position, or a width or height of 0 or less) shows a
            // hint layout with both icons hidden and a tap that opens the configure activity.
            if (targetX < 0 || targetY < 0 || alpha <= 0 || density <= 0) {
                RemoteViews wallpaperView = new RemoteViews(appContext.getPackageName(), R.layout.torch_widget_sq);

                int side = IconSquare.sideDp(appContext, appWidgetId);
                IconSquare.apply(wallpaperView, side);

                wallpaperView.setViewVisibility(R.id.icon_bg, View.GONE);
                wallpaperView.setViewVisibility(R.id.torch_icon, View.GONE);

                wallpaperView.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);


                Intent configIntent = WidgetUtils.intentWithExtra(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                configIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(configIntent, IconSquare.sideDp(appContext, appWidgetId));
                configIntent.putExtra("single_tap_action", toggleIntent);
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent piConfig = WidgetTapIntents.getActivity(
                        appContext, appWidgetId, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                );
                wallpaperView.setOnClickPendingIntent(R.id.square_box, piConfig);

                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, wallpaperView);
                continue;
            }

            // Otherwise each widget gets its own started HandlerThread, and the task is handed ht
            // along with the placement. The int casts truncate the saved floats, so 150.9 becomes
            // 150.
            HandlerThread ht = new HandlerThread(StringFormatter.concat("TorchWidgetHintBlur-", appWidgetId));
            ht.start();
            new Handler(ht.getLooper()).post(new HintBlurRunnable(appContext, targetX, targetY, (int) alpha, (int) density, appWidgetId, toggleIntent, ht, 2));
        }
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (torchChecker == null) {
            torchChecker = new TorchChecker(context);
        }
        if ("com.demo.ioswidgets.TOGGLE_TORCH".equals(intent.getAction())) {
            torchChecker.toggleTorch();
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TorchWidget.class);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        if (torchChecker == null) {
            torchChecker = new TorchChecker(context);
        }
        torchChecker.startListeningForTorchChanges();
    }

    @Override
    public final void onDisabled(Context context) {
        if (torchChecker != null) {
            torchChecker.stopListeningForTorchChanges();
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, TorchWidget.class, ThemeCheckerService.class);
        boolean isOn = torchChecker != null && torchChecker.isTorchOn();
        for (int appWidgetId : appWidgetIds) {
            updateWidget(appWidgetId, appWidgetManager, context, null, isOn);
        }
    }
}
