/*
 * Drives a flashlight widget variant whose icon shows whether the torch is lit, with an extra
 * background shape that appears only while it is on. All torch state comes from the static
 * torchChecker, which is shared by the lifecycle callbacks and the static methods. It is created
 * lazily, and onUpdate reads it once and hands the result to updateWidget for each id.
 * updateWidget chooses a locked or full layout, adds the blurred wallpaper when one is cached, and
 * sets the icon for the state. A tap on the root opens the configure activity, which carries the
 * toggle broadcast. refreshWidgets either shows a hint layout for widgets with no saved geometry
 * or starts a HintBlurRunnable on a new HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.TorchChecker;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.HintBlurRunnable;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;

public class TorchWidgetR extends AppWidgetProvider {

    /**
     * Shared by every instance of this provider and by its static helpers. It stays null until
     * onReceive or onEnabled creates it, and readers treat null as torch off.
     */
    public static TorchChecker torchChecker;

    /* ================= UPDATE ENTRY POINT ================= */

    @Override
    public final void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Runs on every update pass, including those started from onReceive. The options-changed
        // path skips it.
        ServiceHelper.startServiceIfNotStarted(
                context,
                TorchWidgetR.class,
                ThemeCheckerService.class
        );

        // Torch state is read once and applied to every widget
        boolean torchOn = (torchChecker != null) && torchChecker.isTorchOn();

        for (int widgetId : appWidgetIds) {
            updateWidget(
                    context,
                    appWidgetManager,
                    widgetId,
                    torchOn
            );
        }
    }

    /* ================= CORE WIDGET LOGIC ================= */

    public static void updateWidget(Context context,
                                     AppWidgetManager appWidgetManager,
                                     int appWidgetId,
                                     boolean isTorchOn) {
        // --- 2. Check boolean
        RemoteViews views;
        // The license flag lives in default preferences, keyed by this class's simple name.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // --- 3. Apply based on state
        boolean isWidgetLicensed =sharedPreferences.getBoolean(TorchWidgetR.class.getSimpleName(), false);
        // A missing key reads as unlicensed. The locked layout's tap goes to license recovery, and
        // the icon steps below still run on that layout.
        if (!isWidgetLicensed) {
           views = new RemoteViews(context.getPackageName(),R. layout.material_you_for_2);
           views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        }else{
            views = new RemoteViews(context.getPackageName(), R.layout.torch_widget_r);
            // When no blurred wallpaper is cached for this widget, background_image is left as the
            // layout defines it.
            Bitmap cached = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (cached != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A value of 0 skips the overlay. Otherwise a mutable copy is tinted, because
                // Canvas cannot draw into an immutable bitmap.
                if (darkLightColor != 0) {
                    // Tint a mutable copy of the blurred wallpaper
                    Bitmap tinted = cached.copy(cached.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(tinted);
                    android.graphics.Paint paint = unnamed.WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the colour only where the bitmap already has pixels, keeping
                    // its transparent areas.
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    cached = tinted;
                }
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, cached);
                // This view-level colour filter is separate from the overlay above, and 0 means
                // none.
                int tintColor = config.getTintColor();
                if (tintColor != 0) {

                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.torch_icon, View.VISIBLE);
            // Hides the hint text and returns the one colour used for both the background shape
            // and the icon, so they always match.
            int tintColor = unnamed.WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.mobile_data_hint_text, View.GONE);
            views.setInt(R.id.icon_bg, "setColorFilter", tintColor);
            views.setInt(R.id.torch_icon, "setColorFilter", tintColor);
        }
        // ================= IMAGE STATE (TORCH) =================

        if (isTorchOn) {
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.icon_bg, View.GONE);
        }
        // The icon drawable is also chosen from the same state flag.
        int iconRes = isTorchOn
                ? R.drawable.flashlight_on
                : R.drawable.flashlight_off;

        views.setImageViewResource(R.id.torch_icon, iconRes);

        // ================= TAP → TOGGLE TORCH =================

        Intent torchAction = new Intent(context, TorchWidgetR.class);
        // The toggle broadcast is addressed explicitly to this provider, and onReceive matches on
        // this exact action string.
        torchAction.setAction("com.demo.ioswidgets.TOGGLE_TORCH");

        // The widget id travels under the key "appWidgetId", together with the reconfigure flag
        // and the labelled toggle intent, so the configure screen can offer toggling as the tap
        // action.
        Intent configure = new Intent(context, WidgetConfigureActivity.class);
        configure.putExtra("appWidgetId", appWidgetId);
        configure.putExtra("reconfigure", true);
        configure.putExtra("single_tap_action", torchAction);
        configure.putExtra("action_label", "Toggle Torch");
        configure.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        // Here the root tap is the only tap target: it opens the configure activity rather than
        // toggling the torch directly.
        views.setOnClickPendingIntent(
                R.id.test_patan,
                WidgetTapIntents.getActivity(
                        context,
                        appWidgetId,
                        configure,
                        PendingIntent.FLAG_UPDATE_CURRENT |
                                PendingIntent.FLAG_MUTABLE
                )
        );

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /* ================= WIDGET OPTIONS ================= */

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {

        // The resize is scheduled before the single widget is redrawn below.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());

        super.onAppWidgetOptionsChanged(
                context,
                appWidgetManager,
                appWidgetId,
                newOptions
        );

        // Don't start the service here
        // Only refresh icons / layout visuals
        boolean torchOn = (torchChecker != null) && torchChecker.isTorchOn();

        // Redraws just this widget from the current checker state, without starting the service.
        updateWidget(
                context,
                appWidgetManager,
                appWidgetId,
                torchOn
        );
    }

    /* ================= BROADCAST HANDLING ================= */

    @Override
    public final void onReceive(Context context, Intent intent) {

        // The base class dispatches standard widget broadcasts first. An onUpdate reached there
        // before the checker exists draws the off state.
        super.onReceive(context, intent);

        if (torchChecker == null) {
            torchChecker = new TorchChecker(context);
        }

        // Only the toggle action flips the torch, but every broadcast ends in a full refresh.
        if ("com.demo.ioswidgets.TOGGLE_TORCH".equals(intent.getAction())) {
            torchChecker.toggleTorch();
        }

        // Always refresh all torch widgets
        AppWidgetManager manager =
                AppWidgetManager.getInstance(context);

        int[] ids = WidgetUtils.getAppWidgetIds(manager, context, TorchWidgetR.class);

        // Reusing onUpdate also restarts the service check and reads the new torch state once for
        // all widgets.
        onUpdate(context, manager, ids);
    }

    /* ================= TORCH CALLBACK LIFECYCLE ================= */

    @Override
    public final void onEnabled(Context context) {
        if (torchChecker == null) {
            torchChecker = new TorchChecker(context);
        }
        // Listening begins with the first widget of this provider and stops in onDisabled after
        // the last one is removed.
        torchChecker.startListeningForTorchChanges();
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Clears the stored data for each removed widget id.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        if (torchChecker != null) {
            // The checker may never have been created in this process, hence the null guard.
            torchChecker.stopListeningForTorchChanges();
        }
    }

    /* ================= STATIC REFRESH (NO STATE TOUCH) ================= */

    public static void refreshWidgets(Context context) {
        AppWidgetManager manager =
                AppWidgetManager.getInstance(context);

        int[] ids = WidgetUtils.getAppWidgetIds(manager, context, TorchWidgetR.class);

        // A null id array ends the refresh before any work is done.
        if (ids == null) return;

        for (int appWidgetId : ids) {
            // These are the geometry saved by the configure screen. Negative coordinates or a
            // non-positive size mark a widget that has not been set up.
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            Intent torchAction = StringFormatter.createActionIntent(appContext, TorchWidgetR.class, "com.demo.ioswidgets.TOGGLE_TORCH");

            // For example, y=-1 or h=0 shows the hint layout, while positive values start the blur
            // thread.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                // Widget not configured — show greyed-out fallback
                RemoteViews fallback = new RemoteViews(appContext.getPackageName(), R.layout.torch_widget_r);
                // Both torch visuals are hidden, so only the hint text and the root tap to
                // configure remain.
                fallback.setViewVisibility(R.id.icon_bg, View.GONE);
                fallback.setViewVisibility(R.id.torch_icon, View.GONE);
                fallback.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE); // shows warning text
                Intent configure = WidgetUtils.createWidgetIntent(appWidgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                configure.putExtra("reconfigure", true);
                configure.putExtra("single_tap_action", torchAction);
                configure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fallback.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(appContext, appWidgetId, configure, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, fallback);
                continue;
            }

            // One named thread per configured widget is started and passed to the runnable along
            // with the truncated size.
            HandlerThread handlerThread = new HandlerThread(StringFormatter.concat("TorchWidgetRHintBlur-", appWidgetId));
            handlerThread.start();
            Handler handler = new Handler(
                    handlerThread.getLooper()
            );

            // The casts drop fractions, so a saved width of 96.9 becomes 96.
            handler.post(new HintBlurRunnable(
                    appContext, x, y, (int) w, (int) h, appWidgetId, torchAction, handlerThread, 3
                    ));
        }
    }


}
