/*
 * Draws a flashlight home-screen widget that shows the current torch state, and lets a tap switch
 * the torch through a broadcast that comes back to this provider. The static torchChecker is
 * shared by every callback and by the static methods. It is created lazily in onReceive or
 * onEnabled, and its state is read once per pass and handed to updateWidget for each widget id.
 * updateWidget picks a locked layout or the full layout with a blurred wallpaper background, then
 * sets the state images, sizes and tap targets. refreshWidgets is a separate path: it shows a hint
 * layout for widgets with no saved position, and otherwise hands blur work to a HintBlurRunnable
 * on its own HandlerThread.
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
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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

public class TorchWidgeR extends AppWidgetProvider {

    /**
     * Shared by all provider instances and by the static helpers. It stays null until the first
     * onReceive or onEnabled, and every reader treats null as torch off.
     */
    public static TorchChecker torchChecker;

    /* ================= UPDATE ENTRY POINT ================= */

    @Override
    public final void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Runs on every update pass, including the passes started from onReceive.
        // onAppWidgetOptionsChanged skips this step.
        ServiceHelper.startServiceIfNotStarted(
                context,
                TorchWidgeR.class,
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
        // Default preferences hold both the license flag and the sizing thresholds read further
        // down.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // --- 3. Apply based on state
        boolean isWidgetLicensed =sharedPreferences.getBoolean(TorchWidgeR.class.getSimpleName(), false);
        // The license key is the simple class name, and a missing key counts as unlicensed. The
        // locked layout only wires its tap to the license recovery intent, but the state images
        // and tap wiring below still run against it.
        if (!isWidgetLicensed) {
           views = new RemoteViews(context.getPackageName(),R. layout.material_you_for_2);
           views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        }else{
            views = new RemoteViews(context.getPackageName(), R.layout.torch_widge_r);
            // This is the per-widget blurred wallpaper. When it is null, background_image is left
            // as the layout defines it and no blur config is loaded.
            Bitmap cached = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (cached != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A value of 0 means no dark/light overlay is wanted, so the cached bitmap is used
                // unchanged.
                if (darkLightColor != 0) {
                    // Tint a mutable copy of the blurred wallpaper
                    Bitmap tinted = cached.copy(cached.getConfig(), true);
                    // Canvas can only draw into a mutable bitmap, so the copy made with the
                    // mutable flag set is needed. The loaded bitmap itself is never painted.
                    android.graphics.Canvas canvas = new android.graphics.Canvas(tinted);
                    android.graphics.Paint paint = unnamed.WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP keeps the bitmap's alpha and paints the colour only over pixels
                    // that already exist, so transparent corners stay transparent.
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    cached = tinted;
                }
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, cached);
                // This second tint is applied as a view colour filter over the bitmap, and 0 again
                // means none.
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.torch_icon, View.VISIBLE);
            views.setViewVisibility(R.id.torch_text, View.VISIBLE);
            // Hides the hint text and returns the colour that tints both the icon and the
            // state-text image, so the two always match.
            int textColor = unnamed.WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.mobile_data_hint_text, View.GONE);
            views.setInt(R.id.torch_icon, "setColorFilter", textColor);
            views.setInt(R.id.torch_text, "setColorFilter", textColor);
        }
        // ================= IMAGE STATE (TORCH) =================
        int iconRes = isTorchOn
                ? R.drawable.flashlight_on2
                : R.drawable.flashlight_off2;
        // The on/off label is a drawable rather than text, so it is switched with
        // setImageViewResource just like the icon.
        int icon_text = isTorchOn
                ? R.drawable.torch_text_on
                : R.drawable.torch_text_off;

        views.setImageViewResource(R.id.torch_icon, iconRes);

        views.setImageViewResource(R.id.torch_text, icon_text);


        // A positive value pins the root height to that many dp. Otherwise the height falls back
        // to MATCH_PARENT, which is a layout constant and so is passed with pixel units.
        int maxHeightDp = com.renroza.liquidglass.widgets.helper.ResponsiveHeights.heightDp(context,appWidgetId, TorchWidgeR.class.getName());
        if (maxHeightDp > 0) {
            views.setViewLayoutHeight(R.id.test_patan, maxHeightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.test_patan, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }
        // The launcher reports the widget's min width and height in dp. Without an options bundle,
        // the icon and tap-target sizes keep their layout values.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (options != null) {
            int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
            int maxWidth = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
            int minW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Short widgets are sized by width, capped by maxWidth, while taller ones use the
            // smaller side. With the defaults 145 and 200: at 250×110 the size is
            // min(250,200)=200, and at 180×180 it is 180.
            float size = (minH < minHeightThreshold) ? Math.min(minW, maxWidth) : Math.min(minW, minH);

            // Respect max height config if set
            if (maxHeightDp > 0) {
                // The height cap also limits the icon, so 200 with a 150 dp cap becomes 150.
                size = Math.min(size, maxHeightDp);
            }

            views.setViewLayoutHeight(R.id.torch_icon, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.torch_icon, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.torch_text, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.torch_text, size, TypedValue.COMPLEX_UNIT_DIP);

            // The direct-toggle tap target is half the icon size, so a 180 dp icon gives a 90 dp
            // square.
            float invisibleSize = size * 0.5f;
            views.setViewLayoutHeight(R.id.invisibel, invisibleSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.invisibel, invisibleSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // ================= TAP → TOGGLE TORCH =================
        Intent torchAction = StringFormatter.createActionIntent(
                context,
                TorchWidgeR.class,
                "com.demo.ioswidgets.TOGGLE_TORCH"
        );

        // The configure screen gets the widget id, the reconfigure flag and the toggle intent with
        // its label. This lets it offer toggling as the widget's single-tap action.
        Intent configure = WidgetUtils.createWidgetIntent(appWidgetId,
                context,
                WidgetConfigureActivity.class,
                "appWidgetId"
        );
        configure.putExtra("reconfigure", true);
        configure.putExtra("single_tap_action", torchAction);
        configure.putExtra("action_label", "Toggle Torch");
        configure.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        // A tap anywhere on the root opens the configure activity rather than toggling directly.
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

        // The request code keeps each widget's toggle PendingIntent separate, so widget 42 uses
        // 421.
        int tapTriggerId = appWidgetId * 10 + 1;
        PendingIntent tapTriggerPI = PendingIntent.getBroadcast(
                context,
                tapTriggerId,
                torchAction,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // A tap on this smaller overlay sends the toggle broadcast straight to onReceive, with no
        // activity in between.
        views.setOnClickPendingIntent(R.id.invisibel, tapTriggerPI);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /* ================= WIDGET OPTIONS ================= */

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {

        // The resize is scheduled before the redraw below, and both use the same widget id.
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

        // Only the widget whose options changed is redrawn, using the state already held by
        // torchChecker.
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

        // The base class dispatches standard widget broadcasts to the callbacks. On the very first
        // broadcast, an onUpdate reached from there still sees a null torchChecker and draws the
        // off state.
        super.onReceive(context, intent);

        if (torchChecker == null) {
            torchChecker = new TorchChecker(context);
        }

        // Only this action changes the torch. Every other broadcast just falls through to the
        // refresh below.
        if ("com.demo.ioswidgets.TOGGLE_TORCH".equals(intent.getAction())) {
            torchChecker.toggleTorch();
        }

        // Always refresh all torch widgets
        AppWidgetManager manager =
                AppWidgetManager.getInstance(context);

        int[] ids = WidgetUtils.getAppWidgetIds(manager, context, TorchWidgeR.class);

        // Going through onUpdate also re-runs the service start before all widgets are redrawn
        // with the new state.
        onUpdate(context, manager, ids);
    }

    /* ================= TORCH CALLBACK LIFECYCLE ================= */

    @Override
    public final void onEnabled(Context context) {
        if (torchChecker == null) {
            torchChecker = new TorchChecker(context);
        }
        // This starts when the first widget of this provider is added, and onDisabled stops it
        // when the last one is removed.
        torchChecker.startListeningForTorchChanges();
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget stored data is cleared for each removed id.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // The checker can be null here if this process never received a broadcast or onEnabled.
        if (torchChecker != null) {
            torchChecker.stopListeningForTorchChanges();
        }
    }

    /* ================= STATIC REFRESH (NO STATE TOUCH) ================= */

    public static void refreshWidgets(Context context) {
        AppWidgetManager manager =
                AppWidgetManager.getInstance(context);

        int[] ids = WidgetUtils.getAppWidgetIds(manager, context, TorchWidgeR.class);

        // With no ids there is nothing to redraw, so the method returns before any layout is
        // built.
        if (ids == null) return;

        for (int appWidgetId : ids) {
            // These are the position and size saved by the configure screen. Any negative
            // coordinate or non-positive size means the widget has not been set up.
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            Intent torchAction = StringFormatter.createActionIntent(appContext, TorchWidgeR.class, "com.demo.ioswidgets.TOGGLE_TORCH");

            // For example, x=-1 or w=0 takes the fallback branch, while x=10, y=20, w=120, h=120
            // goes on to the blur thread.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                // Widget not configured — show greyed-out fallback
                RemoteViews fallback = new RemoteViews(appContext.getPackageName(), R.layout.torch_widge_r);
                fallback.setViewVisibility(R.id.torch_icon, View.GONE);
                fallback.setViewVisibility(R.id.torch_text, View.GONE);
                fallback.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE); // shows warning text
                Intent configure = WidgetUtils.createWidgetIntent(appWidgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                configure.putExtra("reconfigure", true);
                configure.putExtra("single_tap_action", torchAction);
                configure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The fallback only wires the root tap to the configure screen; there is no direct
                // toggle target.
                fallback.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(appContext, appWidgetId, configure, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, fallback);
                continue;
            }

            // Each configured widget gets its own named thread. The thread is handed to the
            // runnable together with the geometry, so the blur work runs off the caller's thread.
            HandlerThread handlerThread = new HandlerThread(StringFormatter.concat("TorchWidgeRHintBlur-", appWidgetId));
            handlerThread.start();
            Handler handler = new Handler(
                    handlerThread.getLooper()
            );

            // The casts truncate the saved float size, so 120.7 becomes 120.
            handler.post(new HintBlurRunnable(
                    appContext, x, y, (int) w, (int) h, appWidgetId, torchAction, handlerThread,1
                    ));
        }
    }


}
