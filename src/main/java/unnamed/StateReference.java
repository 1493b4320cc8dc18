package unnamed;

/**
 * The entries iterator of a persistent hash map builder (kotlinx.collections.immutable's
 * PersistentHashMapBuilderEntriesIterator): holder is the {@link MapState} that walks the trie,
 * which its entries write through.
 */
public final class StateReference {
    public final Object holder;

    public StateReference(MapState holder) {
        this.holder = holder;
    }
}
