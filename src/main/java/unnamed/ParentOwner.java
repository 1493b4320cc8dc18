package unnamed;

import java.util.ArrayList;

/** A source of values with a version, and the observers it hands them to. */
public class ParentOwner {
    public int version;
    public final ArrayList observers = new ArrayList();

    public void addObserver(ConfigArg observer) {
        observers.add(observer);
    }
}
