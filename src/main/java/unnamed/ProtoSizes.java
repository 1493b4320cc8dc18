package unnamed;

/** Encoded sizes of nested messages. */
public final class ProtoSizes {
    private ProtoSizes() {
    }

    /** The field of the message: tag, length prefix and the message. */
    public static int computeTagSize(ProtoFieldInfo field, StreamWriter message) {
        return WireSizes.sizeOfMessage(field, message);
    }
}
