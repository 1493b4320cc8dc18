/*
 * Concrete iterator over a persistent hash map trie that passes the root node and an array of node
 * iterators to PersistentHashMapBaseIterator and adds no behaviour.
 */
package unnamed;

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMapBaseIterator;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNode;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNodeBaseIterator;

public final class StateIterator extends PersistentHashMapBaseIterator {
    public StateIterator(TrieNode source, TrieNodeBaseIterator[] entries) {
        super(source, entries);
    }
}
