package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * Iterator over a {@link SmallSortedMap}'s entries: the sorted list first, then the overflow
 * map; remove goes through the map, so an immutable map refuses it.
 */
public final class SmallSortedMapIterator implements Iterator {
    public final SmallSortedMap map;
    public int pos = -1;
    public boolean nextCalledBeforeRemove;
    public Iterator overflowIterator;

    public SmallSortedMapIterator(SmallSortedMap map) {
        this.map = map;
    }

    private Iterator overflow() {
        if (overflowIterator == null) {
            overflowIterator = map.overflowMap.entrySet().iterator();
        }
        return overflowIterator;
    }

    @Override
    public boolean hasNext() {
        return pos + 1 < map.entryList.size() || (!map.overflowMap.isEmpty() && overflow().hasNext());
    }

    @Override
    public Object next() {
        nextCalledBeforeRemove = true;
        if (++pos < map.entryList.size()) {
            return map.entryList.get(pos);
        }
        return (Map.Entry) overflow().next();
    }

    @Override
    public void remove() {
        if (!nextCalledBeforeRemove) {
            throw new IllegalStateException("remove() was called before next()");
        }
        nextCalledBeforeRemove = false;
        map.checkMutable();
        if (pos < map.entryList.size()) {
            map.removeAt(pos--);
        } else {
            overflow().remove();
        }
    }
}
