/*
 * Keeps a small square home-screen widget in step with whether the GPS provider is on. A static
 * receiver, guarded by a separate registered flag, is registered from onEnabled and onUpdate and
 * torn down in onDisabled. The flag is set only after registration succeeds. updateWidgets reads
 * the GPS state once, then builds RemoteViews for each id: an unlicensed layout, or a blurred,
 * tinted background with a tinted icon. Both layouts then get the GPS-dependent circle visibility,
 * icon resource and configure-activity tap. refreshWidgets either shows a hint for widgets with no
 * saved geometry or posts blur work to a per-widget background thread.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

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
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;

/**
 * Small square location widget.
 *
 * Background = RemoteViews bitmap:
 *   WallpaperBlurHelper.loadBlurBitmap
 *   → BlurConfig: darkLightColor overlay, setColorFilter tint
 *   → setImageViewBitmap(background_image, bitmap)
 *
 * Icon = drawable selected by GPS on/off; the circle behind it (icon_bg) is
 *   shown only while GPS is on.
 *
 * Tap → WidgetConfigureActivity(single_tap_action = LOCATION_SOURCE_SETTINGS).
 */
public class LocationWidgetR extends AppWidgetProvider {

    /**
     * Held so onDisabled can unregister it; it is null when no registration is in effect.
     */
    public static WidgetUpdateReceiver locationReceiver;
    /**
     * Set true only after registerReceiver returns without throwing, so a failed attempt is
     * retried on the next call.
     */
    public static boolean registered = false;

    /**
     * The registered flag, not the receiver field, decides whether to register. A new receiver is
     * built on every attempt that passes that check.
     */
    public static void registerLocationReceiver(Context context) {
        if (registered) return;
        Context app = context.getApplicationContext();
        locationReceiver = new WidgetUpdateReceiver(app, 7);
        try { final IntentFilter filter = new IntentFilter("android.location.PROVIDERS_CHANGED");
            filter.addAction("android.intent.action.PROVIDER_CHANGED"); if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { app.registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else { PermissionChecker.registerReceiverCompat(app, locationReceiver, filter, null, Context.RECEIVER_NOT_EXPORTED); }
            registered = true;
            Log.d("LocationWidgetR", "Location state receiver registered");
        } catch (Exception e) {
            // On failure the receiver is dropped and the flag stays false.
            WidgetHelper.logError(e, new StringBuilder("registerReceiver failed: "), "LocationWidgetR", e);
            locationReceiver = null;
        }
    }

    /**
     * Same flow as the oval widget. Negative saved positions or non-positive saved sizes get the
     * hint layout, and other ids get a blur thread named with the id.
     */
    public static void refreshWidgets(Context context) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        final int[] ids = WidgetUtils.getWidgetIds(mgr, context, LocationWidgetR.class);
        if (ids == null) return;
        for (int id : ids) {
            final int ww = WidgetConfigureActivity.getSavedX(id, context);
            final int hh = WidgetConfigureActivity.getSavedY(id, context);
            final float sw = WidgetConfigureActivity.getSavedWidth(id, context);
            final float sh = WidgetConfigureActivity.getSavedHeight(id, context);
            final Context app = context.getApplicationContext();
            if (ww < 0 || hh < 0 || sw <= 0 || sh <= 0) {
                final RemoteViews hint = new RemoteViews(app.getPackageName(), R.layout.location_widget_r);
                hint.setViewVisibility(R.id.icon_bg, View.GONE);
                hint.setViewVisibility(R.id.location_icon, View.GONE);
                hint.setViewVisibility(R.id.location_hint_text, View.VISIBLE);
                final Intent ci = WidgetUtils.createWidgetIntent(id, app, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putBoolAndIntent(ci, "reconfigure", true, "android.settings.LOCATION_SOURCE_SETTINGS", "single_tap_action"); ci.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                hint.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(app, id, ci, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(app), id, hint);
                continue;
            }
            final HandlerThread bg = new HandlerThread(StringFormatter.concat("LocationRHintBlur-", id));
            bg.start();
            new Handler(bg.getLooper()).post(new WidgetHintUpdater4(
                app, ww, hh, (int) sw, (int) sh, id, bg, 9
            ));
        }
    }

    /**
     * The GPS state is read once per call and applies to every id in the array.
     */
    public static void updateWidgets(Context context, AppWidgetManager manager, int[] appWidgetIds) {

        // ── GPS state via LocationManager ─────────────────────────────────
        boolean gpsEnabled = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            // Only the GPS provider counts, so location provided by the network alone shows the
            // off state.
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        final int uiMode = context.getResources().getConfiguration().uiMode;

        for (int appWidgetId : appWidgetIds) {

            final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final RemoteViews views;
            // The per-class preference defaults to false, so a missing key shows the unlicensed
            // layout with the license recovery tap.
            if (!prefs.getBoolean("LocationWidgetR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            } else {

            views = new RemoteViews(context.getPackageName(), R.layout.location_widget_r);

            // ── Background — RemoteViews bitmap ──
            final Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bitmap != null) {
                final BlurConfig config = BlurConfig.load(context);
                final int darkLightColor = config.getDarkLightColor();
                final Bitmap bmOut;
                // A zero color skips the overlay. Otherwise a mutable copy is painted with
                // SRC_ATOP, which colors only pixels that are already present.
                if (darkLightColor != 0) {
                    final Bitmap mutable = bitmap.copy(bitmap.getConfig(), true);
                    final Canvas canvas = new Canvas(mutable);
                    final Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    bmOut = mutable;
                } else {
                    bmOut = bitmap;
                }
                // The background view is made visible only when a blur bitmap exists.
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bmOut);
                final int tintColor = config.getTintColor();
                // A zero tint leaves the background without a color filter.
                if (tintColor != 0) views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }

            // ── Icon — hide the hint text and tint icon and circle bg ──────
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.location_icon, View.VISIBLE);
            // The helper receives the hint text id with GONE. Its returned color tints both the
            // circle and the icon, so the two always match.
            final int iconColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.location_hint_text, View.GONE);
            views.setInt(R.id.icon_bg, "setColorFilter", iconColor);
            views.setInt(R.id.location_icon, "setColorFilter", iconColor);

            } // end licensed

            // This runs for both layouts and overrides the VISIBLE set above, so the circle is
            // shown only while GPS is on.
            if (gpsEnabled) {
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.icon_bg, View.GONE);
            }

            // Icon source selection: GPS on = on, GPS off = off.
            if (gpsEnabled) {
                // The drawable tracks the same single GPS reading used for the circle.
                views.setImageViewResource(R.id.location_icon, R.drawable.location_on);
            } else {
                views.setImageViewResource(R.id.location_icon, R.drawable.location_off);
            }

            // ── Tap → GPS settings ─────────────────────────────────────────
            final Intent i = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            // The intent carries the reconfigure flag, the location-source settings action as the
            // single-tap action, and a label. NEW_TASK and CLEAR_TOP let the launcher start it and
            // reuse an existing instance.
            WidgetHelper.putBoolAndIntent(i, "reconfigure", true, Settings.ACTION_LOCATION_SOURCE_SETTINGS, "single_tap_action");
            i.putExtra("action_label", "Location Settings");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.test_patan,
                WidgetTapIntents.getActivity(context, appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            // Publishes the finished views for this one id.
            WidgetCaptureUpdates.update(manager, appWidgetId, views);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Schedules a resize for the id, then redraws it with the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Both the receiver and the flag are reset even when unregistering throws, so the next
        // onEnabled or onUpdate registers afresh. Cleanup runs before super.onDisabled.
        if (registered && locationReceiver != null) {
            try { context.getApplicationContext().unregisterReceiver(locationReceiver); }
            catch (Exception e) { WidgetHelper.logError(e, new StringBuilder("unregisterReceiver failed: "), "LocationWidgetR", e); }
            locationReceiver = null;
            registered = false;
        }
        super.onDisabled(context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registration is skipped inside when the flag is already set.
        registerLocationReceiver(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, LocationWidgetR.class, ThemeCheckerService.class);
        // The receiver is registered before super and the redraw, so GPS changes are already being
        // listened for when the widgets first draw.
        registerLocationReceiver(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
