/*
 * Static helpers for the platform back-invocation API: look up a view's back dispatcher, turn a
 * Runnable into a back callback, and add or remove that callback on a dispatcher.
 */
package unnamed;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackCallbackCompat {

    public static OnBackInvokedDispatcher getBackDispatcher(View view) {
        return view.findOnBackInvokedDispatcher();
    }

    public static OnBackInvokedCallback wrapCallback(Runnable callback) {
        Objects.requireNonNull(callback);
        return new BackCallbackAdapter(3, callback);
    }

    /**
     * Both arguments are cast, so anything other than a dispatcher and a callback fails with
     * ClassCastException; the callback is registered with priority 1000000.
     */
    public static void registerCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(1000000, (OnBackInvokedCallback) callback);
    }

    public static void unregisterCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
    }
}
