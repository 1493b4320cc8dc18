package unnamed;

/**
 * An array of unsigned bytes (Kotlin's UByteArray, boxed): storage holds the bytes.
 */
public final class ByteArrayValue {
    public final byte[] storage;

    public ByteArrayValue(byte[] storage) {
        this.storage = storage;
    }
}
