/*
 * Keeps the torch widgets in step with the camera torch. The constructor registers a CameraManager
 * torch callback. Each change stores the reported state, redraws every placed instance of five
 * torch widget providers, and pushes updates to both quick settings widgets. toggleTorch asks the
 * first camera to switch to the opposite of the last reported state, and the callback that follows
 * drives the redraw. stopListeningForTorchChanges unregisters the callback, and
 * startListeningForTorchChanges does not register it again.
 */
package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.small_system.QuickSettingsWidget2;
import com.renroza.liquidglass.widgets.componants.small_system.TorchWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.QuickSettingsWidget2R;
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchWidge;
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchWidgeR;
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchWidgetR;

// Utility class to check torch state with real-time callbacks
public class TorchChecker {
    private final Context context;
    private CameraManager cameraManager;
    private CameraManager.TorchCallback torchCallback;
    private boolean isTorchOn = false;

    public TorchChecker(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        torchCallback = new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                super.onTorchModeChanged(cameraId, enabled);
                isTorchOn = enabled;
                Log.d("TorchChecker", "Torch state changed: " + (isTorchOn() ? "ON" : "OFF"));
                AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
                ComponentName thisWidget2 = new ComponentName(context, TorchWidget.class);
                int[] appWidgetIds2 = appWidgetManager2.getAppWidgetIds(thisWidget2);
                // Each provider's block asks AppWidgetManager for that provider's placed widget
                // IDs, so a provider with no placed widgets gets an empty array and no update.
                for (int appWidgetId : appWidgetIds2) {
                    appWidgetManager2.getAppWidgetOptions(appWidgetId);
                    TorchWidget.updateWidget(appWidgetId, appWidgetManager2, context, null, isTorchOn());
                }
                AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
                ComponentName thisWidget1 = new ComponentName(context, TorchWidgetR.class);
                int[] appWidgetIds1 = appWidgetManager1.getAppWidgetIds(thisWidget1);
                for (int appWidgetId : appWidgetIds1) {
                    TorchWidgetR.updateWidget(context, appWidgetManager1, appWidgetId, isTorchOn());
                }
                AppWidgetManager appWidgetManager6 = AppWidgetManager.getInstance(context);
                ComponentName thisWidget6 = new ComponentName(context, TorchOvalR.class);
                int[] appWidgetIds6 = appWidgetManager6.getAppWidgetIds(thisWidget6);
                for (int appWidgetId : appWidgetIds6) {
                    TorchOvalR.updateWidget(context, appWidgetManager6, appWidgetId, isTorchOn());
                }
                AppWidgetManager appWidgetManager5 = AppWidgetManager.getInstance(context);
                ComponentName thisWidget5 = new ComponentName(context, TorchWidgeR.class);
                int[] appWidgetIds5 = appWidgetManager5.getAppWidgetIds(thisWidget5);
                for (int appWidgetId : appWidgetIds5) {
                    TorchWidgeR.updateWidget(context, appWidgetManager5, appWidgetId, isTorchOn());
                }
                AppWidgetManager appWidgetManager4 = AppWidgetManager.getInstance(context);
                ComponentName thisWidget4 = new ComponentName(context, TorchWidge.class);
                int[] appWidgetIds4 = appWidgetManager4.getAppWidgetIds(thisWidget4);
                for (int appWidgetId : appWidgetIds4) {
                    TorchWidge.updateWidget(context, appWidgetManager4, appWidgetId, isTorchOn());
                }
                // Quick settings widgets are refreshed through their own pushUpdate after all
                // torch widgets have been redrawn.
                QuickSettingsWidget2R.pushUpdate(context);
                QuickSettingsWidget2.pushUpdate(context);

            }
        };
        // Registered from the constructor, so listening starts as soon as the object exists.
        cameraManager.registerTorchCallback(torchCallback, null);
    }

    public boolean isTorchOn() {
        return isTorchOn;
    }

    public void startListeningForTorchChanges() {
        // Callback is already registered in init()
    }

    public void stopListeningForTorchChanges() {
        cameraManager.unregisterTorchCallback(torchCallback);
    }

    // Toggle torch method
    public void toggleTorch() {
        try {
            // Only the first ID from getCameraIdList is used, and the requested mode is the
            // inverse of isTorchOn, which stays false until a callback arrives; a
            // CameraAccessException is only printed.
            String cameraId = cameraManager.getCameraIdList()[0]; // Use first camera
            cameraManager.setTorchMode(cameraId, !isTorchOn);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
