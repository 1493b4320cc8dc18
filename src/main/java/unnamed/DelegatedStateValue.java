/*
 * A map entry whose setValue writes through to the PersistentHashMapBuilder held by the owner's
 * MapState and also keeps its own copy of the value. getValue reads only that copy, so it shows
 * the last setValue even after the key has left the map.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMutableMap;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMapBuilder;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNodeBaseIterator;

// Mutable holder delegating state value lookup/assignment to the current map state within
// the stored state reference.
public final class DelegatedStateValue extends ReadOnlyEntry implements KMutableMap.Entry {

    public final StateReference owner;
    /**
     * setValue updates this copy before it checks the map, so the copy changes even when nothing
     * is written through.
     */
    public Object value;

    public DelegatedStateValue(StateReference owner, Object key, Object value) {
        super(0, key, value);

        this.owner = owner;
        this.value = value;
    }


    @Override
    public Object getValue() {

        return value;
    }


    @Override
    public Object setValue(Object newValue) {
        Object currentValue = this.value;
        this.value = newValue;
        MapState mapState = (MapState) this.owner.holder;

        PersistentHashMapBuilder map = mapState.map;
        Object key = this.key;

        // If the key has been removed from the map, the map is left alone and the previous local
        // value is still returned.
        if (!map.containsKey(key)) {
            return currentValue;
        }

        // When locked, the key at the current slot and its hash (0 for a null key) are saved
        // before put. resetPath can then rebuild the path to that same key in the possibly
        // reshaped trie.
        if (mapState.locked) {
            if (!mapState.locked) {
                MultiFunctionAdapter.throwNoSuchElement();
                return null;
            }
            TrieNodeBaseIterator slot = mapState.slots[mapState.index];
            Object readIndex = slot.currentKey();
            int i = readIndex != null ? readIndex.hashCode() : 0;

            map.put(key, newValue);
            // rebuilds the iteration path from the map's current root
            mapState.resetPath(i, map.getNode$runtime(), readIndex, 0);
        }
        else map.put(key, newValue);

        // Stores the builder's modification count after this write as the owner's version.
        mapState.version = map.getModCount$runtime();
        return currentValue;
    }


}
