/*
 * A read-only Set view over the keys of a MatchResultData. Size and membership are delegated to
 * that map, and iteration starts a PersistentOrderedSetIterator at baseRef over the same map.
 * EMPTY uses EndOfChain as both chain ends together with the empty map.
 */
package unnamed;

import kotlin.collections.AbstractSet;
import kotlin.jvm.internal.markers.KMappedMarker;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.persistentOrderedSet.PersistentOrderedSetIterator;
import androidx.compose.runtime.external.kotlinx.collections.immutable.internal.EndOfChain;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class MapKeySet extends AbstractSet implements Set, Collection, KMappedMarker {
    public static final MapKeySet EMPTY = new MapKeySet(EndOfChain.INSTANCE, EndOfChain.INSTANCE, MatchResultData.EMPTY);
    public final Object baseRef;
    public final Object baseValue;
    public final MatchResultData map;

    public MapKeySet(Object root, Object leaf, MatchResultData map) {
        this.baseRef = root;
        this.baseValue = leaf;
        this.map = map;
    }

    @Override
    public final int getSize() {
        // The size comes straight from the map's size field and is not counted by walking the
        // chain.
        return this.map.size;
    }

    @Override
    public final boolean contains(Object value) {
        return this.map.containsKey(value);
    }

    @Override
    public final Iterator iterator() {
        // Each call builds a new iterator from baseRef, so separate iterations keep separate
        // positions.
        return new PersistentOrderedSetIterator(this.baseRef, this.map);
    }
}
