package unnamed;

/** Encoded sizes of fields, tag included. */
public final class FieldSizes {
    private FieldSizes() {
    }

    /** A bytes field; empty bytes are left out. */
    public static int bytesSize(ProtoFieldInfo field, byte[] bytes) {
        return WireSizes.sizeOfBytes(field, bytes);
    }
}
