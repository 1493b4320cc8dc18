package unnamed;

import io.opentelemetry.exporter.internal.marshal.CodedOutputStream;

/** Sizes of varints. */
public final class VarInts {
    private VarInts() {
    }

    /** Bytes that value takes as an unsigned varint, 1 to 5. */
    public static int sizeOf(int value) {
        return CodedOutputStream.computeUInt32SizeNoTag(value);
    }
}
