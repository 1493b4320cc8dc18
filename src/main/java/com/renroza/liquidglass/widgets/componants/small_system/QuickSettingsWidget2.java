/*
 * Draws a four-tile home screen widget for airplane mode, Do Not Disturb, location and torch, and
 * keeps those tiles current. updateWidgetViews reads each state once and then, for every widget
 * id, builds either a license-recovery layout or the full tile layout. The full layout gets a
 * blurred wallpaper, tints, icons, tap targets and square sizing, and each layout goes to
 * WidgetCaptureUpdates. Static receivers, a settings observer on a background handler thread and a
 * torch checker are shared by all instances in the process; flags and null checks let registration
 * run on every update, and onDisabled removes them. Taps on the DND and torch tiles come back as
 * broadcasts to onReceive, which changes the state and calls pushUpdate to redraw every instance.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

import android.app.NotificationManager;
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
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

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
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetUpdateReceiver;
import unnamed.WidgetHelper;
import unnamed.SettingsObserver;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;

public class QuickSettingsWidget2 extends AppWidgetProvider {

    private static final String TAG = "QuickSettingsWidget2";

    /**
     * Process-wide listeners shared by every instance. Each reference and its flag are set
     * together when registration succeeds and cleared together in onDisabled, so registerReceivers
     * can run repeatedly without registering twice.
     */
    public static WidgetUpdateReceiver airplaneModeReceiver;
    public static boolean airplaneReceiverRegistered = false;
    public static WidgetUpdateReceiver locationReceiver;
    public static boolean locationReceiverRegistered = false;
    /**
     * Non-null only while registered with the content resolver; registerDndObserver treats null as
     * "register now".
     */
    public static SettingsObserver dndObserver;
    /**
     * Read by updateWidgetViews for the torch state. It is created lazily in registerReceivers and
     * onReceive, so a null checker reads as torch off.
     */
    public static TorchChecker torchChecker;
    /**
     * Created once with its own HandlerThread and kept for the life of the process, even after
     * onDisabled or a failed registration, so later observers reuse the same thread.
     */
    public static Handler handler;

    /**
     * Private broadcast actions set on the DND and torch tile intents; onReceive matches on them
     * to know which tile was tapped.
     */
    private static final String ACTION_TOGGLE_DND    = "com.renroza.glass.widgets.QS2_TOGGLE_DND";
    private static final String ACTION_TOGGLE_TORCH  = "com.renroza.glass.widgets.QS2_TOGGLE_TORCH";

    /** Darkens the icon tint of an active tile when the configured tint alpha is high enough. */
    public static int dimTint(int color, int iconTintAlpha) {
        // Zero means no tint is configured, and the threshold is an alpha of 60: at 60 or below
        // the colour is returned unchanged.
        if (color == 0 || iconTintAlpha <= 60) return color;
        // Each channel scales to 40 percent while alpha is kept; for example red 200 and green 150
        // become 80 and 60.
        float multiplier = 0.4f;
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * multiplier);
        int g = Math.round(Color.green(color) * multiplier);
        // The scaled red and green, the kept alpha, and the raw blue with the multiplier are
        // handed to WidgetUtils.dimColor, whose value is returned.
        return WidgetUtils.dimColor(Color.blue(color), multiplier, a, r, g);
    }

    /**
     * Redraws every placed instance of this widget with that instance's own options, so sizing
     * matches its bounds. Called after a tile toggle so the change shows without waiting for the
     * system's update cycle.
     */
    public static void pushUpdate(Context context) {
        try {
            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, QuickSettingsWidget2.class);
            int[] ids = awm.getAppWidgetIds(cn);
            // A null or empty id list means no instance is on the home screen, so there is nothing
            // to draw.
            if (ids != null && ids.length > 0) {
                new QuickSettingsWidget2();
                for (int id : ids) {
                    // Each id is drawn in its own call with its own options bundle, because
                    // updateWidgetViews applies one bundle to every id it is given.
                    int[] one = new int[] { id };
                    Bundle opts = awm.getAppWidgetOptions(id);
                    updateWidgetViews(context, awm, one, opts);
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so a redraw error never propagates out of a
            // toggle broadcast.
            WidgetHelper.logError(e, new StringBuilder("pushUpdate failed: "), TAG, e);
        }
    }

    /**
     * Registers the airplane and location receivers, the DND observer and the torch checker, each
     * only if not already present. onEnabled and onUpdate both call it, so listeners lost when the
     * process restarts come back on the next update.
     */
    public static void registerReceivers(Context context) {
        if (!airplaneReceiverRegistered) {
            // The context given to receiver callbacks does not allow registering receivers, so the
            // application context is used; this also keeps the registration alive beyond this
            // call.
            Context appCtx = context.getApplicationContext();
            airplaneModeReceiver = new WidgetUpdateReceiver(appCtx, 11);
            try {
                IntentFilter f = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                appCtx.registerReceiver(airplaneModeReceiver, f);
                airplaneReceiverRegistered = true;
                Log.d(TAG, "Airplane mode receiver registered");
            } catch (Exception e) {
                WidgetHelper.logError(e, new StringBuilder("registerReceiver (airplane) failed: "), TAG, e);
                // On failure the receiver is dropped and the flag stays false, so the next call
                // tries again.
                airplaneModeReceiver = null;
            }
        }

        if (!locationReceiverRegistered) {
            Context appCtx = context.getApplicationContext();
            locationReceiver = new WidgetUpdateReceiver(appCtx, 12);
            try {
                IntentFilter f = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
                // Both provider-change broadcasts are matched, so location toggles reach the
                // receiver whichever one the system sends.
                f.addAction(Intent.ACTION_PROVIDER_CHANGED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Not exported, so other apps cannot send to it, while system broadcasts such
                    // as these still arrive; releases before API 33 go through
                    // PermissionChecker.registerReceiverCompat with the same flag.
                    appCtx.registerReceiver(locationReceiver, f, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    PermissionChecker.registerReceiverCompat(appCtx, locationReceiver, f, null, Context.RECEIVER_NOT_EXPORTED);
                }
                locationReceiverRegistered = true;
                Log.d(TAG, "Location state receiver registered");
            } catch (Exception e) {
                WidgetHelper.logError(e, new StringBuilder("registerReceiver (location) failed: "), TAG, e);
                locationReceiver = null;
            }
        }

        registerDndObserver(context);

        // Created here so updateWidgetViews can report the torch state; onReceive also creates it
        // if a torch tap arrives first.
        if (torchChecker == null) {
            torchChecker = new TorchChecker(context.getApplicationContext());
        }
    }

    /**
     * Returns early when an observer already exists, so onReceive can call it after every DND
     * toggle without registering a second one.
     */
    public static void registerDndObserver(Context context) {
        if (dndObserver != null) return;
        Context appCtx = context.getApplicationContext();
        // The handler thread is started only once and then reused; each new observer is
        // constructed with this handler.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("QuickSettingsWidget2");
            thread.start();
            Looper looper = thread.getLooper();
            handler = new Handler(looper);
        }
        dndObserver = new SettingsObserver(handler, appCtx, 6, false);
        try {
            // Passing true watches every key under Settings.Global, not just one URI, so any
            // global setting change, including the DND state, reaches the observer.
            appCtx.getContentResolver().registerContentObserver(
                    Settings.Global.CONTENT_URI, true, dndObserver);
            Log.d(TAG, "DND observer registered");
        } catch (Exception e) {
            WidgetHelper.logError(e, new StringBuilder("registerContentObserver (dnd) failed: "), TAG, e);
            // Clearing the reference on failure lets the next call retry; the handler is kept
            // either way.
            dndObserver = null;
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Runs when the first instance is placed, registering the shared listeners before any
        // update arrives.
        super.onEnabled(context);
        registerReceivers(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts ThemeCheckerService if needed and re-registers listeners, since static fields
        // start empty after a process restart, then draws each id with its own options.
        ServiceHelper.startServiceIfNotStarted(context, QuickSettingsWidget2.class, ThemeCheckerService.class);
        registerReceivers(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            int[] widgetIds = new int[]{appWidgetId};
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, widgetIds, options);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance is removed. Each listener is unregistered and its reference
        // and flag cleared even if unregistering throws, so a later onEnabled registers everything
        // from scratch.
        if (airplaneReceiverRegistered && airplaneModeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(airplaneModeReceiver);
            } catch (Exception e) {
                WidgetHelper.logError(e, new StringBuilder("unregisterReceiver (airplane) failed: "), TAG, e);
            }
            airplaneModeReceiver = null;
            airplaneReceiverRegistered = false;
        }

        if (locationReceiverRegistered && locationReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(locationReceiver);
            } catch (Exception e) {
                WidgetHelper.logError(e, new StringBuilder("unregisterReceiver (location) failed: "), TAG, e);
            }
            locationReceiver = null;
            locationReceiverRegistered = false;
        }

        if (dndObserver != null) {
            try {
                context.getApplicationContext()
                        .getContentResolver()
                        .unregisterContentObserver(dndObserver);
            } catch (Exception e) {
                WidgetHelper.logError(e, new StringBuilder("unregisterContentObserver (dnd) failed: "), TAG, e);
            }
            dndObserver = null;
        }

        // The torch checker stops listening and is dropped; the next registerReceivers call or
        // torch tap creates a new one.
        if (torchChecker != null) {
            torchChecker.stopListeningForTorchChanges();
            torchChecker = null;
        }

        super.onDisabled(context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids is left to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // A resize is scheduled through WidgetConfigureActivity, and the widget is also redrawn at
        // once with the new options so the tile square fits the new bounds.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        int[] widgetIds = new int[]{appWidgetId};
        updateWidgetViews(context, appWidgetManager, widgetIds, newOptions);
    }

    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager,
                                   int[] appWidgetIds, Bundle newOptions) {
        // The four states are read once before the loop, so all ids in one call show the same
        // snapshot. A missing airplane_mode_on key defaults to 0, which reads as off.
        boolean airplaneOn = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;

        NotificationManager nm = (NotificationManager) context.getSystemService("notification");
        // Any filter other than INTERRUPTION_FILTER_ALL counts as DND on, so priority-only and
        // alarms-only modes light the tile too; a missing NotificationManager reads as off.
        boolean dndOn = nm != null && nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location reads as off.
        boolean locationOn = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean torchOn = torchChecker != null && torchChecker.isTorchOn();

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The license state is a boolean preference keyed by the class name. When it is
            // missing, the default false selects the unlicensed layout, whose tap target opens the
            // license recovery intent.
            boolean isUnlicensed = !prefs.getBoolean("QuickSettingsWidget2", false);
            RemoteViews views;

            if (isUnlicensed) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

                PendingIntent recoveryIntent = LicenseGate.recoveryIntent(context);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryIntent);

            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.quick_settings_widget2_r);

                // The blurred wallpaper stored for this widget id. When there is none,
                // background_image keeps its layout-defined visibility and gets no bitmap.
                Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurredBitmap != null) {
                    BlurConfig config = BlurConfig.load(context);
                    int colorOverlay = config.getDarkLightColor();
                    if (colorOverlay != 0) {
                        // The loaded bitmap is copied as mutable because a Canvas can only draw
                        // into a mutable bitmap.
                        Bitmap mutableBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                        Canvas canvas = new Canvas(mutableBitmap);
                        Paint paint = WidgetHelpers.createColorPaint(colorOverlay);
                        // SRC_ATOP paints the overlay colour only over pixels that are already
                        // there and keeps the bitmap's alpha, so transparent corners stay
                        // transparent.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(paint);
                        blurredBitmap = mutableBitmap;
                    }
                    views.setViewVisibility(R.id.background_image, View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                    int tintColor = config.getTintColor();
                    // A zero tint means none, so no colour filter is set.
                    if (tintColor != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }

                views.setViewVisibility(R.id.main2, View.VISIBLE);
                views.setViewVisibility(R.id.quick_settings2_hint_text, View.GONE);

                // Loaded again because the earlier config is scoped to the blur branch, and the
                // icons need it whether or not a wallpaper bitmap exists.
                BlurConfig config = BlurConfig.load(context);
                int rawIconColor = config.getIconTintColor();

                // Tile backgrounds always take the raw icon tint. Only the icon of an active tile
                // is darkened through dimTint, against the yellow background set below.
                views.setInt(R.id.icon_bg_airplane, "setColorFilter", rawIconColor);
                views.setInt(R.id.airplane_icon, "setColorFilter",
                        airplaneOn ? dimTint(rawIconColor, config.iconTintAlpha) : rawIconColor);

                views.setInt(R.id.icon_bg_dnd, "setColorFilter", rawIconColor);
                views.setInt(R.id.dnd_icon_view, "setColorFilter",
                        dndOn ? dimTint(rawIconColor, config.iconTintAlpha) : rawIconColor);

                views.setInt(R.id.icon_bg_location, "setColorFilter", rawIconColor);
                views.setInt(R.id.location_icon, "setColorFilter",
                        locationOn ? dimTint(rawIconColor, config.iconTintAlpha) : rawIconColor);

                views.setInt(R.id.icon_bg_torch, "setColorFilter", rawIconColor);
                views.setInt(R.id.torch_icon, "setColorFilter",
                        torchOn ? dimTint(rawIconColor, config.iconTintAlpha) : rawIconColor);

                // Active tiles switch to the yellow background and the "on" icon; inactive tiles
                // use the gradient background and the "off" icon.
                views.setImageViewResource(R.id.icon_bg_airplane,
                        airplaneOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);
                views.setImageViewResource(R.id.icon_bg_dnd,
                        dndOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);
                views.setImageViewResource(R.id.icon_bg_location,
                        locationOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);
                views.setImageViewResource(R.id.icon_bg_torch,
                        torchOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);

                views.setImageViewResource(R.id.airplane_icon,
                        airplaneOn ? R.drawable.ic_airplane_on2 : R.drawable.ic_airplane_off);
                views.setImageViewResource(R.id.dnd_icon_view,
                        dndOn ? R.drawable.dnd_on2 : R.drawable.dnd_off);
                views.setImageViewResource(R.id.location_icon,
                        locationOn ? R.drawable.location_on2 : R.drawable.location_off);
                views.setImageViewResource(R.id.torch_icon,
                        torchOn ? R.drawable.flashlight_on3 : R.drawable.flashlight_off);

                // Each widget gets its own block of request codes: base + 1..4, one per tile.
                int baseId = appWidgetId * 10;

                // Example: widget id 7 uses code 71 for airplane, 72 for location, 73 for DND and
                // 74 for torch. Distinct codes keep FLAG_UPDATE_CURRENT from replacing another
                // tile's or another widget's PendingIntent built from an equal Intent. NEW_TASK is
                // needed because these settings screens are started from outside an activity.
                Intent airplaneSettingsIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                airplaneSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent airplanePi = PendingIntent.getActivity(context, baseId + 1, airplaneSettingsIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // The airplane tile is the only one bound directly here.
                views.setOnClickPendingIntent(R.id.icon_bg_airplane, airplanePi);

                Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                locationSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent locationPi = PendingIntent.getActivity(context, baseId + 2, locationSettingsIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // The location tile's view and PendingIntent go to
                // WidgetHelper.bindClickAndCreateIntent with this class, and the returned Intent
                // becomes the DND broadcast. Each later call follows the same pattern: it hands
                // over the previous tile's view and PendingIntent and gets back the next Intent.
                Intent dndIntent = WidgetHelper.bindClickAndCreateIntent(views, R.id.icon_bg_location, locationPi,
                        context, QuickSettingsWidget2.class);
                dndIntent.setAction(ACTION_TOGGLE_DND);
                // A broadcast carrying ACTION_TOGGLE_DND, matched in onReceive.
                PendingIntent dndPi = PendingIntent.getBroadcast(context, baseId + 3, dndIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                Intent torchIntent = WidgetHelper.bindClickAndCreateIntent(views, R.id.icon_bg_dnd, dndPi,
                        context, QuickSettingsWidget2.class);
                torchIntent.setAction(ACTION_TOGGLE_TORCH);
                PendingIntent torchPi = PendingIntent.getBroadcast(context, baseId + 4, torchIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // The last step of the chain hands over the torch tile and returns an Intent for
                // WidgetConfigureActivity, which the root view opens.
                Intent reconfigIntent = WidgetHelper.bindClickAndCreateIntent(views, R.id.icon_bg_torch, torchPi,
                        context, WidgetConfigureActivity.class);
                // Extras name the widget to edit, mark the launch as a reconfiguration, and carry
                // a system Settings intent and its label as the single-tap action.
                reconfigIntent.putExtra("appWidgetId", appWidgetId);
                reconfigIntent.putExtra("reconfigure", true);
                reconfigIntent.putExtra("single_tap_action", new Intent(Settings.ACTION_SETTINGS));
                reconfigIntent.putExtra("action_label", "Settings");
                reconfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Built through WidgetTapIntents with the widget id rather than the baseId block,
                // and created mutable.
                PendingIntent configPi = WidgetTapIntents.getActivity(
                        context, appWidgetId, reconfigIntent,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.quick_settings2_root, configPi);

                // Sizing runs only when an options bundle is present; otherwise the layout keeps
                // its own size.
                if (newOptions != null) {
                    // Both thresholds come from preferences, defaulting to 145 and 200 dp.
                    int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
                    int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
                    int minWidth = WidgetSize.width(newOptions);
                    int minHeight = WidgetSize.height(newOptions);
                    // Example: 250 wide and 110 tall is under 145, so the side is min(250, 200) =
                    // 200; 180 by 180 is not under it, so the side is min(180, 180) = 180. Width
                    // and height both get this value, which keeps the root square.
                    float finalSize = (float) (minHeight < heightThreshold
                            ? Math.min(minWidth, maxWidthForScaling)
                            : Math.min(minWidth, minHeight));
                    // Dp, matching the dp values in the options bundle.
                    views.setViewLayoutHeight(R.id.quick_settings2_root, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutWidth(R.id.quick_settings2_root, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                }
            }

            // Both layouts, licensed or not, are applied for this id through WidgetCaptureUpdates.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so standard widget broadcasts still reach onUpdate, onDeleted and the
        // other callbacks; the tile actions are handled after it.
        super.onReceive(context, intent);

        String action = intent.getAction();

        if (ACTION_TOGGLE_DND.equals(action)) {
            NotificationManager nm = (NotificationManager) context.getSystemService("notification");
            if (nm != null) {
                // Changing the filter needs notification policy access. Without it the user is
                // told and sent to the access screen, and NEW_TASK is needed to start an activity
                // from a receiver.
                if (!nm.isNotificationPolicyAccessGranted()) {
                    Toast.makeText(context, "Please allow DND access to toggle DND.", Toast.LENGTH_LONG).show();
                    Intent dndSettings = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    dndSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dndSettings);
                } else {
                    int current = nm.getCurrentInterruptionFilter();
                    // Toggles between all and none: from ALL the target is total silence, and from
                    // any other filter, including priority-only, a tap turns DND fully off.
                    int target = current == NotificationManager.INTERRUPTION_FILTER_ALL
                            ? NotificationManager.INTERRUPTION_FILTER_NONE
                            : NotificationManager.INTERRUPTION_FILTER_ALL;
                    nm.setInterruptionFilter(target);
                    // The observer is registered again if it is missing, as after a process
                    // restart, and pushUpdate redraws at once rather than waiting for the
                    // observer.
                    registerDndObserver(context);
                    pushUpdate(context.getApplicationContext());
                }
            }

        } else if (ACTION_TOGGLE_TORCH.equals(action)) {
            // A torch tap may arrive in a fresh process where registerReceivers has not yet run,
            // so the checker is created here if needed.
            if (torchChecker == null) {
                torchChecker = new TorchChecker(context.getApplicationContext());
            }
            torchChecker.toggleTorch();
            pushUpdate(context.getApplicationContext());
        }
    }
}
