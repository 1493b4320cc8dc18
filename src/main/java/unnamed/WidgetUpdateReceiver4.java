/*
 * One-shot broadcast receiver: on a broadcast it calls update on every registry in
 * WidgetRegistry.REGISTRY while holding WidgetRegistry.LOCK, then unregisters itself through the
 * stored context.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

public final class WidgetUpdateReceiver4 extends BroadcastReceiver {

    public static final AtomicReference pending = new AtomicReference<>();

    public final Context appContext;

    public WidgetUpdateReceiver4(final Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Iterating under LOCK serializes this with any other code that synchronizes on the same
        // lock.
        synchronized (WidgetRegistry.LOCK) {
            final Iterable<WidgetRegistry> iterable = (Iterable<WidgetRegistry>) WidgetRegistry.REGISTRY.values();
            for (final WidgetRegistry registry : iterable) {
                registry.update();
            }
        }
        this.appContext.unregisterReceiver((BroadcastReceiver) this);
    }
}
