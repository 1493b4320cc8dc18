/*
 * Keeps a small oval home-screen widget in step with whether location is switched on. One static
 * receiver listens for the two provider-change actions. It is registered on the application
 * context when no receiver is held, from onEnabled or onUpdate, and is unregistered in onDisabled.
 * onReceive also catches those actions and redraws every instance through updateWidgets.
 * updateWidgets reads the location state once, then builds RemoteViews for each widget: an
 * unlicensed layout, or the blurred background, tinted icon and sized circle. The icon resource,
 * sizing and configure-activity tap are applied to both layouts. refreshWidgets either shows a
 * hint for widgets with no saved geometry or hands blur work to a per-widget background thread.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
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

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;

/**
 * Small oval location widget.
 * Background = blurred wallpaper bitmap with the BlurConfig dark/light overlay and tint.
 * Icon = drawable selected by location on/off, drawn over a round bitmap that is
 *   white while location is on and faded while it is off.
 * Tap → WidgetConfigureActivity(single_tap_action = LOCATION_SOURCE_SETTINGS).
 */
public class LocationOvalR extends AppWidgetProvider {

    /**
     * Shared by all instances and the static methods. A null value is what lets
     * registerLocationReceiver, onEnabled and onUpdate create and register a new receiver.
     */
    public static WidgetUpdateReceiver3 locationReceiver;

    /**
     * The null check makes repeated calls from onEnabled and onUpdate do nothing once a receiver
     * is held, so the actions are registered at most once per held receiver. RECEIVER_NOT_EXPORTED
     * keeps other apps from sending these actions to it.
     */
    public static void registerLocationReceiver(Context context) {
        if (locationReceiver == null) {
            locationReceiver = new WidgetUpdateReceiver3(29);
            final IntentFilter filter = new IntentFilter("android.location.PROVIDERS_CHANGED");
            // On API 33 and above the export flag must be passed to registerReceiver directly.
            // Older levels go through PermissionChecker.registerReceiverCompat with the same filter and flag.
            filter.addAction("android.intent.action.PROVIDER_CHANGED"); if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { context.getApplicationContext().registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else { PermissionChecker.registerReceiverCompat(context.getApplicationContext(), locationReceiver, filter, null, Context.RECEIVER_NOT_EXPORTED); }
        }
    }

    /**
     * Runs separately from the normal redraw. It looks up every instance of this provider and does
     * nothing when the lookup yields null.
     */
    public static void refreshWidgets(Context context) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        final int[] ids = WidgetUtils.getWidgetIds(mgr, context, LocationOvalR.class);
        if (ids == null) return;
        for (int id : ids) {
            final int ww = WidgetConfigureActivity.getSavedX(id, context);
            final int hh = WidgetConfigureActivity.getSavedY(id, context);
            final float sw = WidgetConfigureActivity.getSavedWidth(id, context);
            final float sh = WidgetConfigureActivity.getSavedHeight(id, context);
            final Context app = context.getApplicationContext();
            // Any negative saved position or non-positive saved size means the geometry needed for
            // the blur is not available. For example, a widget whose saved width is 0 gets the
            // hint text and a configure tap instead of a background.
            if (ww < 0 || hh < 0 || sw <= 0 || sh <= 0) {
                final RemoteViews hint = new RemoteViews(app.getPackageName(), R.layout.location_oval_r);
                hint.setViewVisibility(R.id.location_icon, View.GONE);
                hint.setViewVisibility(R.id.icon_bg, View.GONE);
                hint.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                final Intent ci = WidgetUtils.createWidgetIntent(id, app, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                // NEW_TASK is needed to start an activity from the launcher's pending intent.
                // CLEAR_TOP brings an existing configure activity to the front instead of stacking
                // another one.
                WidgetHelper.putBoolAndIntent(ci, "reconfigure", true, "android.settings.LOCATION_SOURCE_SETTINGS", "single_tap_action"); ci.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                hint.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(app, id, ci, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(app), id, hint);
                // Skips the background thread, since this widget has no geometry to blur with.
                continue;
            }
            // Each widget id gets its own thread, named with the id. The thread object is handed
            // to the runnable along with the saved geometry. The sizes are truncated by the int
            // cast, so a saved width of 150.7 becomes 150.
            final HandlerThread bg = new HandlerThread(StringFormatter.concat("LocationRHintBlur-", id));
            bg.start();
            new Handler(bg.getLooper()).post(new WidgetHintUpdater4(
                app, ww, hh, (int) sw, (int) sh, id, bg, 7
            ));
        }
    }

    /**
     * Location state is read once before the loop, so every id in one call shows the same on/off
     * state.
     */
    public static void updateWidgets(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        boolean gpsEnabled = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            try {
                // Either the GPS or the network provider being on counts as enabled. Any exception
                // leaves the value false, so the widgets draw the off state.
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                             lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ignored) {}
        }

        for (int appWidgetId : appWidgetIds) {

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final RemoteViews views;
            // The per-class preference defaults to false, so a missing key shows the unlicensed
            // layout, whose tap goes to the license recovery intent.
            if (!prefs.getBoolean("LocationOvalR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            } else {
            views = new RemoteViews(context.getPackageName(), R.layout.location_oval_r);

            // ── Background ──
            final Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // With no blur bitmap, the background view keeps whatever the layout defines.
            if (bitmap != null) {
                final BlurConfig config = BlurConfig.load(context);
                final int darkLightColor = config.getDarkLightColor();
                final Bitmap bmOut;
                // A zero color means no overlay. SRC_ATOP paints the color only over pixels the
                // bitmap already covers, so transparent areas stay transparent.
                if (darkLightColor != 0) {
                    // Drawing needs a mutable bitmap; the copy also leaves the loaded bitmap
                    // unchanged.
                    final Bitmap mutable = bitmap.copy(bitmap.getConfig(), true);
                    final Canvas canvas = new Canvas(mutable);
                    final Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    bmOut = mutable;
                } else {
                    bmOut = bitmap;
                }
                views.setImageViewBitmap(R.id.background_image, bmOut);
                final int tintColor = config.getTintColor();
                // A zero tint applies no color filter, so the view keeps its current filter.
                if (tintColor != 0) views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }

            // ── Icon visibility ───────────────────────────────────────────────
            views.setViewVisibility(R.id.location_icon, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

            // Loaded again because the earlier instance exists only inside the bitmap branch.
            final BlurConfig config = BlurConfig.load(context);
            final int iconTint = config.getIconTintColor();
            views.setInt(R.id.icon_bg,        "setColorFilter", iconTint);
            // While location is on and the icon tint is strong, darken the icon tint
            // (RGB scaled by 0.4) so it stands out on the white circle.
            final int iconTintOn = config.iconTintAlpha;
            // All three conditions must hold. For example, with location on, a tint of 0xFF3366CC
            // and an alpha setting of 80, red 51 becomes round(20.4) = 20 and green 102 becomes
            // round(40.8) = 41. Blue 204 and the 0.4 factor are passed to the helper. With
            // location off, a zero tint, or an alpha setting of 60 or less, the tint is used
            // unchanged.
            final int iconColorForWidget = (gpsEnabled && iconTint != 0 && iconTintOn > 60)
                ? WidgetUtils.argbWithScaledBlue(Color.blue(iconTint), 0.4f, Color.alpha(iconTint), Math.round(Color.red(iconTint) * 0.4f), Math.round(Color.green(iconTint) * 0.4f))
                : iconTint;
            views.setInt(R.id.location_icon,  "setColorFilter", iconColorForWidget);
            // The text view always gets the unscaled tint.
            views.setInt(R.id.location_text, "setColorFilter", iconTint);
            } // end licensed

            // Icon source selection by location state.
            views.setImageViewResource(R.id.location_icon,
                gpsEnabled ? R.drawable.location_oval_on1_r : R.drawable.location_oval_r);

            // ── Size ──────────────────────────────────────────────────────────
            final Bundle options = manager.getAppWidgetOptions(appWidgetId);
            // Sizing only happens when the host supplies an options bundle; otherwise the layout's
            // own dimensions stay.
            if (options != null) {
                final int sysH    = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
                // The height is capped at the preference, which defaults to 72 dp. Example: a
                // system max of 110 with the default cap gives 72, and so does a missing max
                // height.
                final int capH    = prefs.getInt("pref_oval_max_height", 72);
                android.util.Log.d("Check value", String.valueOf(capH));
                final int actualH = Math.min(sysH, capH);
                final RemoteViews v = views;
                final float h = actualH;
                // The tap target and the icon both take the capped height in dp, for example 72 dp
                // with the default preference.
                v.setViewLayoutHeight(R.id.test_patan, (float) actualH, TypedValue.COMPLEX_UNIT_DIP);
                v.setViewLayoutHeight(R.id.location_icon, (float) actualH, TypedValue.COMPLEX_UNIT_DIP);
                // The helper is given h with the factors 2.2 and 0.02 and the icon view. Its
                // return value is used as the icon's start margin.
                final float iconPad = WidgetHelper.applyLayoutWidth(h, 2.2f, v, R.id.location_icon, TypedValue.COMPLEX_UNIT_DIP, h, 0.02f);
                v.setViewLayoutMargin(R.id.location_icon, RemoteViews.MARGIN_START, iconPad, TypedValue.COMPLEX_UNIT_DIP);
                v.setViewLayoutHeight(R.id.location_text, (float) actualH, TypedValue.COMPLEX_UNIT_DIP);
                // The helper is given h with the factors 2.25 and 0.71 and the text view. Its
                // return value sets both sides of icon_bg on the next two lines.
                final float iconBgSize = WidgetHelper.applyLayoutWidth(h, 2.25f, v, R.id.location_text, TypedValue.COMPLEX_UNIT_DIP, h, 0.71f);
                v.setViewLayoutHeight(R.id.icon_bg, iconBgSize, TypedValue.COMPLEX_UNIT_DIP);
                v.setViewLayoutWidth(R.id.icon_bg, iconBgSize, TypedValue.COMPLEX_UNIT_DIP);   // square: width == height
                // For example, h = 72 dp puts the circle 0.155 × 72 = 11.16 dp from the start
                // edge.
                v.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, 0.155f * h, TypedValue.COMPLEX_UNIT_DIP);
                // Circle behind the icon: white while location is on, faded while off.
                final int circleDpx = WidgetHelper.scaleAndRound(h, 0.6f, context.getResources().getDisplayMetrics().density);
                // The helper is given h, 0.6 and the display density, and the result is used as
                // the circle bitmap's side in pixels.
                final float circleF = (float) circleDpx;
                // The circle is opaque white while location is on and uses the white25 color
                // resource while it is off.
                final int iconFillColor = gpsEnabled ? 0xFFFFFFFF : context.getColor(R.color.white25);
                // Bitmap.createBitmap rejects a zero or negative size, so no bitmap is made then.
                // icon_bg then keeps its layout image.
                final Bitmap iconBg = circleDpx <= 0 ? null : Bitmap.createBitmap(circleDpx, circleDpx, Bitmap.Config.ARGB_8888);
                if (iconBg != null) {
                    final Canvas cv = new Canvas(iconBg);
                    final Paint sp = WidgetHelper.createColorPaint(1, iconFillColor);
                    // Half the side makes the rounded rect a full circle; for example, a 130 px
                    // side gives a radius of 65. The min of two equal values is just circleF/2,
                    // and the max with 0 keeps the radius from going negative.
                    final float r = Math.max(0f, Math.min(circleF / 2f, circleF / 2f));
                    cv.drawRoundRect(new RectF(0f, 0f, circleF, circleF), r, r, sp);
                }
                if (iconBg != null) views.setImageViewBitmap(R.id.icon_bg, iconBg);
            }

            // ── Tap → location settings via WidgetConfigureActivity ───────────
            final Intent i = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            // The extras mark the launch as a reconfigure and carry the location-source settings
            // action as the single-tap action.
            WidgetHelper.putBoolAndIntent(i, "reconfigure", true, Settings.ACTION_LOCATION_SOURCE_SETTINGS, "single_tap_action");
            // A label string for the action, added to the same intent.
            i.putExtra("action_label", "Location Settings");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_MUTABLE lets extras be filled in when the intent is sent. FLAG_UPDATE_CURRENT
            // replaces the extras of any matching pending intent already held.
            views.setOnClickPendingIntent(R.id.test_patan,
                WidgetTapIntents.getActivity(context, appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            // Publishes the finished views for this one id.
            WidgetCaptureUpdates.update(manager, appWidgetId, views);
        }
    }

    /**
     * Schedules a resize for the id, then redraws it at once so the new size cap and options take
     * effect without waiting for an update broadcast.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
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
        super.onDisabled(context);
        // The field is cleared only after a successful unregister. If the receiver was not
        // registered, the IllegalArgumentException is logged instead.
        if (locationReceiver != null) {
            try { context.getApplicationContext().unregisterReceiver(locationReceiver);
                  locationReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("LocationOvalR", "Location receiver was not registered"); }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registers only when no receiver is held; registerLocationReceiver checks this again.
        if (locationReceiver == null) registerLocationReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Provider changes and update broadcasts both redraw every instance of this provider, not
        // only the ids carried by the intent. For the update action, super has already passed the
        // broadcast to onUpdate before this runs.
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())
                || "android.intent.action.PROVIDER_CHANGED".equals(intent.getAction())
                || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            final AppWidgetManager am = AppWidgetManager.getInstance(context);
            updateWidgets(context, am, am.getAppWidgetIds(
                new ComponentName(context, LocationOvalR.class)));
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service if needed, makes sure the receiver exists, then draws the given
        // ids.
        ServiceHelper.startServiceIfNotStarted(context, LocationOvalR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (locationReceiver == null) registerLocationReceiver(context);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
