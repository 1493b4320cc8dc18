package unnamed;

import androidx.collection.ArrayMap;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Iterator over an ArrayMap's entries by index, as the map's own entry set iterates them; each
 * entry reads and writes the map at its index.
 */
public final class AnimatorEntryIterator implements Iterator {
    public final ArrayMap map;
    public int index = -1;
    public int end;
    public boolean entryValid;

    public AnimatorEntryIterator(ArrayMap map) {
        this.map = map;
        this.end = map.size() - 1;
    }

    @Override
    public boolean hasNext() {
        return index < end;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        index++;
        entryValid = true;
        final int at = index;
        return new Map.Entry() {
            @Override
            public Object getKey() {
                return map.keyAt(at);
            }

            @Override
            public Object getValue() {
                return map.valueAt(at);
            }

            @Override
            public Object setValue(Object value) {
                return map.setValueAt(at, value);
            }
        };
    }

    @Override
    public void remove() {
        if (!entryValid) {
            throw new IllegalStateException();
        }
        map.removeAt(index);
        index--;
        end--;
        entryValid = false;
    }
}
