package unnamed;

/**
 * Holder of a shared OtherSharedLibraryObject (R8-obfuscated); DefaultValueFactory kind 6 reads it before it answers
 * null.
 */
public final class DefaultValueInitHolder {
    public static final OtherSharedLibraryObject a = new OtherSharedLibraryObject();
}
