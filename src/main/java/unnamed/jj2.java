package unnamed;

/**
 * Holder of a shared ep4 (R8-obfuscated); DefaultValueFactory kind 0 reads it before it answers.
 */
public final class jj2 {
    public static final ep4 a = new ep4();
}
