package unnamed;

/**
 * OneSignal's preference service as its writers see it: stores a string value in a named
 * preference store.
 */
public interface PreferenceWriter {
    void putString(String store, String key, String value);

    /** Stores value, as its text, in a named preference store. */
    default void write(String store, String key, Object value) {
        putString(store, key, String.valueOf(value));
    }
}
