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
        version++;
        for (Object observer : new ArrayList(observers)) {
            ((ConfigArg) observer).onValue(value);
        }
    }
}
