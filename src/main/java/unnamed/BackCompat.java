/*
 * Static helpers that register and unregister back-navigation handling on the platform's
 * back-invoked dispatcher, reaching it through AndroidApiCompat from an activity or any holder
 * object.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackCompat {

    public static OnBackInvokedDispatcher findDispatcher(Activity activity) {
        return AndroidApiCompat.getActivityBackDispatcher(activity);
    }

    public static OnBackInvokedCallback registerCallback(Object dispatcherHolder, OnBackPressedDispatcher callback) {
        Objects.requireNonNull(callback);
        BackCallbackAdapter adapter = new BackCallbackAdapter(0, callback);
        OnBackInvokedDispatcher backDispatcher = AndroidApiCompat.toBackDispatcher(dispatcherHolder);
        AndroidApiCompat.registerBackCallback(backDispatcher, adapter);
        // Returns the BackCallbackAdapter that was registered, not the given callback, so
        // unregisterCallback must later receive this returned object to remove it.
        return adapter;
    }

    public static void unregisterCallback(Object dispatcherHolder, Object registered) {
        OnBackInvokedCallback cb = AndroidApiCompat.toBackCallback(registered);
        OnBackInvokedDispatcher backDispatcher = AndroidApiCompat.toBackDispatcher(dispatcherHolder);
        backDispatcher.unregisterOnBackInvokedCallback(cb);
    }
}
