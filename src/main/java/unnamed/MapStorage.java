package unnamed;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A map kept in two parallel arrays of keys and values, in insertion order (Kotlin's MapBuilder):
 * mutable until build() freezes it. Its entry and key sets are live views
 * ({@link MapCollectionView}).
 */
public final class MapStorage extends AbstractMap {
    public Object[] keys = new Object[8];
    public Object[] values = new Object[8];
    public int size;
    public boolean readOnly;

    /** The index of key, or -1 when the map lacks it. */
    public int indexOf(Object key) {
        for (int i = 0; i < size; i++) {
            if (CollectionUtilsKt.equalsSafe(keys[i], key)) {
                return i;
            }
        }
        return -1;
    }

    /** Throws when the map was frozen by build(). */
    public void ensureMutable() {
        if (readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    /** Freezes the map and returns it. */
    public MapStorage build() {
        readOnly = true;
        return this;
    }

    /** Removes the entry at index; the later entries move down one place. */
    public void removeAt(int index) {
        int moved = size - index - 1;
        System.arraycopy(keys, index + 1, keys, index, moved);
        System.arraycopy(values, index + 1, values, index, moved);
        size--;
        keys[size] = null;
        values[size] = null;
    }

    /** Whether every element is an entry of this map, key and value alike. */
    public boolean containsAllEntries(Collection entries) {
        for (Object element : entries) {
            if (!(element instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) element;
            int index = indexOf(entry.getKey());
            if (index < 0 || !CollectionUtilsKt.equalsSafe(values[index], entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        return indexOf(key) >= 0;
    }

    @Override
    public Object get(Object key) {
        int index = indexOf(key);
        return index >= 0 ? values[index] : null;
    }

    @Override
    public Object put(Object key, Object value) {
        ensureMutable();
        int index = indexOf(key);
        if (index >= 0) {
            Object old = values[index];
            values[index] = value;
            return old;
        }
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        keys[size] = key;
        values[size] = value;
        size++;
        return null;
    }

    @Override
    public void clear() {
        ensureMutable();
        Arrays.fill(keys, 0, size, null);
        Arrays.fill(values, 0, size, null);
        size = 0;
    }

    @Override
    public Set entrySet() {
        return new MapCollectionView(this, 0);
    }

    @Override
    public Set keySet() {
        return new MapCollectionView(this, 1);
    }
}
