package unnamed;

/**
 * Holder of a shared ep4 (R8-obfuscated); DefaultValueFactory kind 5 reads it before it answers
 * null.
 */
public final class ca4 {
    public static final ep4 a = new ep4();
}
