/*
 * A live view over a MapStorage whose behaviour is chosen by kind: kind 0 acts as the entry set
 * and any other kind acts as the key set. Reads go straight to the storage's size, indexOf and
 * values array. Each removal path calls ensureMutable before it changes anything, so a storage
 * that refuses changes fails first. Adding is never supported. Bulk removal and retention check
 * mutability and then defer to BaseCollection. Iteration creates a MapCollectionIterator whose
 * mode matches the kind.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class MapCollectionView extends BaseCollection {

    /**
     * kind is not checked, so every value other than 0 behaves as the key view.
     */
    public MapCollectionView(MapStorage map, int kind) {
        super(0);
        this.kind = kind;
        this.map = map;
    }
    public final int kind;
    public final MapStorage map;
    @Override
    public final int size() { switch (this.kind) { case 0: return this.map.size; default: return this.map.size; } }
    @Override
    public final boolean add(Object o) { switch (this.kind) { case 0: Map.Entry entry = (Map.Entry) o; entry.getClass(); throw new UnsupportedOperationException(); default: throw new UnsupportedOperationException(); } }
    @Override
    public final boolean addAll(Collection collection) { int kind = this.kind; switch (kind) { case 0: collection.getClass(); throw new UnsupportedOperationException(); default: collection.getClass(); throw new UnsupportedOperationException(); } }
    /**
     * Clearing either view empties the underlying map.
     */
    @Override
    public final void clear() { switch (this.kind) { case 0: default: { MapStorage mapStorage = this.map; mapStorage.clear(); return; } } }
    @Override
    public final boolean contains(Object o) {
        int kind = this.kind; boolean result = false;
        MapStorage mapStorage = this.map; switch (kind) { case 0:
        boolean containsKey; if (o instanceof Map.Entry) { Map.Entry entry = (Map.Entry) o; mapStorage.getClass(); int index = mapStorage.indexOf(entry.getKey()); if (index >= 0) { Object[] values = mapStorage.values; values.getClass(); containsKey = CollectionUtilsKt.equalsSafe(values[index], entry.getValue()); } else { containsKey = false; }
        return containsKey;
        } break; default: result = mapStorage.containsKey(o); } return result;
        }

    @Override
    public boolean containsAll(Collection elements) {
        switch (this.kind) {
            case 0:
                elements.getClass();
                // The entry check is delegated wholesale to the storage.
                return this.map.containsAllEntries(elements);
            default:
                return super.containsAll(elements);
        }
    }
    @Override
    public final boolean isEmpty() { switch (this.kind) { case 0:{
        MapStorage mapStorage = this.map; return mapStorage.isEmpty(); } default: { MapStorage mapStorage = this.map; return mapStorage.isEmpty(); } } }
    @Override
    public final Iterator iterator() { int kind = this.kind; MapStorage mapStorage = this.map; switch (kind) {
        // Iterator mode 0 walks entries and mode 1 walks keys, mirroring the view kind.
        case 0: mapStorage.getClass(); return (Iterator)( new MapCollectionIterator(mapStorage, 0)); default: mapStorage.getClass(); return (Iterator)( new MapCollectionIterator(mapStorage, 1)); } }
    /**
     * Entries are removed only when key and value both match. The key view removes by key alone
     * and returns false when the key is absent.
     */
    @Override
    public final boolean remove(Object o) { int kind = this.kind; MapStorage mapStorage = this.map; boolean removed = true; switch (kind) { case 0: if (o instanceof Map.Entry) { Map.Entry entry = (Map.Entry) o;
    mapStorage.getClass();
    // Checked before the lookup, so a storage that refuses changes fails even when nothing would
    // be removed.
    mapStorage.ensureMutable();
    int index = mapStorage.indexOf(entry.getKey());
    if (index >= 0) { Object[] values = mapStorage.values; values.getClass(); if (CollectionUtilsKt.equalsSafe(values[index], entry.getValue())) { mapStorage.removeAt(index); return removed; } }
    }
    return false; default: mapStorage.ensureMutable(); int index = mapStorage.indexOf(o); if (index < 0) { removed = false; } else { mapStorage.removeAt(index); } return removed; }
}
    @Override
    public final boolean removeAll(Collection elements) { int kind = this.kind;
        MapStorage mapStorage = this.map;
        // A null elements argument fails here, before the mutability check.
        elements.getClass();
        switch (kind) {
            case 0: mapStorage.ensureMutable(); break;
            default: mapStorage.ensureMutable(); } return super.removeAll(elements); }
    @Override
    public final boolean retainAll(Collection elements) { int kind = this.kind;
        MapStorage mapStorage = this.map; elements.getClass();
        switch (kind) {
           default: mapStorage.ensureMutable(); break;
           case 0: mapStorage.ensureMutable(); } return super.retainAll(elements); }

}
