/*
 * Runs one of two jobs chosen by mode. Modes 0 to 2 ask the given accessibility service to capture
 * a screenshot for a bitmap callback, passing the enabled flag through. Any other mode, set by the
 * Sender constructor, first checks that the binder caller shares this app's UID. It then records
 * in preferences that the notification proxy was set up, sets or clears the notification delegate,
 * and completes the Sender.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

public final class NotificationDelegateRunnable implements Runnable {
    public final int mode;
    public final Context context;
    public final boolean enabled;
    /**
     * Either a BitmapCallback (modes 0 to 2) or a Sender (mode 3), so its type must match the
     * mode.
     */
    public final Object payload;

    public NotificationDelegateRunnable(Context context, boolean enabled, Sender sender) {
        this.mode = 3;
        this.context = context;
        this.enabled = enabled;
        this.payload = sender;
    }

    /**
     * mode must be 0 to 2 here. Any other value takes the delegate path, where casting the
     * BitmapCallback payload to Sender fails.
     */
    public NotificationDelegateRunnable(GlassAccessibilityService glassAccessibilityService, BitmapCallback relocatorListener, boolean enabled, int mode) {
        this.mode = mode;
        this.context = glassAccessibilityService;
        this.payload = relocatorListener;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object payload = this.payload;
        boolean enabled = this.enabled;
        Context context = this.context;
        switch (mode) {
            case 0: {
                GlassAccessibilityService glassAccessibilityService = (GlassAccessibilityService) context;
                BitmapCallback relocatorListener = (BitmapCallback) payload;
                GlassAccessibilityService currentInstance = GlassAccessibilityService.instance;
                glassAccessibilityService.captureScreenshot(relocatorListener, enabled);
                return;
            }
            case 1: {
                GlassAccessibilityService glassAccessibilityService = (GlassAccessibilityService) context;
                BitmapCallback relocatorListener = (BitmapCallback) payload;
                GlassAccessibilityService currentInstance = GlassAccessibilityService.instance;
                glassAccessibilityService.captureScreenshot(relocatorListener, enabled);
                return;
            }
            case 2: {
                GlassAccessibilityService glassAccessibilityService = (GlassAccessibilityService) context;
                BitmapCallback relocatorListener = (BitmapCallback) payload;
                GlassAccessibilityService currentInstance = GlassAccessibilityService.instance;
                glassAccessibilityService.captureScreenshot(relocatorListener, enabled);
                return;
            }
            default: {
                Sender sender = (Sender) payload;
                try {
                    // Binder.getCallingUid returns this process's own UID when no binder
                    // transaction is in progress, so local calls pass while transactions from
                    // other apps are rejected. A rejection still reaches the finally block.
                    boolean isOwnProcess = Binder.getCallingUid() == context.getApplicationInfo().uid;
                    if (!isOwnProcess) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                        return;
                    }
                    // The flag is written before the delegate changes, and apply saves it
                    // asynchronously.
                    SharedPreferences.Editor edit = CoroutineBuilder.getPreferences(context).edit();
                    edit.putBoolean("proxy_notification_initialized", true);
                    edit.apply();
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    // Enabling always sets the delegate. Disabling clears it only when the current
                    // delegate is that same package, so a delegate pointing anywhere else is left
                    // alone.
                    if (enabled) {
                        notificationManager.setNotificationDelegate("com.google.android.gms");
                        return;
                    } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                        notificationManager.setNotificationDelegate(null);
                        return;
                    } else {
                        return;
                    }
                } finally {
                    // Runs on every return and on any exception in the try, so the waiting Sender
                    // is always completed with a null result.
                    sender.complete(null);
                }
            }
        }
    }
}
