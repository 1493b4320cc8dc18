package unnamed;

/**
 * Guava's Hashing.smear: spreads a hash code's bits (a multiply, a rotate by 15 and a multiply,
 * the constants of MurmurHash3), so that open-addressed tables indexed by its low bits see
 * every bit of it.
 */
public final class HashUtils {
    private HashUtils() {
    }

    public static int mixHash(int hashCode) {
        return 461845907 * Integer.rotateLeft(hashCode * -862048943, 15);
    }
}
