package unnamed;

/**
 * Holder of a shared SharedLibraryObject (R8-obfuscated); DefaultValueFactory kind 5 reads it before it answers
 * null.
 */
public final class KindFiveSharedHolder {
    public static final SharedLibraryObject a = new SharedLibraryObject();
}
