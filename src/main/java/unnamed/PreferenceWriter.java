package unnamed;

/**
 * OneSignal's preference service as its writers see it: stores a string value in a named
 * preference store.
 */
public interface PreferenceWriter {
    void putString(String store, String key, String value);
}
