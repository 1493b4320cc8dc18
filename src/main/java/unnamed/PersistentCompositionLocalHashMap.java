package unnamed;

import androidx.compose.runtime.CompositionLocal;
import androidx.compose.runtime.ValueHolder;
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNode;

/**
 * A persistent map: put never changes this instance. EMPTY is the shared empty starting point.
 */
public final class PersistentCompositionLocalHashMap extends MatchResultData implements LocalValueMap {
    public static final PersistentCompositionLocalHashMap EMPTY = new PersistentCompositionLocalHashMap(TrieNode.Companion.getEMPTY$runtime(), 0);

    public PersistentCompositionLocalHashMap(TrieNode root, int count) {
        super(root, count);
    }

    public final PersistentCompositionLocalHashMap put(CompositionLocal key, ValueHolder value) {
        TrieNode.ModificationResult result = root.put(key.hashCode(), key, value, 0);
        // A null update leaves the map unchanged, so the same instance is returned.
        if (result == null) {
            return this;
        }
        // The new count is the old count plus the node's size delta.
        return new PersistentCompositionLocalHashMap(result.getNode(), this.count + result.getSizeDelta());
    }

    @Override
    public final boolean containsKey(Object key) {
        // A key of another type can't be present, so the answer is false without a lookup.
        if (!(key instanceof CompositionLocal)) {
            return false;
        }
        return super.containsKey((CompositionLocal) key);
    }

    @Override
    public final boolean containsValue(Object value) {
        if (!(value instanceof ValueHolder)) {
            return false;
        }
        return super.containsValue((ValueHolder) value);
    }

    @Override
    public final Object get(Object key) {
        if (!(key instanceof CompositionLocal)) {
            return null;
        }
        return (ValueHolder) super.get((CompositionLocal) key);
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        if (!(key instanceof CompositionLocal)) {
            return defaultValue;
        }
        return (ValueHolder) super.getOrDefault((CompositionLocal) key, (ValueHolder) defaultValue);
    }
}
