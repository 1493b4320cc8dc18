/*
 * Draws a one-tile location widget that shows whether the GPS provider is on, over a blurred and
 * optionally tinted wallpaper square. Tapping it opens the configure activity, with location
 * settings as the single-tap action. A receiver for provider changes is registered from onUpdate
 * and onEnabled and removed in onDisabled, and static fields track that registration for the whole
 * process. updateWidgetViews draws the ids the system hands in and shows a promo layout when the
 * "LocationWidget" preference is false. updateWidgets walks all placed widgets, skips disabled
 * ones, and either starts a blur hint job for saved geometry or shows a hint layout.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import unnamed.PermissionChecker;
import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateReceiver;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;

public class LocationWidget extends AppWidgetProvider {

    /**
     * Static so every provider instance sees the same receiver; it is null whenever no
     * registration is live, including right after a failed attempt.
     */
    public static WidgetUpdateReceiver locationReceiver;
    /**
     * Flips to true only after registerReceiver returns, so a failed attempt leaves it false and
     * the next call retries; static state is lost with the process, which is why onUpdate calls
     * the register method again.
     */
    public static boolean receiverRegistered = false;

    /**
     * Returns at once if already registered. The application context is used so the registration
     * does not depend on the short-lived context of a provider callback, and onDisabled must
     * unregister through the same application context.
     */
    public static void registerLocationReceiver(Context context) {
        if (receiverRegistered) return;
        Context appContext = context.getApplicationContext();
        locationReceiver = new WidgetUpdateReceiver(appContext, 6);
        try {
            // The filter holds both the platform provider-change action and the extra action
            // string, so either broadcast reaches the receiver.
            IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            filter.addAction("android.intent.action.PROVIDER_CHANGED");
            // API 33 and later call the flags overload directly; older releases go through the
            // compat helper with the same flag value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(locationReceiver, filter, 4);
            } else {
                PermissionChecker.registerReceiverCompat(appContext, locationReceiver, filter, null, 4);
            }
            receiverRegistered = true;
            Log.d("LocationWidget", "Location state receiver registered");
        } catch (Exception e) {
            WidgetHelper.logException(e, new StringBuilder("registerReceiver failed: "), "LocationWidget", e);
            locationReceiver = null;
        }
    }

    /**
     * Ids come from the helper, and a null array means there is nothing to refresh. Widgets whose
     * preference flag is false are left as they are here, unlike updateWidgetViews, which swaps in
     * the promo layout.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationWidget.class);
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LocationWidget", false);
            if (enabled) {
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();
                // Saved geometry is usable only when x and y are at least 0 and width and height
                // are above 0. For example, x=12, y=40, w=96.0, h=96.0 takes the blur hint path,
                // while w=0 falls to the hint layout below. Width and height are truncated to int
                // when passed on.
                if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                    int finalWidgetId = widgetId;
                    // Each qualifying widget gets its own named HandlerThread, and that thread is
                    // handed to the posted task along with the geometry, so the work runs off the
                    // caller's thread.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("LocationRHintBlur-", finalWidgetId));
                    thread.start();
                    new Handler(thread.getLooper()).post(
                        new WidgetHintUpdater4(appContext, x, y, (int) w, (int) h, finalWidgetId, thread, 8));
                } else {
                    // Fallback face: the icon and its background are hidden and the hint text
                    // shown, while the IconSquare side still sizes the layout.
                    int lSq = IconSquare.sideDp(appContext, widgetId);
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.location_widget_sq);
                    IconSquare.apply(views, lSq);
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.location_icon, View.GONE);
                    views.setViewVisibility(R.id.location_hint_text, View.VISIBLE);
                    // The tap target is the configure activity in reconfigure mode; the nested
                    // single_tap_action intent carries the location source settings screen.
                    Intent cfg = WidgetUtils.createIntent(widgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                    cfg.putExtra("reconfigure", true);
                    IconSquare.putExtras(cfg, lSq);
                    cfg.putExtra("single_tap_action",
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    // NEW_TASK with CLEAR_TOP starts the activity in its own task and clears any
                    // activities above an existing copy of it.
                    cfg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                    // PendingIntent, so a changed square size reaches the activity.
                    views.setOnClickPendingIntent(R.id.square_box,
                        com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(appContext, widgetId, cfg, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
                }
            }
        }
    }

    /**
     * newOptions is the resize bundle from onAppWidgetOptionsChanged, or null from onUpdate, and
     * is forwarded to IconSquare.sideDp to size the square. Location state is read once for the
     * whole batch of ids.
     */
    public static void updateWidgetViews(
            Context context,
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds,
            @Nullable Bundle newOptions) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, and a missing LocationManager counts as location off.
        boolean locationEnabled = (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        int uiMode = context.getResources().getConfiguration().uiMode;

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            boolean widgetEnabled = prefs.getBoolean("LocationWidget", false);

            // With the flag off, the widget gets the promo layout, whose tap launches the license
            // recovery intent, and none of the drawing below runs.
            if (!widgetEnabled) {
                RemoteViews promoViews =
                        new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                android.app.PendingIntent pi = com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context);
                promoViews.setOnClickPendingIntent(R.id.unlicensedLayout, pi);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, promoViews);
            } else {
                int threeTilesSq = IconSquare.sideDp(context, appWidgetId, newOptions);
                RemoteViews views =
                        new RemoteViews(context.getPackageName(),
                                R.layout.location_widget_sq);
                IconSquare.apply(views, threeTilesSq);

                // 🔥 Apply custom background + color/blur
                Bitmap bgBitmap =
                        WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

                // A null bitmap leaves background_image as the layout defines it; the overlay and
                // the tint apply only when a blurred bitmap exists.
                if (bgBitmap != null) {
                    BlurConfig config = BlurConfig.load(context);
                    int colorIntensity = config.getDarkLightColor();

                    if (colorIntensity != 0) {
                        // The bitmap is copied to a mutable one before drawing, because Canvas
                        // rejects immutable bitmaps; the overlay then lands on the copy, not on
                        // the loaded bitmap.
                        bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                        android.graphics.Canvas bgCanvas =
                                new android.graphics.Canvas(bgBitmap);
                        android.graphics.Paint overlay =
                                WidgetHelpers.createColorPaint(colorIntensity);
                        // SRC_ATOP paints the colour only where the bitmap already has pixels and
                        // keeps their alpha, so transparent areas stay transparent.
                        overlay.setXfermode(
                                new android.graphics.PorterDuffXfermode(
                                        android.graphics.PorterDuff.Mode.SRC_ATOP));
                        bgCanvas.drawPaint(overlay);
                    }

                    views.setViewVisibility(R.id.background_image,
                            View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image,
                            bgBitmap);

                    // A tint of 0 means no filter; any other value becomes a colour filter over
                    // the bitmap.
                    int tintColor = config.getTintColor();
                    if (tintColor != 0) {
                        views.setInt(R.id.background_image,
                                "setColorFilter", tintColor);
                    }
                }

                // Always show widget icon square background
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.location_icon, View.VISIBLE);

                // The helper hides the hint text, and its return value tints both the square
                // background and the icon.
                int greyCode = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.location_hint_text, View.GONE);
                views.setInt(R.id.icon_bg, "setColorFilter", greyCode);
                views.setInt(R.id.location_icon, "setColorFilter", greyCode);

                // 2️⃣ Icon/square visibility
                if (locationEnabled) {
                    views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                }

                // 3️⃣ Location icon only
                if (locationEnabled) {
                    views.setImageViewResource(R.id.location_icon, R.drawable.location_on);
                } else {
                    views.setImageViewResource(R.id.location_icon, R.drawable.location_off);
                }

                // Tap opens the configure activity (reconfigure, square size passed).
                Intent cfg = WidgetUtils.createIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
                cfg.putExtra("reconfigure", true);
                IconSquare.putExtras(cfg, threeTilesSq);
                // Single tap action: system location settings.
                cfg.putExtra("single_tap_action",
                        new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                // action_label names the single-tap action for the configure activity; the hint
                // layout's tap intent carries no label.
                cfg.putExtra("action_label", "Location Settings");
                cfg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                views.setOnClickPendingIntent(
                        R.id.square_box, com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(context, appWidgetId, cfg, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                );

                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    /**
     * The theme service and the receiver are set up first so a restarted process gets its listener
     * back, then super runs and every id is redrawn with null options.
     */
    @Override
    public final void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, LocationWidget.class, ThemeCheckerService.class);
        registerLocationReceiver(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgetViews(context, appWidgetManager, appWidgetIds, null);
    }

    /**
     * A resize is scheduled through the configure activity, then only this id is redrawn with the
     * new options so the square follows the new size.
     */
    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager,
                appWidgetId, newOptions);
        updateWidgetViews(context,
                appWidgetManager,
                new int[]{appWidgetId},
                newOptions);
    }

    /**
     * The base class runs first, then per-widget cleanup for every deleted id.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Called when the first instance is placed; registration is guarded, so the later call from
     * onUpdate is harmless.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerLocationReceiver(context);
    }

    /**
     * Runs when the last instance is removed. Both fields are cleared even if unregisterReceiver
     * throws, so the next onEnabled can register again.
     */
    @Override
    public final void onDisabled(Context context) {
        if (receiverRegistered && locationReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(locationReceiver);
            } catch (Exception e) {
                WidgetHelper.logException(e, new StringBuilder("unregisterReceiver failed: "), "LocationWidget", e);
            }
            locationReceiver = null;
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }
}
