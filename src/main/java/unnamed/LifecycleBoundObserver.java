/*
 * Ties an observer's active flag to a LifecycleOwner. The observer is active while the owner is at
 * least STARTED. Once the owner reaches DESTROYED, it is detached from the parent through its
 * scheduler instead of being updated. onReset removes it from the owner's lifecycle, and
 * handleEvent matches only its own owner.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Lifecycle.State;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public final class LifecycleBoundObserver extends ObservableToggle implements LifecycleEventObserver {
    public final ParentOwner parent;
    public final LifecycleOwner lifecycleOwner;

    public LifecycleBoundObserver(ParentOwner parent, LifecycleOwner owner, ConfigArg observer) {
        super(parent, observer);
        this.parent = parent;
        this.lifecycleOwner = owner;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        State currentState = ((LifecycleRegistry) lifecycleOwner.getLifecycle()).getCurrentState();
        if (currentState == State.DESTROYED) {
            parent.detach(scheduler);
            return;
        }

        State previousState = null;
        // The loop always runs once, since previousState starts null. It then repeats until the
        // state read after setActive equals the one read before, so a lifecycle change triggered
        // inside setActive is also applied.
        while (previousState != currentState) {
            setActive(canProceed());
            previousState = currentState;
            currentState = ((LifecycleRegistry) lifecycleOwner.getLifecycle()).getCurrentState();
        }
    }

    @Override
    public final void onReset() {
        lifecycleOwner.getLifecycle().removeObserver(this);
    }

    @Override
    public final boolean handleEvent(LifecycleOwner owner) {
        return lifecycleOwner == owner;
    }

    @Override
    public final boolean canProceed() {
        return ((LifecycleRegistry) lifecycleOwner.getLifecycle()).getCurrentState().compareTo(State.STARTED) >= 0;
    }
}
