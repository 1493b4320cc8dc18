package unnamed;

/**
 * What a KeyedSource is built from: the key that names it.
 */
public final class KeyedSourceSpec {
    public final String key;

    public KeyedSourceSpec(String key) {
        this.key = key;
    }
}
