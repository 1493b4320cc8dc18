package unnamed;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a {@link MapStorage} in order: kind 0 gives its entries (setValue writes through), any
 * other kind its keys. remove() removes the last element given from the map.
 */
public final class MapCollectionIterator implements Iterator {
    public final MapStorage map;
    public final int kind;
    public int index;
    public int lastIndex = -1;

    public MapCollectionIterator(MapStorage map, int kind) {
        this.map = map;
        this.kind = kind;
    }

    @Override
    public boolean hasNext() {
        return index < map.size;
    }

    @Override
    public Object next() {
        if (index >= map.size) {
            throw new NoSuchElementException();
        }
        lastIndex = index++;
        if (kind != 0) {
            return map.keys[lastIndex];
        }
        int entryIndex = lastIndex;
        return new AbstractMap.SimpleEntry(map.keys[entryIndex], map.values[entryIndex]) {
            @Override
            public Object setValue(Object value) {
                map.ensureMutable();
                map.values[entryIndex] = value;
                return super.setValue(value);
            }
        };
    }

    @Override
    public void remove() {
        if (lastIndex < 0) {
            throw new IllegalStateException("Call next() before removing an element.");
        }
        map.ensureMutable();
        map.removeAt(lastIndex);
        index = lastIndex;
        lastIndex = -1;
    }
}
