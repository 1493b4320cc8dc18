/*
 * Drives a square home-screen widget that shows whether airplane mode is on, drawn over a blurred
 * wallpaper background. It has the same structure as the Wi-Fi provider: the onUpdate and
 * onAppWidgetOptionsChanged callbacks both end in updateWidgets, while refreshWidgets draws a hint
 * inline or hands the widget to a per-widget background thread depending on saved geometry. A
 * single airplane-mode receiver lives in the static fields; it is registered once from onEnabled
 * or onUpdate and torn down in onDisabled. Unlike the Wi-Fi provider, refreshWidgets does not
 * check the license preference, and updateWidgets applies the state and tap steps to the
 * unlicensed layout as well.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetUpdateReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class AirplaneModeWidgetProviderR extends AppWidgetProvider {
    /**
     * Kept static so onDisabled unregisters exactly the instance created here; it is null after a
     * failed registration or after teardown.
     */
    public static WidgetUpdateReceiver receiver;
    /**
     * Becomes true only after registerReceiver succeeds, so a failed attempt is retried on the
     * next onEnabled or onUpdate.
     */
    public static boolean receiverRegistered = false;

    public static void registerAirplaneReceiver(Context context) {
        if (receiverRegistered) return;
        // Provider callback contexts refuse registerReceiver, so the application context is used,
        // matching the one onDisabled unregisters from.
        context = context.getApplicationContext();

        receiver = new WidgetUpdateReceiver(context, 1);
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            context.registerReceiver(receiver, filter);
            int half = 7 >> 1;
            receiverRegistered = true;
            Log.d("AirplaneModeWidgetProviderR", "Airplane mode receiver registered");
        } catch (Exception e) {
            WidgetHelper.logException(e, new StringBuilder("registerReceiver failed: "), "AirplaneModeWidgetProviderR", e);
            receiver = null;
        }
    }

    /**
     * For each placed instance, reads the geometry saved by WidgetConfigureActivity. It either
     * draws the setup hint inline or posts WidgetHintUpdater2 to a new HandlerThread named after
     * the widget id.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager,
                context,AirplaneModeWidgetProviderR.class);
        // A null id array draws nothing; no license check is made here, so every id is processed.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context ctx = context.getApplicationContext();
                // A negative coordinate or a non-positive size, for example y = -1 or a height of
                // 0.0, means the widget was never positioned, so the hint is shown.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    RemoteViews hintViews = new RemoteViews(ctx.getPackageName(), R.layout.airplane_mode_widget_provider_r);
                    hintViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    hintViews.setViewVisibility(R.id.airplane_icon, View.GONE);
                    hintViews.setViewVisibility(R.id.airplane_hint_text, View.VISIBLE);
                    Intent cfgIntent = WidgetUtils.createIntentWithId(appWidgetId, ctx, WidgetConfigureActivity.class, "appWidgetId");
                    // The helper receives the reconfigure flag and the airplane-mode settings
                    // action under the single_tap_action key. Tapping the hint therefore opens the
                    // configure screen with that action preset.
                    WidgetHelper.putBooleanAndActionExtras(cfgIntent, "reconfigure", true, Settings.ACTION_AIRPLANE_MODE_SETTINGS, "single_tap_action");
                    cfgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    hintViews.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(
                            ctx, appWidgetId, cfgIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), appWidgetId, hintViews);
                    // Skips the blur thread for this id, since there is no geometry to capture.
                    continue;
                }
                HandlerThread thread = new HandlerThread(
                        StringFormatter.concat( "AirplaneProviderRHintBlur-", appWidgetId));
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                // Width and height are truncated to int, so 98.9 becomes 98. The thread is handed
                // to WidgetHintUpdater2 along with the geometry.
                handler.post(new WidgetHintUpdater2(ctx, x, y, (int) w, (int) h, appWidgetId, thread, 15));
            }
        }
    }

    /**
     * Reads the airplane-mode flag once for all ids; a missing setting defaults to 0, which means
     * off. The onUpdate and options-changed callbacks both render through here.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        boolean isAirplaneModeOn = Settings.System.getInt(
                context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        int uiMode = context.getResources().getConfiguration().uiMode;

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;

            // Unlicensed widgets get a layout whose tap target starts LicenseGate's recovery
            // intent, and the blur and icon styling is skipped.
            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("AirplaneModeWidgetProviderR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.airplane_mode_widget_provider_r);
                Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurBitmap != null) {
                    BlurConfig config = BlurConfig.load(context);
                    int darkLightColor = config.getDarkLightColor();
                    // A zero colour means no overlay. The mutable copy lets Canvas paint on it,
                    // and SRC_ATOP restricts the fill to pixels that are already opaque or partly
                    // opaque.
                    if (darkLightColor != 0) {
                        blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                        android.graphics.Canvas canvas = new android.graphics.Canvas(blurBitmap);
                        android.graphics.Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                        paint.setXfermode(new android.graphics.PorterDuffXfermode(
                                android.graphics.PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(paint);
                    }
                    views.setViewVisibility(R.id.background_image, View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image, blurBitmap);
                    // The tint is applied as a view colour filter, separately from the painted
                    // overlay, and only when it is non-zero.
                    int tintColor = config.getTintColor();
                    if (tintColor != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.airplane_icon, View.VISIBLE);
                // Hides the hint text and returns the colour used to tint both the icon background
                // and the icon.
                int airplaneMessageColor = WidgetHelper.setHintVisibilityAndGetColor(context, views, R.id.airplane_hint_text, View.GONE);
                views.setInt(R.id.icon_bg, "setColorFilter", airplaneMessageColor);
                views.setInt(R.id.airplane_icon, "setColorFilter", airplaneMessageColor);
            }

            // This step runs after the if/else, so it, the icon choice and the tap intent are
            // applied to whichever layout was chosen, including the unlicensed one. icon_bg shows
            // only while airplane mode is on.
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

            // Same tap target as the hint path, plus a label for the configure screen; in the
            // unlicensed case this also sets a click on test_patan in that layout.
            Intent cfgIntent = WidgetUtils.createIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            WidgetHelper.putBooleanAndActionExtras(cfgIntent, "reconfigure", true, Settings.ACTION_AIRPLANE_MODE_SETTINGS, "single_tap_action");
            cfgIntent.putExtra("action_label", "Airplane Mode");
            cfgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(
                    context, appWidgetId, cfgIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    /**
     * The resize is scheduled before redrawing; unlike the Wi-Fi provider, the new options bundle
     * is not passed on to the redraw.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    /**
     * Ensures ThemeCheckerService is running and the receiver is registered, then redraws every id
     * the system supplied.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, AirplaneModeWidgetProviderR.class, ThemeCheckerService.class);
        registerAirplaneReceiver(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerAirplaneReceiver(context);
    }

    /**
     * Runs after the last instance is removed. Both static fields are reset even when
     * unregistering throws, leaving the provider ready for a fresh registration.
     */
    @Override
    public final void onDisabled(Context context) {
        if (receiverRegistered && receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                WidgetHelper.logException(e, new StringBuilder("unregisterReceiver failed: "), "AirplaneModeWidgetProviderR", e);
            }
            receiver = null;
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    /**
     * Stored per-id data is removed by WidgetCleanup after the framework's own handling.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
