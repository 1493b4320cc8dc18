package unnamed;

import java.util.ArrayList;

/** A source of values with a version, and the observers it hands them to. */
public class ParentOwner {
    public int version;
    public final ArrayList observers = new ArrayList();

    public void addObserver(ConfigArg observer) {
        observers.add(observer);
    }

    // Posting a value (LiveData's postValue): the value waits in pending, under lock, until a
    // task on the main thread delivers it; EMPTY marks that none waits.
    public static final Object EMPTY = new Object();
    public final Object lock = new Object();
    public volatile Object pending = EMPTY;

    /** Makes the value the current one (a new version) and hands it to every observer. */
    public void deliver(Object value) {
        data = value;
        version++;
        for (Object observer : new ArrayList(observers)) {
            ((ConfigArg) observer).onValue(value);
        }
    }

    // Observers bound to a lifecycle (ObservableToggle): activeCount counts the active ones,
    // changingActiveState guards against re-entry while onActive/onInactive run, data is the
    // current value.
    public int activeCount;
    public boolean changingActiveState;
    public Object data = EMPTY;

    /** Called when the first observer becomes active; nothing by default. */
    public void onActive() {
    }

    /** Called when the last active observer becomes inactive; nothing by default. */
    public void onInactive() {
    }

    /**
     * Hands the current value to toggle's observer if it is active, may proceed, and has not seen
     * this version yet (LiveData.considerNotify); an observer that may no longer proceed is made
     * inactive instead.
     */
    public void dispatchValue(ObservableToggle toggle) {
        if (!toggle.active) {
            return;
        }
        if (!toggle.canProceed()) {
            toggle.setActive(false);
            return;
        }
        if (toggle.slot >= version || data == EMPTY) {
            return;
        }
        toggle.slot = version;
        toggle.scheduler.onValue(data);
    }

    /** Stops handing values to the observer (LiveData.removeObserver). */
    public void detach(ConfigArg observer) {
        observers.remove(observer);
    }
}
