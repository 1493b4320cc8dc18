/*
 * Draws a square home-screen widget that shows whether Bluetooth is on, over an optional blurred
 * and tinted wallpaper background. The system lifecycle callbacks call updateWidgets, which
 * renders either an unlicensed layout or the icon square, with a tap target that opens the
 * configure activity. A static WidgetUpdateReceiver listens for adapter state changes; its
 * instance and registration flag are shared by every widget in the process, and onDisabled tears
 * them down. updateAllWidgets is a separate static path that redraws licensed widgets as a blurred
 * hint or as a hint-text square.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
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
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.HintUpdateTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateReceiver;
import unnamed.WidgetUtils;

public class BluetoothWidgetProvider extends AppWidgetProvider {

    /**
     * Shared by all instances of this widget in the process. It is set by
     * registerBluetoothReceiver and cleared in onDisabled, so null means nothing is registered or
     * the last registration failed.
     */
    public static WidgetUpdateReceiver bluetoothReceiver;
    /**
     * Guards against registering twice. Because it is static it goes back to false when the
     * process restarts, which is why onUpdate registers again and not only onEnabled.
     */
    public static boolean isReceiverRegistered = false;

    // ================= LIFECYCLE =================
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registering here covers the first widget being placed; later updates call
        // registerBluetoothReceiver again, where the guard makes the call a no-op.
        registerBluetoothReceiver(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every update first asks ServiceHelper about ThemeCheckerService and re-registers the
        // receiver, since a restarted process has lost the static receiver state.
        ServiceHelper.startServiceIfNotStarted(context, BluetoothWidgetProvider.class, ThemeCheckerService.class);
        registerBluetoothReceiver(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Passing null options makes IconSquare.sideDp size the square without a fresh options
        // bundle.
        updateWidgets(context, appWidgetManager, appWidgetIds, null);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, manager, appWidgetId, newOptions);
        // The new options bundle is passed through so the square is sized from the new bounds
        // right away, alongside the scheduled resize.
        updateWidgets(context, manager, new int[]{appWidgetId}, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        if (isReceiverRegistered && bluetoothReceiver != null) {
            try {
                // Unregistering uses the application context because registration used it too.
                context.getApplicationContext().unregisterReceiver(bluetoothReceiver);
            } catch (Exception e) {
                WidgetHelper.logErrorWithMessage(e, new StringBuilder("unregisterReceiver failed: "),
                        "BluetoothWidgetProvider", e);
            }
            // Both fields are reset even when unregistering threw, so a later onEnabled builds a
            // fresh receiver instead of being blocked by the guard.
            bluetoothReceiver = null;
            isReceiverRegistered = false;
        }
        super.onDisabled(context);
    }

    // ================= BLUETOOTH RECEIVER =================
    public static void registerBluetoothReceiver(Context context) {
        if (isReceiverRegistered) return;

        // The application context outlives the broadcast, and the context given to a provider
        // during a broadcast cannot register receivers.
        Context appContext = context.getApplicationContext();
        bluetoothReceiver = new WidgetUpdateReceiver(appContext, 2);

        try {
            // ACTION_STATE_CHANGED is sent on every adapter transition, including the intermediate
            // turning-on and turning-off states.
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            appContext.registerReceiver(bluetoothReceiver, filter);

            // Set only after registerReceiver returns, so a failed attempt leaves the flag false
            // and the next call retries.
            isReceiverRegistered = true;
            Log.d("BluetoothWidgetProvider", "Bluetooth state receiver registered");
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("registerReceiver failed: "),
                    "BluetoothWidgetProvider", e);
            bluetoothReceiver = null;
        }
    }

    // ================= WIDGET UPDATE (STATIC) =================
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIdsFor(appWidgetManager, context,
                BluetoothWidgetProvider.class);

        // Getting no id array at all means there is nothing to redraw.
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                // The license flag is stored under the class's simple name; unlicensed widgets are
                // skipped here and keep whatever view they last had.
                boolean isAuthenticated = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(BluetoothWidgetProvider.class.getSimpleName(), false);
                if (!isAuthenticated) continue;

                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);

                Context appContext = context.getApplicationContext();

                // A saved hint position exists: render the blurred hint on a background thread
                if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                    // Each widget gets its own HandlerThread named by prefix plus id, and the
                    // thread itself is handed to the task along with the position and size.
                    HandlerThread thread = new HandlerThread(StringFormatter.formatWithIndex("BluetoothProviderRHintBlur-", widgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new HintUpdateTask(
                            appContext, x, y, (int) width, (int) height, widgetId, thread, 26
                    ));
                } else {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(),
                            R.layout.bluetooth_widget_provider_sq);

                    int sizeDp = IconSquare.sideDp(appContext, widgetId);
                    IconSquare.apply(views, sizeDp);
                    // In this fallback the icon and its background are hidden and only the hint
                    // text is shown.
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.bluetooth_icon, View.GONE);
                    views.setViewVisibility(R.id.bluetooth_hint_text, View.VISIBLE);

                    Intent bluetoothIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    // Tapping opens the configure activity in reconfigure mode, with the Bluetooth
                    // settings intent nested as the single_tap_action extra; unlike updateWidgets,
                    // no action_label is added.
                    Intent intent = WidgetUtils.buildConfigIntent(widgetId, appContext, WidgetConfigureActivity.class,
                            AppWidgetManager.EXTRA_APPWIDGET_ID);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, IconSquare.sideDp(appContext, widgetId));
                    intent.putExtra("single_tap_action", bluetoothIntent);
                    // NEW_TASK is required to start an activity from outside an activity;
                    // CLEAR_TOP brings back an existing configure activity instead of stacking
                    // another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                    // PendingIntent, so the newest size and action reach the activity.
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(appContext, widgetId, intent, flags);
                    views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
                }
            }
        }
    }

    // ================= PER-WIDGET UPDATE =================
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager,
                                     int[] appWidgetIds, Bundle newOptions) {
        // The adapter is read once per call. On a device without Bluetooth it is null, and every
        // widget draws the off state.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        int nightModeFlags = context.getResources().getConfiguration().uiMode;

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isAuthenticated = sharedPref.getBoolean(BluetoothWidgetProvider.class.getSimpleName(), false);

            if (!isAuthenticated) {
                // Unlicensed widgets get a separate layout whose only tap target is the license
                // recovery intent; none of the Bluetooth views are touched.
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            } else {
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.bluetooth_widget_provider_sq);

                IconSquare.apply(views, IconSquare.sideDp(context, appWidgetId, newOptions));

                // When no blurred bitmap is available, the background keeps the layout's default.
                Bitmap bluredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

                if (bluredBitmap != null) {
                    BlurConfig config = BlurConfig.load(context);

                    int darkLightColor = config.getDarkLightColor();
                    // Color.TRANSPARENT is 0, so a zero setting means no overlay is painted.
                    if (darkLightColor != Color.TRANSPARENT) {
                        // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                        // and the loaded bitmap is left unchanged.
                        Bitmap coloredBm = bluredBitmap.copy(bluredBitmap.getConfig(), true);
                        Canvas canvas = new Canvas(coloredBm);
                        Paint darkLight = WidgetHelpers.createColorPaint(darkLightColor);
                        // SRC_ATOP paints the color only where the bitmap already has alpha, so
                        // transparent areas stay transparent.
                        darkLight.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(darkLight);
                        bluredBitmap = coloredBm;
                    }

                    views.setViewVisibility(R.id.background_image, View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image, bluredBitmap);

                    // The tint is not baked into the bitmap. It is applied as an ImageView color
                    // filter when the widget is drawn.
                    int intensityColor = config.getTintColor();
                    if (intensityColor != Color.TRANSPARENT) {
                        views.setInt(R.id.background_image, "setColorFilter", intensityColor);
                    }
                }

                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.bluetooth_icon, View.VISIBLE);

                // The helper hides the hint text and returns the tint color, which both the icon
                // and its background then use.
                int baseColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.bluetooth_hint_text, View.GONE);
                views.setInt(R.id.icon_bg, "setColorFilter", baseColor);
                views.setInt(R.id.bluetooth_icon, "setColorFilter", baseColor);

                // This overrides the VISIBLE set above. Example: Bluetooth off or no adapter gives
                // a hidden background and the plain bluetooth drawable; on gives a visible
                // background and ic_bluetooth_on.
                if (isBluetoothEnabled) {
                    views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                }

                if (isBluetoothEnabled) {
                    views.setImageViewResource(R.id.bluetooth_icon, R.drawable.ic_bluetooth_on);
                } else {
                    views.setImageViewResource(R.id.bluetooth_icon, R.drawable.bluetooth);
                }

                Intent bluetoothIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                Intent intent = WidgetUtils.buildConfigIntent(appWidgetId, context, WidgetConfigureActivity.class,
                        AppWidgetManager.EXTRA_APPWIDGET_ID);
                intent.putExtra("reconfigure", true);
                IconSquare.putExtras(intent, IconSquare.sideDp(context, appWidgetId, newOptions));
                intent.putExtra("single_tap_action", bluetoothIntent);
                // The action_label extra appears only on this path, not on the hint-text fallback
                // in updateAllWidgets.
                intent.putExtra("action_label", "Bluetooth Settings");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

                PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, intent, flags);
                views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }
}
