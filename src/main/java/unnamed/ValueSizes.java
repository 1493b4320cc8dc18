package unnamed;

/** Sizes of nested messages whose writer reads their size back from the slot table. */
public final class ValueSizes {
    private ValueSizes() {
    }

    /**
     * The size of the field holding the message that marshaler makes of key and value, tag and
     * length prefix included; the message's own size is kept in the next int slot of slots, for
     * the write pass to read in the same order.
     */
    public static int compute(ProtoFieldInfo field, Object key, Object value, EntryOperations marshaler, SlotTable2 slots) {
        int index = slots.allocateIndex();
        int size = marshaler.computeEntrySize(key, value, slots);
        slots.ints[index] = size;
        return field.tagSize + VarInt.size(size) + size;
    }
}
