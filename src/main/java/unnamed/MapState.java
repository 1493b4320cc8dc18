package unnamed;

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMapBuilder;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNode;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNodeBaseIterator;

/**
 * The walk of a persistent hash map builder's trie by one of its iterators
 * (kotlinx.collections.immutable's PersistentHashMapBuilderBaseIterator): slots holds one node
 * iterator per trie level, index the deepest level in use, locked whether there is a next entry,
 * version the builder's modification count it last agreed with.
 */
public final class MapState {
    public final PersistentHashMapBuilder map;
    public final TrieNodeBaseIterator[] slots;
    public int index;
    public boolean locked;
    public int version;

    public MapState(PersistentHashMapBuilder map, TrieNodeBaseIterator[] slots) {
        this.map = map;
        this.slots = slots;
        this.version = map.getModCount$runtime();
    }

    /**
     * Points the walk at key again after the trie under it changed: from node down, each level's
     * iterator is set to the entry or child node that keyHash leads to (5 bits a level; below 30
     * bits the colliding keys are searched in turn).
     */
    public void resetPath(int keyHash, TrieNode node, Object key, int pathIndex) {
        int shift = pathIndex * 5;
        if (shift > 30) {
            Object[] buffer = node.getBuffer$runtime();
            slots[pathIndex].reset(buffer, buffer.length, 0);
            while (!java.util.Objects.equals(slots[pathIndex].currentKey(), key)) {
                slots[pathIndex].moveToNextKey();
            }
            index = pathIndex;
            return;
        }
        int keyPositionMask = 1 << ((keyHash >> shift) & 31);
        if (node.hasEntryAt$runtime(keyPositionMask)) {
            slots[pathIndex].reset(node.getBuffer$runtime(), 2 * node.entryCount$runtime(), node.entryKeyIndex$runtime(keyPositionMask));
            index = pathIndex;
            return;
        }
        int nodeIndex = node.nodeIndex$runtime(keyPositionMask);
        TrieNode targetNode = node.nodeAtIndex$runtime(nodeIndex);
        slots[pathIndex].reset(node.getBuffer$runtime(), 2 * node.entryCount$runtime(), nodeIndex);
        resetPath(keyHash, targetNode, key, pathIndex + 1);
    }
}
