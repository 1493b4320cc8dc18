/*
 * Renders a home-screen widget with four quick-setting tiles (airplane mode, do not disturb,
 * location, torch) over a blurred wallpaper background, and keeps them in step with system state.
 * Static fields hold an airplane-mode receiver, a location-provider receiver, a Settings content
 * observer for DND and a TorchChecker. registerReceivers sets these up from onEnabled and
 * onUpdate, and onDisabled tears them down. Airplane and location tiles open system settings
 * screens, while DND and torch taps come back to onReceive as broadcasts that toggle the state and
 * then call pushUpdate to redraw every instance.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.TorchChecker;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.SettingsObserver;
import unnamed.WidgetUpdateReceiver;
import unnamed.WidgetUtils;

/**
 * Holds no instance state: the system creates a fresh provider object for each broadcast, so
 * anything that must outlive one callback lives in static fields.
 */
public class QuickSettingsWidget2R extends AppWidgetProvider {

    private static final String TAG = "QuickSettingsWidget2R";
    /**
     * Sent by the DND and torch tiles as explicit broadcasts to this provider; onReceive compares
     * the action string exactly to choose which toggle to run.
     */
    private static final String ACTION_TOGGLE_DND   = "com.renroza.glass.widgets.QS2_TOGGLE_DND";
    private static final String ACTION_TOGGLE_TORCH = "com.renroza.glass.widgets.QS2_TOGGLE_TORCH";

    // Scales the RGB channels of a non-transparent tint to 40% when the tint alpha is above 60.
    public static int darkenTint(int color, int tintAlpha) {
        // A zero color, or a tint alpha of 60 or below, returns the color unchanged. Example: red
        // 128 and green 64 with tint alpha 100 become red 51 (128*0.4=51.2) and green 26 (25.6
        // rounded); the color's own alpha is kept, and blue goes to WidgetUtils.argbWithScaledBlue
        // with the same 0.4 factor.
        if (color != 0 && tintAlpha > 60) {
            int alpha = Color.alpha(color);
            int red = Math.round(Color.red(color) * 0.4F);
            int green = Math.round(Color.green(color) * 0.4F);
            color = WidgetUtils.argbWithScaledBlue(Color.blue(color), 0.4F, alpha, red, green);
        }
        return color;
    }

    /**
     * Non-null means the observer is registered; registerDndObserver and onDisabled use this field
     * as the only registration flag.
     */
    public static SettingsObserver dndObserver = null;
    /**
     * Idempotent: returns at once while an observer exists. The work thread is started lazily and
     * shared. It watches all of Settings.System including descendants, and all of Settings.Global
     * including descendants, where the do-not-disturb mode is stored. On failure the field is
     * reset to null so a later call retries.
     */
    public static void registerDndObserver(Context context) {
        if (dndObserver != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // The handler thread is created at most once per process and reused by later
        // registrations, for example after onDisabled has cleared the observer.
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("QuickSettingsWidget2R");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        dndObserver = new SettingsObserver(workHandler, appContext, 7, false);
        try {
            appContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, dndObserver);
            appContext.getContentResolver().registerContentObserver(Settings.Global.CONTENT_URI, true, dndObserver);
            Log.d(TAG, "DND observer registered");
        } catch (Exception e) {
            WidgetUtils.logErrorWithMessage(e, new StringBuilder("registerContentObserver (dnd) failed: "), TAG, e);
            dndObserver = null;
        }
    }

    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The four states are read once before the loop, so every id in one call shows the same
        // snapshot.
        boolean isAirplaneOn = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any interruption filter other than 1 counts as DND on; a missing NotificationManager
        // counts as off.
        boolean isDndOn = (notificationManager != null) && (notificationManager.getCurrentInterruptionFilter() != 1);

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so location shows as on only when GPS is enabled.
        boolean isLocationOn = (locationManager != null) && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));

        // Read once into a local so the null check and isTorchOn use the same reference; a null
        // checker, never created or already cleared by onDisabled, shows the torch as off.
        TorchChecker checker = torchChecker;
        boolean isTorchOn = (checker != null) && (checker.isTorchOn());

        for (int appWidgetId : appWidgetIds) {
            String widgetName = QuickSettingsWidget2R.class.getSimpleName();
            RemoteViews views;
            // A boolean stored under the provider's simple class name in the default preferences
            // picks the layout: true builds the full tile view, false or absent builds the
            // fallback layout in the else branch.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(widgetName, false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.quick_settings_widget2_r);

                Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                // With no blurred bitmap the background view is left as the layout defines it.
                if (blurredBitmap != null) {
                    BlurConfig blurConfig = BlurConfig.load(context);
                    int darkLightTint = blurConfig.getDarkLightColor();
                    if (darkLightTint != 0) {
                        // A Canvas needs a mutable bitmap, so the overlay is painted onto a copy
                        // instead of the loaded one. SRC_ATOP keeps the bitmap's own alpha, so
                        // transparent areas stay transparent and only visible pixels take the
                        // tint.
                        blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                        Canvas canvas = new Canvas(blurredBitmap);
                        Paint tintPaint = WidgetHelpers.createColorPaint(darkLightTint);
                        tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(tintPaint);
                    }
                    views.setViewVisibility(R.id.background_image, android.view.View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                    int tintColor = blurConfig.getTintColor();
                    if (tintColor != 0) {
                        // Applied as a color filter on the view, on top of the overlay already
                        // drawn into the bitmap.
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }
                views.setViewVisibility(R.id.main2, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.quick_settings2_hint_text, android.view.View.GONE);

                BlurConfig blurConfig2 = BlurConfig.load(context);
                // Each tile pairs a background view and an icon view, both filtered with the base
                // icon tint; an active tile's icon instead gets darkenTint, so with a tint alpha
                // above 60 it draws at 40% brightness.
                int baseIconTint = blurConfig2.getIconTintColor();
                views.setInt(R.id.icon_bg_airplane, "setColorFilter", baseIconTint);
                views.setInt(R.id.airplane_icon, "setColorFilter",
                        isAirplaneOn ? darkenTint(baseIconTint, blurConfig2.iconTintAlpha) : baseIconTint);
                views.setInt(R.id.icon_bg_dnd, "setColorFilter", baseIconTint);
                views.setInt(R.id.dnd_icon_view, "setColorFilter",
                        isDndOn ? darkenTint(baseIconTint, blurConfig2.iconTintAlpha) : baseIconTint);
                views.setInt(R.id.icon_bg_location, "setColorFilter", baseIconTint);
                views.setInt(R.id.location_icon, "setColorFilter",
                        isLocationOn ? darkenTint(baseIconTint, blurConfig2.iconTintAlpha) : baseIconTint);
                views.setInt(R.id.icon_bg_torch, "setColorFilter", baseIconTint);
                views.setInt(R.id.torch_icon, "setColorFilter",
                        isTorchOn ? darkenTint(baseIconTint, blurConfig2.iconTintAlpha) : baseIconTint);

                // Active tiles switch both the background to yellow_bg and the icon to its
                // on-state drawable.
                views.setImageViewResource(R.id.icon_bg_airplane, isAirplaneOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);
                views.setImageViewResource(R.id.icon_bg_dnd, isDndOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);
                views.setImageViewResource(R.id.icon_bg_location, isLocationOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);
                views.setImageViewResource(R.id.icon_bg_torch, isTorchOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);

                views.setImageViewResource(R.id.airplane_icon, isAirplaneOn ? R.drawable.ic_airplane_on2 : R.drawable.ic_airplane_off);
                views.setImageViewResource(R.id.dnd_icon_view, isDndOn ? R.drawable.dnd_on2 : R.drawable.dnd_off);
                views.setImageViewResource(R.id.location_icon, isLocationOn ? R.drawable.location_on2 : R.drawable.location_off);
                views.setImageViewResource(R.id.torch_icon, isTorchOn ? R.drawable.flashlight_on3 : R.drawable.flashlight_off);

                Intent airplaneIntent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
                airplaneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request codes are appWidgetId*10 plus a slot from 1 to 4. The DND and torch
                // intents carry no widget id, so without the id-based code every instance would
                // share one PendingIntent and FLAG_UPDATE_CURRENT would fold them together. For id
                // 7 the codes are 71 to 74.
                views.setOnClickPendingIntent(R.id.icon_bg_airplane,
                        PendingIntent.getActivity(context, appWidgetId * 10 + 1, airplaneIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                Intent locationIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.icon_bg_location,
                        PendingIntent.getActivity(context, appWidgetId * 10 + 2, locationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                // Explicit broadcast to this provider, handled in onReceive; unlike the airplane
                // and location tiles, which only open settings, DND and torch toggle in place.
                Intent dndIntent = new Intent(ACTION_TOGGLE_DND).setClass(context, QuickSettingsWidget2R.class);
                views.setOnClickPendingIntent(R.id.icon_bg_dnd,
                        PendingIntent.getBroadcast(context, appWidgetId * 10 + 3, dndIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                Intent torchIntent = new Intent(ACTION_TOGGLE_TORCH).setClass(context, QuickSettingsWidget2R.class);
                views.setOnClickPendingIntent(R.id.icon_bg_torch,
                        PendingIntent.getBroadcast(context, appWidgetId * 10 + 4, torchIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                // Tapping elsewhere on the widget opens the configure activity in reconfigure
                // mode, carrying a plain Settings intent and its label as extras; this
                // PendingIntent is FLAG_MUTABLE and is built through WidgetTapIntents instead of
                // PendingIntent directly.
                Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                configIntent.putExtra("reconfigure", true);
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                configIntent.putExtra("single_tap_action", settingsIntent);

                configIntent.putExtra("action_label", "Settings");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.quick_settings2_root, 
                    WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

                // A positive height from ResponsiveHeights is applied in dp; zero or negative
                // falls back to -1 px, which layout parameters read as MATCH_PARENT.
                int widgetDp = ResponsiveHeights.heightDp(context, appWidgetId, QuickSettingsWidget2R.class.getName());
                if (widgetDp > 0) {
                    views.setViewLayoutHeight(R.id.quick_settings2_root, (float) widgetDp, TypedValue.COMPLEX_UNIT_DIP);
                } else {
                    views.setViewLayoutHeight(R.id.quick_settings2_root, -1.0f, TypedValue.COMPLEX_UNIT_PX);
                }
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                // Fallback layout: the whole area is one tap target for
                // LicenseGate.recoveryIntent, and none of the tile states are drawn.
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            }
            // Each id is pushed with the views built for it alone.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules the resize work with the application context, then redraws only this id so its
        // height follows the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup here is per id; the shared static receivers stay registered until onDisabled, as
        // other instances may still be placed.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance is removed. Each receiver's field and flag are cleared even
        // when unregistering throws, so a later onEnabled or onUpdate registers fresh objects.
        if (airplaneReceiverRegistered && airplaneReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(airplaneReceiver);
            } catch (Exception e) {
                WidgetUtils.logErrorWithMessage(e, new StringBuilder("unregisterReceiver (airplane) failed: "), TAG, e);
            }
            airplaneReceiver = null;
            airplaneReceiverRegistered = false;
        }

        if (locationReceiverRegistered && locationReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(locationReceiver);
            } catch (Exception e) {
                WidgetUtils.logErrorWithMessage(e, new StringBuilder("unregisterReceiver (location) failed: "), TAG, e);
            }
            locationReceiver = null;
            locationReceiverRegistered = false;
        }

        if (dndObserver != null) {
            try {
                context.getApplicationContext().getContentResolver().unregisterContentObserver(dndObserver);
            } catch (Exception e) {
                WidgetUtils.logErrorWithMessage(e, new StringBuilder("unregisterContentObserver (dnd) failed: "), TAG, e);
            }
            dndObserver = null;
        }

        // Stops the checker's torch listening and drops it; the next torch toggle or
        // registerReceivers call creates a new one.
        TorchChecker checker = torchChecker;
        if (checker != null) {
            checker.stopListeningForTorchChanges();
            torchChecker = null;
        }

        super.onDisabled(context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Sets up the shared receivers for the first instance; onUpdate calls registerReceivers
        // too, and its guards keep the second call from registering twice.
        registerReceivers(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // rest; the custom toggle actions pass through it and are handled below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (ACTION_TOGGLE_DND.equals(action)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            // Without notification-policy access the interruption filter cannot be set, so the
            // user is sent to the access screen and the DND state is left unchanged.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Toast.makeText(context, "Please allow DND access to toggle DND.", Toast.LENGTH_LONG).show();
                Intent accessIntent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                accessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(accessIntent);
                return;
            }
            int currentFilter = notificationManager.getCurrentInterruptionFilter();
            // Toggles between filters 1 and 3: from 1 it moves to 3, and from any other value it
            // returns to 1.
            notificationManager.setInterruptionFilter(currentFilter == 1 ? 3 : 1);
            // Makes sure the observer exists even if this broadcast reaches a process where
            // registerReceivers has not yet run, then redraws all instances at once.
            registerDndObserver(context);
            pushUpdate(context.getApplicationContext());
        } else if (ACTION_TOGGLE_TORCH.equals(action)) {
            // Created lazily for the same reason; the same static checker is what
            // updateWidgetViews reads afterwards in pushUpdate.
            if (torchChecker == null) {
                torchChecker = new TorchChecker(context.getApplicationContext());
            }
            torchChecker.toggleTorch();
            pushUpdate(context.getApplicationContext());
        }
    }
    
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each update pass makes sure the theme service is running and the shared receivers exist,
        // since static fields start empty in a new process.
        ServiceHelper.startServiceIfNotStarted(context, QuickSettingsWidget2R.class, ThemeCheckerService.class);
        registerReceivers(context);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each id is redrawn on its own through a one-element array.
        for (int appWidgetId : appWidgetIds) {
            int[] idArray = new int[]{appWidgetId};
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, idArray);
        }
    }


    /**
     * Static so they survive across the per-broadcast provider objects. A Registered flag is true
     * only after its registerReceiver call succeeded, and the matching receiver field is null
     * whenever registration failed or was undone.
     */
    public static WidgetUpdateReceiver airplaneReceiver = null;
    public static boolean airplaneReceiverRegistered = false;
    public static WidgetUpdateReceiver locationReceiver = null;
    public static boolean locationReceiverRegistered = false;
    /**
     * Looper for the DND observer's callbacks, created in registerDndObserver.
     */
    public static Handler workHandler;
    /**
     * Shared torch state source: read by updateWidgetViews, toggled in onReceive, stopped and
     * cleared in onDisabled.
     */
    public static TorchChecker torchChecker = null;

    /**
     * Redraws every placed instance of this provider; a null or empty id list does nothing, and
     * any exception is logged instead of thrown so a caller such as onReceive does not fail from
     * it.
     */
    public static void pushUpdate(Context context) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, QuickSettingsWidget2R.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName); 
            if (appWidgetIds != null && appWidgetIds.length != 0) {
                QuickSettingsWidget2R widget = new QuickSettingsWidget2R();
                int[] idArray = appWidgetIds;
                int length = idArray.length;
                for (int i = 0; i < length; i++) {
                    int appWidgetId = idArray[i];
                    int[] appWidgetIdArray = new int[]{appWidgetId};
                    android.os.Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidgetViews(context, appWidgetManager, appWidgetIdArray);
                }
            }
        } catch (Exception e) {
            WidgetUtils.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), TAG, e);
        }
    }

    /**
     * Each receiver is registered only while its flag is false, so repeated calls from onEnabled
     * and onUpdate add nothing, and a failed registration leaves the flag false so the next call
     * retries. The application context is used so the receivers outlive the broadcast that created
     * them.
     */
    public static void registerReceivers(Context context) {
        if (!airplaneReceiverRegistered) {
            Context appContext = context.getApplicationContext();
            airplaneReceiver = new WidgetUpdateReceiver(appContext, 13 /*AIRPLANE*/);
            try {
                IntentFilter filter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
                appContext.registerReceiver(airplaneReceiver, filter);
                airplaneReceiverRegistered = true;
                Log.d(TAG, "Airplane mode receiver registered");
            } catch (Exception e) {
                WidgetUtils.logErrorWithMessage(e, new StringBuilder("registerReceiver (airplane) failed: "), TAG, e);
                airplaneReceiver = null;
            }
        }
        if (!locationReceiverRegistered) {
            Context appContext = context.getApplicationContext();
            locationReceiver = new WidgetUpdateReceiver(appContext, 14 /*LOCATION*/);
            try {
                IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
                // Two actions are listed so either provider-change broadcast reaches the receiver.
                filter.addAction("android.intent.action.PROVIDER_CHANGED");
                // On API 33 and later the not-exported flag goes straight to registerReceiver;
                // older versions go through PermissionChecker.registerReceiverCompat with the same
                // filter and flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    appContext.registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    PermissionChecker.registerReceiverCompat(appContext, locationReceiver, filter, null, Context.RECEIVER_NOT_EXPORTED);
                }
                locationReceiverRegistered = true;
                Log.d(TAG, "Location state receiver registered");
            } catch (Exception e) {
                WidgetUtils.logErrorWithMessage(e, new StringBuilder("registerReceiver (location) failed: "), TAG, e);
                locationReceiver = null;
            }
        }
        // The DND observer and torch checker come last; both calls return early once set up, so
        // this can run on every update.
        registerDndObserver(context);
        if (torchChecker == null) {
            torchChecker = new TorchChecker(context.getApplicationContext());
        }
    }
}
