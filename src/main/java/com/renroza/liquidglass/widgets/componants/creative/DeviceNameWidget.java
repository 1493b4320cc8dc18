/*
 * Shows the device model name as a text bitmap on a home-screen widget, drawn over a cached
 * blurred wallpaper crop. Each host callback (onUpdate, onReceive for battery and date changes,
 * onAppWidgetOptionsChanged) leads to updateWidget. That method rebuilds the whole RemoteViews
 * from preferences, BlurConfig and the widget's options bundle, then pushes it through
 * WidgetCaptureUpdates. updateAllWidgets takes a separate path: it checks each widget's saved blur
 * rectangle and either shows a hint or hands the rectangle to a WidgetHintTask3 on a new
 * background thread. One process-wide receiver, held in the static updateReceiver field, is
 * registered on enable or first update and removed on disable.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import unnamed.WidgetHelper;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class DeviceNameWidget extends AppWidgetProvider {

    /**
     * Static so the registration outlives each provider instance; a non-null value is the guard
     * that keeps registerReceiver2 from registering twice and tells onDisabled there is something
     * to unregister.
     */
    public static WidgetUpdateReceiver3 updateReceiver;

    /**
     * Build the tap action PendingIntent for a given widget.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        // The tap opens WidgetConfigureActivity in reconfigure mode and carries the real
        // single-tap target as an extra, so that activity decides between reconfiguring and
        // launching the target.
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);

        Intent singleTapIntent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
        // Not every device resolves the device-info settings screen; when nothing matches, the
        // general Settings screen is used so the extra always holds a launchable intent.
        if (singleTapIntent.resolveActivity(context.getPackageManager()) == null) {
            singleTapIntent = new Intent(Settings.ACTION_SETTINGS);
        }
        configIntent.putExtra("single_tap_action", singleTapIntent);

        configIntent.putExtra("action_label", "Device Info");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // PendingIntent flags must state mutability on newer platform versions;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with the
        // ones built here.
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager =
                AppWidgetManager.getInstance(context);

        // A null id array is skipped silently; otherwise each widget is handled independently, and
        // a missing rectangle for one widget does not stop the others.
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DeviceNameWidget.class);

        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                int blurX = WidgetConfigureActivity.getSavedX(widgetId, context);
                int blurY = WidgetConfigureActivity.getSavedY(widgetId, context);
                float blurWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float blurHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);

                Context appContext = context.getApplicationContext();
                // A blur rectangle counts as saved only when both coordinates are non-negative and
                // both sizes are positive; for example X=10, Y=20, width=0 fails and the widget
                // gets the hint layout.
                boolean hasBlur = blurX >= 0 && blurY >= 0 && !(blurWidth <= 0f) && !(blurHeight <= 0f);

                if (!hasBlur) {
                    // The hint path builds a fresh RemoteViews that hides the name and shows the
                    // hint text, but still wires the tap so the user can reach the configure
                    // screen to set the rectangle.
                    RemoteViews hintViews = new RemoteViews(appContext.getPackageName(), R.layout.device_name_widget);
                    hintViews.setViewVisibility(R.id.device_name, View.GONE);
                    hintViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    hintViews.setOnClickPendingIntent(R.id.widget_layout,
                            buildTapIntent(widgetId, appContext));
                    WidgetCaptureUpdates.update(
                            AppWidgetManager.getInstance(appContext), widgetId, hintViews);
                    continue;
                }

                // Each widget gets its own started HandlerThread, named with the widget id, and
                // the thread object is passed into the task along with the rectangle, cast from
                // float to int sizes.
                HandlerThread hintThread = new HandlerThread("DeviceNameHintBlur-" + widgetId);
                hintThread.start();
                Handler hintHandler = new Handler(hintThread.getLooper());
                hintHandler.post(new WidgetHintTask3(
                        appContext, blurX, blurY, (int) blurWidth, (int) blurHeight, widgetId, hintThread, 2));
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When this default-preferences flag is false or absent, the widget shows the
        // material_you_for_2 layout, whose unlicensedLayout tap opens LicenseGate's recovery
        // intent, and nothing else is drawn.
        boolean isFirstWidget = preferences.getBoolean("DeviceNameWidget",false);

        if (!isFirstWidget) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.device_name_widget);

        // Load cached blur bitmap
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // With no cached blur bitmap, the background image is left as the layout defines it, and
        // both overlay colour and tint are skipped.
        if (blurBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int lightDarkColor = config.getDarkLightColor();
            if (lightDarkColor != 0) {
                // Canvas needs a mutable bitmap, and copying also leaves the bitmap returned by
                // loadBlurBitmap untouched while the overlay colour is painted onto the copy.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(blurBitmap);
                android.graphics.Paint p = WidgetHelpers.createColorPaint(lightDarkColor);
                // SRC_ATOP paints the colour only where the blur already has pixels, so
                // transparent areas of the bitmap stay transparent.
                p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(p);
            }
            views.setImageViewBitmap(R.id.background_image, blurBitmap);
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                // A colour of 0 means no tint; otherwise the host applies the colour filter to the
                // ImageView when it inflates the views.
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.device_name, View.VISIBLE);

        // RAM usage
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        double ramUsed = (double) (mi.totalMem - mi.availMem) / (1024 * 1024 * 1024);
        double ramTotal = (double) mi.totalMem / (1024 * 1024 * 1024);
        String.format("%.1f GB / %.1f GB", ramUsed, ramTotal);

        //  Get IP Address
        String ipAddress = "N/A";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        if (addr instanceof Inet4Address) { // IPv4
                            ipAddress = addr.getHostAddress();
                            break;
                        }
                    }
                }
                if (!ipAddress.equals("N/A")) break;
            }
        } catch (Exception e) {
            WidgetHelpers.logError(e, new StringBuilder("Error getting IP address: "), "DeviceNameWidgetTAG");
        }

        // Without an options bundle, the name bitmap and layout height are not set, so the name
        // view shows whatever the layout holds by default.
        if (newOptions != null) {
            // The host's maximum height in dp, or Integer.MAX_VALUE when absent, is capped by
            // pref_oval_max_height (default 72). For example, 150 from the host and the default 72
            // give size 72.
            int size = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int width = sharedPreferences.getInt("pref_oval_max_height",72);

            Log.d("Check value", String.valueOf(width));
            if (size > width)
                size = width;

            // The text size scales with the widget height: size 72 gives 72 × 0.2 = 14.4.
            Bitmap nameBitmap = TextBitmapCreator.createTextBitmap(context, Build.MODEL,size * 0.2f , 64 , Gravity.CENTER , false);
            views.setImageViewBitmap(R.id.device_name , nameBitmap);

            // The same capped size becomes the root layout height in dp, so the text scale and the
            // widget height stay in step.
            views.setViewLayoutHeight(R.id.widget_layout , size , TypedValue.COMPLEX_UNIT_DIP);

            BlurConfig config = BlurConfig.load(context);
            int iconTintColor = config.getIconTintColor();
            if (iconTintColor != 0) {
                views.setInt(R.id.device_name, "setColorFilter", iconTintColor);
            }
        }

        views.setOnClickPendingIntent(R.id.widget_layout,
                buildTapIntent(appWidgetId, context));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Registering on the application context matters because a manifest receiver's own Context may
     * not register receivers; BATTERY_CHANGED can only be received through a runtime registration.
     * On TIRAMISU and later, the overload with RECEIVER_NOT_EXPORTED is used.
     */
    public static void registerReceiver2(Context context){
        if (updateReceiver == null) {
            updateReceiver = new WidgetUpdateReceiver3(5);
            IntentFilter filter = WidgetHelper.createFilterWithActions("android.intent.action.BATTERY_CHANGED", "android.intent.action.DATE_CHANGED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(updateReceiver, filter);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (updateReceiver == null){
            // Registration is repeated here because the process may have been restarted since
            // onEnabled, leaving the static field null.
            registerReceiver2(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, DeviceNameWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId , options);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive still dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the rest; only the two extra actions are handled below.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // Update all widgets when battery status changes
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DeviceNameWidget.class);
            // Both branches redraw every widget of this provider with its current options, so the
            // result is the same for either action.
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }else if (Intent.ACTION_DATE_CHANGED.equals(action)){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DeviceNameWidget.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        if (updateReceiver == null){
            registerReceiver2(context);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // The field is cleared only after a successful unregister; an IllegalArgumentException is
        // just logged and the reference is kept.
        if (updateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(updateReceiver);
                updateReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("DeviceNameWidgetTAG", "Receiver was not registered");
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated for each deleted id after the base class has run.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize is scheduled for this widget before the redraw, and the new options are passed
        // straight through so the height cap uses the size the host just reported.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
