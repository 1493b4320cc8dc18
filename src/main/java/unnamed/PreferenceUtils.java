package unnamed;

/**
 * Writes of the push SDK's own "OneSignal" preferences.
 */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    public static void putBoolean(PreferenceStore store, String key, boolean value) {
        store.getPrefs().edit().putBoolean(key, value).apply();
    }
}
