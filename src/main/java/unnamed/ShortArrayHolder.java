package unnamed;

/**
 * An array of unsigned shorts (Kotlin's UShortArray, boxed): array holds the values.
 */
public final class ShortArrayHolder {
    public final short[] array;

    public ShortArrayHolder(short[] array) {
        this.array = array;
    }
}
