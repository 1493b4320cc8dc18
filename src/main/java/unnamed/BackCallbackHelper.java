/*
 * Installs at most one back-invoked callback on the dispatcher found for a view, and removes it
 * again. The held callback field is the shared state between the two calls: register does nothing
 * while a callback is held, and unregister does nothing until one has been registered.
 */
package unnamed;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public class BackCallbackHelper {
    public OnBackInvokedCallback callback;

    public OnBackInvokedCallback createCallback(StateListener listener) {
        Objects.requireNonNull(listener);
        return new BackCallbackAdapter(1, listener);
    }

    public void register(StateListener listener, View view, boolean overlay) {
        OnBackInvokedDispatcher findBackDispatcher;
        // Nothing happens if a callback is already held or the view yields no dispatcher, so
        // repeated register calls never stack callbacks.
        if (this.callback != null || (findBackDispatcher = GlassShaderHelper.findBackDispatcher(view)) == null) {
            return;
        }
        OnBackInvokedCallback createCallback = createCallback(listener);
        this.callback = createCallback;
        // Overlay priority is chosen when the flag is set; otherwise default priority is used.
        GlassShaderHelper.registerBackCallback(findBackDispatcher, overlay ? OnBackInvokedDispatcher.PRIORITY_OVERLAY : OnBackInvokedDispatcher.PRIORITY_DEFAULT, createCallback);
    }

    public void unregister(View view) {
        OnBackInvokedDispatcher findBackDispatcher;
        if (this.callback == null || (findBackDispatcher = GlassShaderHelper.findBackDispatcher(view)) == null) {
            return;
        }
        GlassShaderHelper.unregisterBackCallback(findBackDispatcher, this.callback);
        // Clearing the field lets a later register install a fresh callback.
        this.callback = null;
    }
}
