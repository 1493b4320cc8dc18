/*
 * Renders the airplane-mode home screen widget as a square tile whose icon and highlighted
 * background follow the system airplane mode setting. Framework callbacks funnel into
 * updateWidgetViews, which rebuilds each tile from that setting, the stored blurred wallpaper, the
 * theme colours and an activation flag kept in default shared preferences under this class's name.
 * The static receiver and receiverRegistered fields are process-wide state:
 * registerAirplaneReceiver sets them from onEnabled and onUpdate, and onDisabled clears them.
 * updateAllWidgets is a separate refresh path that either shows a reconfigure hint or hands each
 * positioned widget to a background thread.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateReceiver;
import unnamed.WidgetUtils;

public class AirplaneModeWidgetProvider extends AppWidgetProvider {
    /**
     * Held statically so onDisabled can unregister the same instance that registerAirplaneReceiver
     * registered; it is null whenever no registration is live.
     */
    public static WidgetUpdateReceiver receiver;
    /**
     * Set true only after registerReceiver returns without throwing, so a failed attempt is tried
     * again on the next call.
     */
    public static boolean receiverRegistered;

    // Registers the airplane mode broadcast receiver. Safe to call multiple times.
    // If registration fails, logs the exception and leaves state clean.
    public static void registerAirplaneReceiver(Context context) {
        if (receiverRegistered) return;
        // Registering on the application context ties the receiver to the process rather than to
        // the short-lived context a widget callback receives.
        Context applicationContext = context.getApplicationContext();
        receiver = new WidgetUpdateReceiver(applicationContext, 0);
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            applicationContext.registerReceiver(receiver, filter);
            receiverRegistered = true;
            Log.d("AirplaneModeWidgetProvider", "Airplane mode receiver registered");
        } catch (Exception e) {
            WidgetHelper.logError(e, new StringBuilder("registerReceiver failed: "), "AirplaneModeWidgetProvider", e);
            receiver = null; // Clean up if registration fails
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The resize is handed to the configure activity first, then only this widget is redrawn,
        // with newOptions passed so IconSquare.sideDp sees the new size.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, new int[]{appWidgetId}, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget data for the removed ids is released after the base handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerAirplaneReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Unregisters only when a registration exists; an exception from unregisterReceiver is
        // logged, and both fields are reset either way so a later onEnabled registers afresh.
        if (receiverRegistered && receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                WidgetHelper.logError(e, new StringBuilder("unregisterReceiver failed: "), "AirplaneModeWidgetProvider", e);
            }
            receiver = null;
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Static fields are lost when the process is recreated, and onEnabled runs only when the
        // first instance is added, so each update makes sure the service runs and the receiver is
        // registered again.
        ServiceHelper.startServiceIfNotStarted(context, AirplaneModeWidgetProvider.class, ThemeCheckerService.class);
        registerAirplaneReceiver(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgetViews(context, appWidgetManager, appWidgetIds, null);
    }

    /**
     * Refreshes every placed airplane widget from its saved position and size: widgets without
     * valid saved geometry get a hint tile, and the rest are handed to a WidgetHintUpdater2 on
     * their own thread.
     */
    public static void updateAllWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, AirplaneModeWidgetProvider.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // Inactive widgets are skipped here, unlike updateWidgetViews, which draws the
                // unlicensed layout for them.
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AirplaneModeWidgetProvider", false)) {
                    continue;
                }

                int xPx = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int yPx = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widthPx = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float heightPx = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();

                // Any negative coordinate or non-positive size counts as not yet positioned; for
                // example, a saved x of -1 or a width of 0 takes this branch.
                if (xPx < 0 || yPx < 0 || widthPx <= 0 || heightPx <= 0) {
                    RemoteViews defaultViews = new RemoteViews(appContext.getPackageName(), R.layout.airplane_mode_widget_provider_sq);
                    IconSquare.apply(defaultViews, IconSquare.sideDp(appContext, appWidgetId));
                    // Icon and background are hidden and the hint text is shown, while the tap
                    // still opens the configure activity with the airplane settings screen as its
                    // single-tap action.
                    defaultViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    defaultViews.setViewVisibility(R.id.airplane_icon, View.GONE);
                    defaultViews.setViewVisibility(R.id.airplane_hint_text, View.VISIBLE);
                    Intent configIntent = WidgetUtils.intentWithId(appWidgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                    configIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(configIntent, IconSquare.sideDp(appContext, appWidgetId));
                    configIntent.putExtra("single_tap_action", new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent configPendingIntent = WidgetTapIntents.getActivity(appContext, appWidgetId, configIntent,android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT);
                    defaultViews.setOnClickPendingIntent(R.id.square_box, configPendingIntent);
                    AppWidgetManager mgr = AppWidgetManager.getInstance(appContext);
                    // continue skips the background blur step for this widget.
                    WidgetCaptureUpdates.update(mgr, appWidgetId, defaultViews);                    continue;
                }

                final Context finalContext = appContext;
                final int finalXPx = xPx, finalYPx = yPx;
                // Sizes are truncated to whole pixels, so a saved width of 150.7 becomes 150.
                final int finalWidthPx = (int) widthPx, finalHeightPx = (int) heightPx;
                final int finalAppWidgetId = appWidgetId;

                // Use HandlerThread to process hint blur in background without blocking main thread
                android.os.HandlerThread hintBlurThread = new android.os.HandlerThread(StringFormatter.append("AirplaneProviderRHintBlur-", appWidgetId));
                hintBlurThread.start();
                android.os.Handler hintBlurHandler = new android.os.Handler(hintBlurThread.getLooper());
                hintBlurHandler.post(new WidgetHintUpdater2(
                    finalContext,
                    finalXPx,
                    finalYPx,
                    finalWidthPx,
                    finalHeightPx,
                    finalAppWidgetId,
                    hintBlurThread,
                    14
                ));
            }
        }
    }

    /**
     * Draws each given widget from the current airplane mode value. Inactive widgets get the
     * unlicensed layout, whose tap opens the license recovery intent, and are skipped for the rest
     * of the loop.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bundle newOptions) {
        // The default of 0 treats a missing value as off; any nonzero value reads as on.
        int airplaneMode = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0);
        boolean isAirplaneModeOn = airplaneMode != 0;

        int currentNightMode = context.getResources().getConfiguration().uiMode;

        for (int appWidgetId : appWidgetIds) {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AirplaneModeWidgetProvider", false)) {
                RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
                continue;
            }

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.airplane_mode_widget_provider_sq);
            IconSquare.apply(views, IconSquare.sideDp(context, appWidgetId, newOptions));

            // Uses the stored blurred wallpaper for this widget; when it is null, background_image
            // keeps whatever the layout defines.
            Bitmap blurredBitmap = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int dlColor = config.getDarkLightColor();
                if (dlColor != 0) {
                    // The bitmap is copied as mutable because a Canvas needs one to draw on.
                    // SRC_ATOP paints the dark/light colour only over existing pixels, so
                    // transparent areas stay transparent, and a colour of 0 skips the overlay.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(dlColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    // The tint is applied as a colour filter on the ImageView rather than baked
                    // into the bitmap; 0 means no tint.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.airplane_icon, View.VISIBLE);
            // Icon background visibility is set from the airplane mode state below
            int accentColor = WidgetHelper.resolveIconColor(context, views, R.id.airplane_hint_text, View.GONE);
            views.setInt(R.id.icon_bg, "setColorFilter", accentColor);
            views.setInt(R.id.airplane_icon, "setColorFilter", accentColor);

            // icon_bg stays visible only while airplane mode is on, overriding the VISIBLE set
            // above.
            if (isAirplaneModeOn) {
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.icon_bg, View.GONE);
            }

            if (isAirplaneModeOn) {
                views.setImageViewResource(R.id.airplane_icon, R.drawable.ic_airplane_on);
            } else {
                views.setImageViewResource(R.id.airplane_icon, R.drawable.ic_airplane_off);
            }

            // A tap opens WidgetConfigureActivity in reconfigure mode, carrying the airplane
            // settings intent as single_tap_action plus a label. FLAG_UPDATE_CURRENT replaces the
            // extras of an existing matching PendingIntent, so the extras stay current.
            Intent configIntent = WidgetUtils.intentWithId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            configIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(configIntent, IconSquare.sideDp(context, appWidgetId, newOptions));
            configIntent.putExtra("single_tap_action", new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
            configIntent.putExtra("action_label", "Airplane Mode");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.square_box, configPendingIntent);

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }
}
