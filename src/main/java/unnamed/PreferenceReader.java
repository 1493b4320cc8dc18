package unnamed;

/**
 * A brush (Compose Brush): applyTo sets up a paint to draw an area of the given size with it,
 * at the given alpha. R8 merged static helpers of other libraries into the same class: message
 * helpers of range checks.
 */
public abstract class PreferenceReader {
    public abstract void applyTo(long size, BrushHolder paint, float alpha);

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
