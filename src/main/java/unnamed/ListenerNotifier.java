/*
 * Fans a boolean state change out, on the main thread, to every listener held in the owning
 * ListenerRegistry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class ListenerNotifier implements StateListener {
    public final ListenerRegistry owner;

    public ListenerNotifier(ListenerRegistry owner) {
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(boolean value) {
        ComposeCompositionHelper.assertMainThread();
        ListenerRegistry registry = this.owner;
        ArrayList snapshot = new ArrayList();
        // Listeners are copied under the registry lock and called after it is released, so a
        // listener can add or remove registrations without disturbing this loop.
        synchronized (registry) {
            snapshot.addAll((Set) registry.listeners);
        }
        int size = snapshot.size();
        for (int i = 0; i < size; i++) {
            ((StateListener) snapshot.get(i)).onStateChanged(value);
        }
    }
}
