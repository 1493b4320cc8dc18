package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A set of components that arrive one by one (Firebase components' LazySet): providers queue in
 * pending until the set is resolved, then their values go straight into resolved.
 */
public final class ListProvider2 {
    public final Set pending = Collections.newSetFromMap(new ConcurrentHashMap());
    public volatile Set resolved;
}
