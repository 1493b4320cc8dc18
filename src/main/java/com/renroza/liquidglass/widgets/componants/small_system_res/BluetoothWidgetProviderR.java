/*
 * Draws a simpler Bluetooth widget whose icon drawable and icon background visibility follow
 * whether the default Bluetooth adapter is enabled. A static receiver for adapter state changes is
 * registered on the application context, guarded by a separate boolean, and both statics are reset
 * in onDisabled. updateWidgets chooses between the unlicensed layout and a full layout with a
 * blurred, overlaid and tinted wallpaper background and a tinted icon. It then applies the
 * Bluetooth state and a tap that opens the configure activity. updateAllWidgets shows hint text
 * for widgets with nothing valid saved, and posts a HintUpdateTask on a per-widget HandlerThread
 * for the rest.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import unnamed.WidgetUtils;
import unnamed.HintUpdateTask;

public class BluetoothWidgetProviderR extends AppWidgetProvider {

    /**
     * Both fields are process-wide and shared by every instance. receiverRegistered, not the
     * receiver field, decides whether registration is skipped.
     */
    public static WidgetUpdateReceiver bluetoothStateReceiver;
    public static boolean receiverRegistered = false;

    public static void registerStateReceiver(Context context) {
        // After a failed registration the flag stays false and the field is reset to null, so the
        // next call tries again.
        if (receiverRegistered) return;

        Context appContext = context.getApplicationContext();
        bluetoothStateReceiver = new WidgetUpdateReceiver(appContext, 3);

        try {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The flag is set only after registerReceiver returns, so an exception leaves the
            // class marked as unregistered.
            appContext.registerReceiver(bluetoothStateReceiver, filter);
            receiverRegistered = true;
            Log.d("BluetoothWidgetProviderR", "Bluetooth state receiver registered");
        } catch (Exception e) {
            WidgetHelper.logError(e, new StringBuilder("registerReceiver failed: "), "BluetoothWidgetProviderR", e);
            bluetoothStateReceiver = null;
        }
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BluetoothWidgetProviderR.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // Get saved position and size
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context appContext = context.getApplicationContext();
                // A non-negative position and a positive width and height mean something valid was
                // saved. Such a widget gets a background task, while any other widget gets the
                // hint view built in the else branch.
                if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                    // The thread is started before its looper is read, and the thread is handed to
                    // the task along with the truncated int size.
                    android.os.HandlerThread ht = new android.os.HandlerThread(StringFormatter.concat("BluetoothProviderRHintBlur-", appWidgetId));
                    ht.start();
                    new android.os.Handler(ht.getLooper()).post(new HintUpdateTask(appContext, x, y,
                            (int) w, (int) h, appWidgetId, ht, 27));
                } else {
                    // The hint view hides both icon views and shows the hint text, and tapping it
                    // opens the configure activity in reconfigure mode.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.bluetooth_widget_provider_r);
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.bluetooth_icon, View.GONE);
                    views.setViewVisibility(R.id.bluetooth_hint_text, View.VISIBLE);
                    Intent intent = WidgetUtils.newIntentWithExtra(appWidgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                    WidgetHelper.putTapExtras(intent, "reconfigure", true, Settings.ACTION_BLUETOOTH_SETTINGS, "single_tap_action");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(appContext, appWidgetId, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, BluetoothWidgetProviderR.class, ThemeCheckerService.class);
        // Registration happens on every update, before the base call. It is a no-op while the flag
        // is set, and it restores the receiver in a fresh process where the statics start cleared.
        registerStateReceiver(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerStateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Both statics are cleared even when unregistering throws, so a later onEnabled or
        // onUpdate registers a new receiver.
        if (receiverRegistered && bluetoothStateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(bluetoothStateReceiver);
            } catch (Exception e) {
                WidgetHelper.logError(e, new StringBuilder("unregisterReceiver failed: "), "BluetoothWidgetProviderR", e);
            }
            bluetoothStateReceiver = null;
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize is scheduled first, and then only this widget is redrawn with the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        int[] appWidgetIds = new int[]{appWidgetId};
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null adapter, as on a device without Bluetooth, is treated as off for the whole batch.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBluetoothOn = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        int currentNightMode = context.getResources().getConfiguration().uiMode;

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The flag is stored under this class's simple name and defaults to false, which gives
            // the unlicensed layout.
            boolean isPremium = prefs.getBoolean("BluetoothWidgetProviderR", false);
            if (!isPremium) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            }

            else {
                views = new RemoteViews(context.getPackageName(), R.layout.bluetooth_widget_provider_r);

                Bitmap microBlurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

                // Without a blur bitmap, background_image keeps whatever the layout defines. This
                // branch makes it visible before setting the bitmap.
                if (microBlurBitmap != null) {
                    BlurConfig blurConfig = BlurConfig.load(context);

                    int overlayColor = blurConfig.getDarkLightColor();
                    if (overlayColor != Color.TRANSPARENT) {
                        // A mutable copy is needed for the Canvas, and SRC_ATOP restricts the
                        // overlay to pixels the blur bitmap already covers.
                        microBlurBitmap = microBlurBitmap.copy(microBlurBitmap.getConfig(), true);
                        Canvas canvas = new Canvas(microBlurBitmap);
                        Paint overlayPaint = WidgetHelpers.colorPaint(overlayColor);
                        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(overlayPaint);
                    }
                    views.setViewVisibility(R.id.background_image, View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image, microBlurBitmap);

                    // The tint is applied as a view color filter at draw time, on top of the
                    // overlay drawn into the bitmap.
                    int tintColor = blurConfig.getTintColor();
                    if (tintColor != Color.TRANSPARENT) {
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }

                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.bluetooth_icon, View.VISIBLE);


                // Hide the hint text and apply the mask tint color to icon background and icon
                int maskTintColor = WidgetHelper.setVisibilityAndGetIconTint(context, views, R.id.bluetooth_hint_text, View.GONE);

                // The icon background and the icon share the same tint, with no dimming for the on
                // state.
                views.setInt(R.id.icon_bg, "setColorFilter", maskTintColor);
                views.setInt(R.id.bluetooth_icon, "setColorFilter", maskTintColor);
            }

            // Update Bluetooth background state
            if (isBluetoothOn) {
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.icon_bg, View.GONE);
            }

            // Update Bluetooth icon state
            if (isBluetoothOn) {
                // The drawable switch applies to whichever layout was chosen above.
                views.setImageViewResource(R.id.bluetooth_icon, R.drawable.ic_bluetooth_on);
            } else {
                views.setImageViewResource(R.id.bluetooth_icon, R.drawable.bluetooth);
            }

            // Set click intent (opens configuration)
            Intent intent = WidgetUtils.newIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            WidgetHelper.putTapExtras(intent, "reconfigure", true, Settings.ACTION_BLUETOOTH_SETTINGS, "single_tap_action");
            intent.putExtra("action_label", "Bluetooth Settings");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.test_patan,
                    WidgetTapIntents.getActivity(context, appWidgetId, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));

            // Update the widget
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

}
