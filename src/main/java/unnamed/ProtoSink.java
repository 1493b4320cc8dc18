package unnamed;

import java.util.Map;

/**
 * Where a message marshaler ({@link StreamWriter}) writes its fields: the proto writer over the
 * output stream. Each write member writes one field, tag first (OpenTelemetry's Serializer);
 * a failure of the stream is thrown as UncheckedIOException.
 */
public interface ProtoSink {
    /** A fixed64 field; 0 is written too (callers skip it when it is the default). */
    void writeLong(ProtoFieldInfo field, long value);

    /** An enum field as the varint of its number. */
    void writeEnum(ProtoFieldInfo field, EnumValue value);

    /** A bytes field; null or empty bytes write nothing. */
    void writeBytes(ProtoFieldInfo field, byte[] value);

    /** A nested message, prefixed by its size. */
    void writeMessage(ProtoFieldInfo field, StreamWriter message);

    /** Each message as a field of its own. */
    void writeRepeated(ProtoFieldInfo field, StreamWriter[] messages);

    /** A uint32 field. */
    void writeInt(ProtoFieldInfo field, int value);

    /** A fixed32 field. */
    void writeFixed32(ProtoFieldInfo field, int value);

    /** A trace id given as 32 hex digits, written as its 16 bytes. */
    void writeString(ProtoFieldInfo field, String traceId);

    /** A span id given as 16 hex digits, written as its 8 bytes. */
    void writeStringField(ProtoFieldInfo field, String spanId);

    /** The tag and length of a nested message whose fields follow. */
    void writeLengthHeader(ProtoFieldInfo field, int length);

    /** Ends a nested message begun by writeLengthHeader. */
    void endField();

    /**
     * A nested message of the key and value that marshaler writes; its size is the next one the
     * size pass left in slots.
     */
    void writeValue(ProtoFieldInfo field, Object key, Object value, EntryOperations marshaler, SlotTable2 slots);

    /** A nested message of a marshaler whose size it knows. */
    void writeField(ProtoFieldInfo field, StreamWriter message);

    /**
     * Each entry of the map as a nested message that marshaler writes, sized from slots in the
     * order of the size pass; key names the slot a reusable writer would be kept in.
     */
    void writeMap(ProtoFieldInfo field, Map map, EntryOperations marshaler, SlotTable2 slots, BatteryLevel key);

    /** A string field; null or empty strings write nothing. */
    void writeMessage(ProtoFieldInfo field, String value, SlotTable2 slots);

    /** An int64 field as a varint. */
    void writeInt64(ProtoFieldInfo field, long value);
}
