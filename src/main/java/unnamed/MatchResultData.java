package unnamed;

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMap;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNode;

import java.util.AbstractMap;
import java.util.Set;

/**
 * A persistent hash map (kotlinx.collections.immutable's PersistentHashMap, as the Compose
 * runtime carries it): root is the hash trie of its entries and count (also size) how many there
 * are. Nothing changes it; a put gives a new map over the trie that put returns.
 */
public class MatchResultData extends AbstractMap {
    public static final MatchResultData EMPTY = new MatchResultData(TrieNode.Companion.getEMPTY$runtime(), 0);

    public final TrieNode root;
    public final int count;
    public final int size;

    public MatchResultData(TrieNode root, int count) {
        this.root = root;
        this.count = count;
        this.size = count;
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public boolean containsKey(Object key) {
        return root.containsKey(key != null ? key.hashCode() : 0, key, 0);
    }

    @Override
    public Object get(Object key) {
        return root.get(key != null ? key.hashCode() : 0, key, 0);
    }

    @Override
    public Set entrySet() {
        return new PersistentHashMap(root, count).entrySet();
    }
}
