package unnamed;

/**
 * Holder of a shared fa0 (R8-obfuscated); DefaultValueFactory kind 6 reads it before it answers
 * null.
 */
public final class od4 {
    public static final fa0 a = new fa0();
}
