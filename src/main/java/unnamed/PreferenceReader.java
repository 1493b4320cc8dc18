package unnamed;

/**
 * Message helpers of range checks.
 */
public final class PreferenceReader {
    private PreferenceReader() {
    }

    /**
     * The message for a position index outside 0..size, e.g. "index (5) must not be greater than
     * size (3)". A negative size is an error of the caller.
     */
    public static String formatRangeMessage(String description, int index, int size) {
        if (index < 0) {
            return description + " (" + index + ") must not be negative";
        }
        if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }
        return description + " (" + index + ") must not be greater than size (" + size + ")";
    }

    /** The string stored under key in OneSignal's preference store, or null. */
    public static String getString(String key, PreferenceStore preferences) {
        return preferences.getString("OneSignal", key, null);
    }
}
