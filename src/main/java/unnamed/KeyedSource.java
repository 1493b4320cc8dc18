/*
 * Keeps the key from a KeyedSourceSpec as name, next to the spec itself, a cachedName slot that
 * starts null, and one static map shared by all instances.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class KeyedSource {
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
    /**
     * Volatile, so a value written on one thread is visible to readers on others.
     */
    public volatile String cachedName;
    public final String name;
    public final KeyedSourceSpec source;

    public KeyedSource(KeyedSourceSpec keyedSourceSpec) {
        String key = keyedSourceSpec.key;
        this.cachedName = null;
        this.name = key;
        this.source = keyedSourceSpec;
    }
}
