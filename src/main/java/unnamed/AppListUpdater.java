package unnamed;

/**
 * Argument checks of AndroidX (androidx.core's Preconditions).
 */
public final class AppListUpdater {
    private AppListUpdater() {
    }

    /** The value itself; null is an error with the given message. */
    public static Object checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    // The role of ProfileInstaller's ProfileVersion: the versions of profile and metadata files.

    /** Android S and up (V015_S): a sectioned profile. */
    public static final byte[] VERSION_SECTIONED = {48, 49, 53, 0};
    /** Android P (V010_P): one compressed body, all headers before all data. */
    public static final byte[] VERSION_COMPRESSED = {48, 49, 48, 0};
    /** Android O MR1 (V009_O_MR1): one compressed body, header and data of each dex together. */
    public static final byte[] VERSION_COMPRESSED_INTERLEAVED = {48, 48, 57, 0};
    /** Android O (V005_O): hot methods written as pairs. */
    public static final byte[] VERSION_METHOD_PAIRS = {48, 48, 53, 0};
    /** Android N (V001_N): method and class indices. */
    public static final byte[] VERSION_METHOD_KEYS = {48, 48, 49, 0};
    /** The first metadata version (METADATA_V001_N). */
    public static final byte[] METADATA_V1 = {48, 48, 49, 0};
    /** The second metadata version (METADATA_V002). */
    public static final byte[] METADATA_V2 = {48, 48, 50, 0};
}
