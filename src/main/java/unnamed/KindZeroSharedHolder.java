package unnamed;

/**
 * Holder of a shared SharedLibraryObject (R8-obfuscated); DefaultValueFactory kind 0 reads it before it answers.
 */
public final class KindZeroSharedHolder {
    public static final SharedLibraryObject a = new SharedLibraryObject();
}
