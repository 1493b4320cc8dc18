package unnamed;

/**
 * Two operations over a pair of objects and a SlotTable2: ordering them, and writing them into a
 * ProtoSink.
 */
public interface EntryOperations {
    int computeEntrySize(Object obj, Object obj2, SlotTable2 slotTable2);

    void writeEntry(ProtoSink protoSink, Object obj, Object obj2, SlotTable2 slotTable2);
}
