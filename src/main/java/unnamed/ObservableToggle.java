package unnamed;

import androidx.lifecycle.LifecycleOwner;

public abstract class ObservableToggle {
    public final ParentOwner owner;
    public boolean active;
    public int slot;
    public final ConfigArg scheduler;

    public ObservableToggle(ParentOwner owner, ConfigArg scheduler) {
        this.owner = owner;
        this.slot = -1;
        this.scheduler = scheduler;
    }

    public abstract boolean canProceed();

    public boolean handleEvent(LifecycleOwner incomingEvent) {
        return false;
    }

    public void onReset() {
    }

    public final void setActive(boolean active) {
        if (active != this.active) {
            this.active = active;
            int change = active ? 1 : -1;
            ParentOwner owner = this.owner;
            int oldEffectiveActiveModifierCount = owner.activeCount;
            int newEffectiveActiveModifierCount = oldEffectiveActiveModifierCount + change;
            owner.activeCount = newEffectiveActiveModifierCount;
            // Only the outermost call runs the loop. Nested calls made from onActive or onInactive
            // just adjust activeCount, and the loop picks up those changes.
            if (!owner.changingActiveState) {
                owner.changingActiveState = true;
                try {
                    int currentChange;
                    // Repeats until activeCount stops moving. For example, 0 to 1 calls onActive;
                    // if that drops the count back to 0, the next pass calls onInactive.
                    do {
                        currentChange = owner.activeCount;
                        if (oldEffectiveActiveModifierCount != currentChange) {
                            boolean isNowZero = oldEffectiveActiveModifierCount > 0 && currentChange == 0;
                            boolean isNowNonZero = oldEffectiveActiveModifierCount == 0 && currentChange > 0;
                            if (isNowNonZero) {
                                owner.onActive();
                            } else if (isNowZero) {
                                owner.onInactive();
                            }
                        } else {
                            break;
                        }
                        oldEffectiveActiveModifierCount = currentChange;
                    } while (true);
                } catch (Throwable e) {
                    // The guard is cleared on a throw, so a failing callback does not block later
                    // state changes.
                    owner.changingActiveState = false;
                    throw e;
                }
                owner.changingActiveState = false;
            }
            // Only a toggle that became active gets the current value dispatched.
            if (this.active) {
                owner.dispatchValue(this);
            }
        }
    }
}
