package unnamed;

import io.opentelemetry.exporter.internal.marshal.CodedOutputStream;

/** The size of a length prefix. */
public final class VarInt {
    private VarInt() {
    }

    /** Bytes that length takes as a varint prefix, 1 to 5. */
    public static int size(int length) {
        return CodedOutputStream.computeUInt32SizeNoTag(length);
    }
}
