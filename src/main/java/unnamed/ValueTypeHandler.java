package unnamed;

import java.util.List;

/**
 * Writes one scope's logs (the OpenTelemetry log proto's ScopeLogs): the key is the scope's
 * message, the value the list of its log records' messages.
 */
public final class ValueTypeHandler implements EntryOperations {
    public static final ValueTypeHandler DEFAULT_HANDLER = new ValueTypeHandler();

    public static final ProtoFieldInfo SCOPE = ProtoFieldInfo.create("scope", 1, 10);
    public static final ProtoFieldInfo LOG_RECORDS = ProtoFieldInfo.create("logRecords", 2, 18);

    @Override
    public int computeEntrySize(Object key, Object value, SlotTable2 slots) {
        int size = WireSizes.sizeOfMessage(SCOPE, (StreamWriter) key);
        for (Object record : (List) value) {
            size += WireSizes.sizeOfMessage(LOG_RECORDS, (StreamWriter) record);
        }
        return size;
    }

    @Override
    public void writeEntry(ProtoSink sink, Object key, Object value, SlotTable2 slots) {
        sink.writeMessage(SCOPE, (StreamWriter) key);
        for (Object record : (List) value) {
            sink.writeMessage(LOG_RECORDS, (StreamWriter) record);
        }
    }
}
