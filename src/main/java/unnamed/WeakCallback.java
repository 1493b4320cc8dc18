/*
 * Forwards onEvent to a weakly held CallbackTarget's onCallback; once the target has been garbage
 * collected, events are ignored.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakCallback
extends ImageUtils {
    public final WeakReference ownerRef;

    public WeakCallback(CallbackTarget owner) {
        this.ownerRef = new WeakReference<CallbackTarget>(owner);
    }

    @Override
    public final void onEvent() {
        CallbackTarget owner = (CallbackTarget)this.ownerRef.get();
        if (owner == null) {
            return;
        }
        owner.onCallback();
    }
}
