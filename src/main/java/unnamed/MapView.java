/*
 * Presents a PersistentHashMapBuilder as a live mutable set: kind 0 views its entries and any
 * other kind views its keys. Lookups, iteration, removal and clear act directly on the builder, so
 * changes made through the view change the map and the reverse. Adding throws in every kind, and
 * size and clear behave the same in both kinds.
 */
package unnamed;

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMapBuilder;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMapBuilderBaseIterator;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMapBuilderEntriesIterator;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNodeBaseIterator;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNodeKeysIterator;

import java.util.Iterator;
import java.util.Map;

public final class MapView extends MutableSetBase {
    public final int kind;
    public final PersistentHashMapBuilder map;

    public MapView(int kind, PersistentHashMapBuilder map) {
        super(0);
        this.kind = kind;
        this.map = map;
    }

    @Override // unnamed.MutableSetBase
    public final boolean add(Object obj) {
        // Both branches throw UnsupportedOperationException; the kind 0 cast only checks that the
        // argument is a Map.Entry.
        switch (this.kind) {
            case 0:
                Map.Entry entry = (Map.Entry) obj;
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // unnamed.MutableSetBase
    public final void clear() {
        switch (this.kind) {
            case 0:
                this.map.clear();
                return;
            default:
                this.map.clear();
                return;
        }
    }

    @Override // unnamed.MutableSetBase
    public final boolean contains(Object obj) {
        switch (this.kind) {
            case 0:
                // An entry matches only if its key maps to an equal value. For a map {a→null}, the
                // entry (a, null) gets null and then passes containsKey, so the result is true.
                // The entry (b, null) fails containsKey and returns false.
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    Object value = this.map.get(entry.getKey());
                    if (value != null) {
                        return value.equals(entry.getValue());
                    }
                    if (entry.getValue() == null && this.map.containsKey(entry.getKey())) {
                        return true;
                    }
                }
                return false;
            default:
                return this.map.containsKey(obj);
        }
    }

    @Override // unnamed.MutableSetBase
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new PersistentHashMapBuilderEntriesIterator(this.map);
            default:
                // Each call builds a fresh array of eight key iterators for the base iterator, so
                // separate iterations share no cursor state.
                TrieNodeBaseIterator[] slots = new TrieNodeBaseIterator[8];
                for (int i = 0; i < 8; i++) {
                    slots[i] = new TrieNodeKeysIterator();
                }
                return new PersistentHashMapBuilderBaseIterator(this.map, slots);
        }
    }

    @Override // unnamed.MutableSetBase
    public final boolean remove(Object obj) {
        switch (this.kind) {
            case 0:
                if (!(obj instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) obj;
                // Map.remove(key, value) removes the mapping only if the key is currently mapped
                // to that value, so (a, 1) leaves a→2 in place.
                return this.map.remove(entry.getKey(), entry.getValue());
            default:
                PersistentHashMapBuilder target = this.map;
                // containsKey is checked first because remove returns the old value, which can be
                // null even when the key existed, so that value cannot show whether anything was
                // removed.
                if (!target.containsKey(obj)) {
                    return false;
                }
                target.remove(obj);
                return true;
        }
    }

    @Override // unnamed.MutableSetBase
    public final int size() {
        switch (this.kind) {
            case 0:
                // The entry count is the same as the key count, so both views report the builder's
                // size.
                return this.map.getSize();
            default:
                return this.map.getSize();
        }
    }
}
