package unnamed;

/**
 * The markers of a Lottie composition (obfuscated collection type).
 */
public final class gn4 {
}
