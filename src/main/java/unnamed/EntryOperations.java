/*
 * Sizes and writes one key/value entry, both against the same SlotTable2.
 */
package unnamed;

public interface EntryOperations {
    int computeEntrySize(Object key, Object value, SlotTable2 slotTable2);

    void writeEntry(ProtoSink protoSink, Object key, Object value, SlotTable2 slotTable2);
}
