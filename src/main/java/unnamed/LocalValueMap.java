package unnamed;

/**
 * A persistent map of composition locals to the holders of their values (Compose's
 * PersistentCompositionLocalMap), as {@link PersistentCompositionLocalHashMap} implements it.
 */
public interface LocalValueMap {
}
