package unnamed;

/**
 * OneSignal's preference service as its readers see it: a string value of a named preference
 * store, or the default when it holds none.
 */
public interface PreferenceStore {
    String getString(String store, String key, String defaultValue);
}
