/*
 * Visits map entries for a protobuf-style encoder in two passes that share a SlotTable2. The size
 * pass (kind 0) computes each entry's body length, stores it in a new slot and adds tag, length
 * varint and body to totals[0]. The write pass (kind 1) reads a stored size back through readInt
 * for each length header, then emits the key and value. Each header's length therefore comes from
 * the table the size pass filled.
 */
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BiConsumer;

public final class EntryAccumulator implements BiConsumer {
    public final int kind;
    public final Object source;
    public final ProtoFieldInfo sink;
    public final SlotTable2 sizes;

    /**
     * Size-pass constructor: the first cell of out receives the running total.
     */
    public EntryAccumulator(SlotTable2 sizes, int[] out, ProtoFieldInfo protoFieldInfo) {
        this.kind = 0;
        this.sizes = sizes;
        this.source = out;
        this.sink = protoFieldInfo;
    }

    /**
     * Write-pass constructor: sizes should hold the lengths a size pass recorded for the same
     * entries.
     */
    public EntryAccumulator(ProtoSink protoSink, ProtoFieldInfo protoFieldInfo, SlotTable2 sizes) {
        this.kind = 1;
        this.source = protoSink;
        this.sink = protoFieldInfo;
        this.sizes = sizes;
    }

    @Override
    public final void accept(Object key, Object value) {
        switch (this.kind) {
            case 0:
                // Computes the encoded size of one entry and adds it to the running total.
                int[] totals = (int[]) this.source;
                EntryKey entry = (EntryKey) key;
                SlotTable2 slotTable2 = this.sizes;
                // The slot is reserved before the value is sized, so this entry's length sits
                // ahead of any slots the value computation allocates.
                int index = slotTable2.allocateIndex();
                int keySize = 0;
                // An empty key adds no bytes, and the write pass then omits the key field too.
                if (!entry.data.isEmpty()) {
                    byte[] keyBytes = entry.toByteArray();
                    keySize = FieldSizes.bytesSize(EntryFields.keyField, keyBytes);
                }
                int size = ValueSizes.compute(EntryFields.valueField, entry, value, ValueEncoders.defaultEncoder, slotTable2) + keySize;
                slotTable2.ints[index] = size;
                // Adds tag, varint prefix and body, e.g. tagSize 1 and size 200 add 1 + 2 + 200 =
                // 203.
                totals[0] = totals[0] + this.sink.tagSize + VarInt.size(size) + size;
                return;
            default:
                // Writes one entry as a length-delimited field.
                ProtoSink protoSink = (ProtoSink) this.source;
                SlotTable2 slotTable = this.sizes;
                EntryKey writtenEntry = (EntryKey) key;
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    protoSink.writeLengthHeader(this.sink, slotTable.readInt());
                    // Mirrors the size pass: an empty key writes nothing, keeping output
                    // consistent with the recorded length.
                    if (writtenEntry.data.isEmpty()) {
                        ProtoFieldInfo keyField = EntryFields.keyField;
                    } else {
                        byte[] keyBytes = writtenEntry.toByteArray();
                        protoSink.writeBytes(EntryFields.keyField, keyBytes);
                    }
                    protoSink.writeValue(EntryFields.valueField, writtenEntry, value, ValueEncoders.defaultEncoder, slotTable);
                    protoSink.endField();
                    return;
                } catch (IOException e) {
                    // The IOException is wrapped because BiConsumer.accept cannot throw checked
                    // exceptions.
                    throw new UncheckedIOException(e);
                }
        }
    }
}
