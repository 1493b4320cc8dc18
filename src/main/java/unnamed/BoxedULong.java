package unnamed;

/**
 * An unsigned 64-bit value boxed as an object (Kotlin's ULong, as the app's build names it): k
 * holds its 64 bits, read as unsigned.
 */
public final class BoxedULong {
    public final long k;

    public BoxedULong(long k) {
        this.k = k;
    }
}
