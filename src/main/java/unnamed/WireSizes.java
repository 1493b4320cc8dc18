package unnamed;

/**
 * Encoded sizes of fields, tag included, as {@link ProtoWriter} writes them (OpenTelemetry's
 * MarshalerUtil).
 */
public final class WireSizes {
    /** A trace id after its tag: its length byte and 16 bytes. */
    public static final int labelLength = 1 + 16;

    /** A span id after its tag: its length byte and 8 bytes. */
    public static final int tagLength = 1 + 8;

    private WireSizes() {
    }

    /** A fixed64 field; 0 is left out. */
    public static int sizeOfLong(ProtoFieldInfo field, long value) {
        return value == 0 ? 0 : field.tagSize + 8;
    }

    /** A bytes field; null or empty bytes are left out. */
    public static int sizeOfBytes(ProtoFieldInfo field, byte[] value) {
        if (value == null || value.length == 0) {
            return 0;
        }
        return field.tagSize + VarInt.size(value.length) + value.length;
    }

    /** A nested message with its length prefix. */
    public static int sizeOfMessage(ProtoFieldInfo field, StreamWriter message) {
        int size = message.getFormatVersion();
        return field.tagSize + VarInt.size(size) + size;
    }

    /** Each message as a field of its own. */
    public static int sizeOfRepeated(ProtoFieldInfo field, StreamWriter[] messages) {
        int size = 0;
        for (StreamWriter message : messages) {
            size += sizeOfMessage(field, message);
        }
        return size;
    }
}
