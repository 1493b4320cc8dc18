/*
 * One lifecycle observer that does one of two jobs, chosen by kind, on the two objects it holds.
 * Kind 0 treats them as a BackPressDispatcher and its Activity, and on ON_CREATE it hands the
 * activity's back-invoked dispatcher over. Any other kind treats them as a MenuProviderHost and a
 * MenuProvider, and removes that provider on ON_DESTROY.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;
import android.app.Activity;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleBinder implements LifecycleEventObserver {
    public final int kind;
    public final Object first;
    public final Object second;

    public LifecycleBinder(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        Object first = this.first;
        Object second = this.second;
        switch (this.kind) {
            // The casts run on every event, so objects of the wrong types for this kind throw
            // ClassCastException on the first event received.
            case 0:
                BackPressDispatcher observer = (BackPressDispatcher) first;
                Activity host = (Activity) second;
                if (event == Lifecycle.Event.ON_CREATE) {
                    OnBackInvokedDispatcher dispatcher = AndroidApiCompat.getHostBackDispatcher(host);
                    observer.setInvokedDispatcher(dispatcher);
                }
                return;
            default:
                MenuProviderHost providerHost = (MenuProviderHost) first;
                MenuProvider menuProvider = (MenuProvider) second;
                if (event == Lifecycle.Event.ON_DESTROY) {
                    providerHost.removeProvider(menuProvider);
                    return;
                }
                return;
        }
    }
}
