package unnamed;

import java.util.Iterator;

/**
 * The key set of an immutable map (Guava's RegularImmutableMap.KeySet): it iterates the keys in
 * their list and answers contains through the map.
 */
public final class KeySetView extends ImmutableSetBase {
    public final transient HashedImmutableMap map;
    public final transient ImmutableListBase list;

    public KeySetView(HashedImmutableMap map, ImmutableListBase list) {
        this.map = map;
        this.list = list;
    }

    @Override
    public ImmutableListBase asList() {
        return list;
    }

    @Override
    public boolean contains(Object object) {
        return map.get(object) != null;
    }

    @Override
    public Iterator iterator() {
        return list.iterator();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isPartialView() {
        return true;
    }
}
