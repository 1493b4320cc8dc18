/*
 * Tears down the single live dock editor overlay and reports on its state. activeEditor is shared
 * static state: closeDock takes and clears it before cleanup, and isRunning reads it to check a
 * given service. Cleanup must run on the main looper, so calls from other threads are re-posted
 * through mainHandler. isDeviceLocked is an independent check of keyguard and screen state.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelStore;

import com.renroza.liquidglass.widgets.activities.DockConfigActivity;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

public abstract class DockControls {
    /**
     * Bound to the main looper; used both to hop onto the main thread and to cancel the editor's
     * pending runnables.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile DockLiveOverlay activeEditor;

    public static void closeDock(String reason, boolean returnToSettings) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, a CloseDockTask with the same arguments is posted and nothing
            // else is done here.
            mainHandler.post(new CloseDockTask(reason, returnToSettings));
            return;
        }
        DockLiveOverlay dockLiveEditor = activeEditor;
        if (dockLiveEditor != null) {
            // Cleared first so isRunning returns false at once and a repeated close finds nothing
            // to do.
            activeEditor = null;
            Log.i("DockLiveEditor", "Closing dock controls: ".concat(reason));
            // Pending collapse, refresh and measure callbacks are removed before settings are
            // saved, so none of them runs against a dismantled overlay.
            mainHandler.removeCallbacks(dockLiveEditor.collapseRunnable);
            mainHandler.removeCallbacks(dockLiveEditor.refreshRunnable);
            mainHandler.removeCallbacks(dockLiveEditor.measureHelper);
            dockLiveEditor.persistSettings();
            // The receiver is unregistered only when created is set, and a RuntimeException from
            // unregistering is ignored so the rest of the teardown still runs.
            if (dockLiveEditor.created) {
                try {
                    dockLiveEditor.service.unregisterReceiver(dockLiveEditor.updateTask);
                } catch (RuntimeException unused) {
                }
                dockLiveEditor.created = false;
            }
            View view = dockLiveEditor.rootView;
            if (view != null) {
                try {
                    dockLiveEditor.windowManager.removeViewImmediate(view);
                } catch (RuntimeException unused) {
                }
                dockLiveEditor.rootView = null;
            }
            DockOverlayOwner lifecycleOwner = dockLiveEditor.lifecycleOwner;
            if (lifecycleOwner != null) {
                ViewModelStore store = lifecycleOwner.store;
                // The destroyed flag keeps the lifecycle from being moved to DESTROYED twice; the
                // finally clears the ViewModelStore even if the state change throws.
                if (!lifecycleOwner.destroyed) {
                    lifecycleOwner.destroyed = true;
                    try {
                        lifecycleOwner.registry.setCurrentState(Lifecycle.State.DESTROYED);
                    } finally {
                        store.clear();
                    }
                }
                dockLiveEditor.lifecycleOwner = null;
            }
            // Starting the settings activity from the service context comes last; a failure is
            // only logged and does not undo the teardown.
            if (returnToSettings) {
                try {
                    Context service = dockLiveEditor.service;
                    // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
                    int flags = 872415232;
                    service.startActivity(new Intent(service, DockConfigActivity.class).addFlags(flags));
                } catch (Exception e) {
                    Log.w("DockLiveEditor", "Could not return to dock settings", e);
                }
            }
        }
    }

    /** Whether a dock editor session of this service is open, shown or not yet. */
    public static boolean isRunning(GlassAccessibilityService service) {
        DockLiveOverlay editor = activeEditor;
        return editor != null && editor.service == service;
    }

    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        // The device counts as locked when the keyguard is locked or the screen is not
        // interactive; a missing system service is treated as not locked.
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            return true;
        }
        if (powerManager!=null && !powerManager.isInteractive()) {
            return true;
        }
        return false;
    }
}
