/*
 * Reacts to boot, screen-on and unlock broadcasts by asking WidgetUpdater to refresh the screen
 * widgets asynchronously. On boot it also starts ScreenMonitorService in the foreground.
 * refreshScreenWidgets keeps the broadcast alive with goAsync and posts an 8-second timeout on a
 * shared main-thread handler. The same runnable is handed to the update callback.
 */
package com.renroza.liquidglass.widgets.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.LayoutUpdater;
import unnamed.TaskRunner2;

public class ScreenStateReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenStateReceiver";
    /**
     * Static, so every receiver instance posts its timeouts to one main-looper handler.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Log.d(TAG, "Boot completed, starting service");
            // The refresh is requested before the service start, so widgets update even if
            // SafeService cannot start it.
            refreshScreenWidgets(context);
            Intent serviceIntent = new Intent(context, ScreenMonitorService.class);
            SafeService.startForeground(context, serviceIntent);
        } else if (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
            // When ScreenMonitorService holds this receiver, screen-on and unlock each trigger a
            // refresh, so waking and unlocking refreshes twice.
            refreshScreenWidgets(context);

            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                Log.d(TAG, "Screen unlocked");
            } else {
                Log.d(TAG, "Screen turned on");
            }
        }
    }

    public final void refreshScreenWidgets(Context context) {
        // goAsync keeps the broadcast pending past onReceive. This method must therefore run on
        // the thread that called onReceive.
        PendingResult pendingResult = goAsync();
        AtomicBoolean finished = new AtomicBoolean(false);
        TaskRunner2 timeoutRunnable = new TaskRunner2(14, finished, pendingResult);
        // The timeout runnable gets the shared AtomicBoolean and the PendingResult, and it is
        // scheduled 8000 ms out.
        mainHandler.postDelayed(timeoutRunnable, 8000L);
        try {
            WidgetUpdater.updateScreenWidgetsAsync(context, new LayoutUpdater(15, timeoutRunnable));
        } catch (RuntimeException e) {
            mainHandler.removeCallbacks(timeoutRunnable);
            // If scheduling throws, the timeout is cancelled and its runnable runs now instead of
            // after 8000 ms.
            timeoutRunnable.run();
            Log.e(TAG, "Unable to schedule screen widget refresh", e);
        }
    }
}
