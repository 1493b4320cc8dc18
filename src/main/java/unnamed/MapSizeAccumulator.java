package unnamed;

import java.util.function.BiConsumer;

/**
 * Adds up the fields that the entries of a map take, each as a nested message of handler
 * (OpenTelemetry's repeated element pair size calculator): each entry's message size is kept in
 * the next int slot of slots, for the write pass to read in the same order.
 */
public final class MapSizeAccumulator implements BiConsumer {
    public int total;
    public int tagSize;
    public EntryOperations handler;
    public SlotTable2 slots;

    @Override
    public void accept(Object key, Object value) {
        int index = slots.allocateIndex();
        int size = handler.computeEntrySize(key, value, slots);
        slots.ints[index] = size;
        total += tagSize + VarInt.size(size) + size;
    }
}
