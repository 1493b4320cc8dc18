package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes an attribute's value as the OpenTelemetry common proto's AnyValue: a string, boolean,
 * integer or floating-point value in its own field, a list as an array of such values. The key
 * is not read; the value's type picks the field.
 */
public final class ValueEncoders implements EntryOperations {
    public static final ValueEncoders defaultEncoder = new ValueEncoders();

    public static final ProtoFieldInfo STRING_VALUE = ProtoFieldInfo.create("stringValue", 1, 10);
    public static final ProtoFieldInfo BOOL_VALUE = ProtoFieldInfo.create("boolValue", 2, 16);
    public static final ProtoFieldInfo INT_VALUE = ProtoFieldInfo.create("intValue", 3, 24);
    public static final ProtoFieldInfo DOUBLE_VALUE = ProtoFieldInfo.create("doubleValue", 4, 33);
    public static final ProtoFieldInfo ARRAY_VALUE = ProtoFieldInfo.create("arrayValue", 5, 42);
    /** The values of an ArrayValue. */
    public static final ProtoFieldInfo ARRAY_VALUES = ProtoFieldInfo.create("values", 1, 10);

    /** The size of an AnyValue holding value. */
    private static int valueSize(Object value) {
        if (value instanceof String) {
            int length = ((String) value).getBytes(StandardCharsets.UTF_8).length;
            return STRING_VALUE.tagSize + VarInt.size(length) + length;
        }
        if (value instanceof Boolean) {
            return BOOL_VALUE.tagSize + 1;
        }
        if (value instanceof Double || value instanceof Float) {
            return DOUBLE_VALUE.tagSize + 8;
        }
        if (value instanceof Number) {
            long number = ((Number) value).longValue();
            return INT_VALUE.tagSize + io.opentelemetry.exporter.internal.marshal.CodedOutputStream.computeInt64SizeNoTag(number);
        }
        if (value instanceof List) {
            int arraySize = arraySize((List) value);
            return ARRAY_VALUE.tagSize + VarInt.size(arraySize) + arraySize;
        }
        throw new IllegalArgumentException("Unsupported attribute value: " + value);
    }

    private static int arraySize(List values) {
        int size = 0;
        for (Object element : values) {
            int elementSize = valueSize(element);
            size += ARRAY_VALUES.tagSize + VarInt.size(elementSize) + elementSize;
        }
        return size;
    }

    private static void writeValue(ProtoSink sink, Object value) {
        if (value instanceof String) {
            if (((String) value).isEmpty()) {
                sink.writeLengthHeader(STRING_VALUE, 0);
                sink.endField();
            } else {
                sink.writeMessage(STRING_VALUE, (String) value, null);
            }
        } else if (value instanceof Boolean) {
            sink.writeInt(BOOL_VALUE, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            sink.writeLong(DOUBLE_VALUE, Double.doubleToRawLongBits(number));
        } else if (value instanceof Number) {
            long number = ((Number) value).longValue();
            sink.writeInt64(INT_VALUE, number);
        } else if (value instanceof List) {
            List values = (List) value;
            sink.writeLengthHeader(ARRAY_VALUE, arraySize(values));
            for (Object element : values) {
                sink.writeLengthHeader(ARRAY_VALUES, valueSize(element));
                writeValue(sink, element);
                sink.endField();
            }
            sink.endField();
        } else {
            throw new IllegalArgumentException("Unsupported attribute value: " + value);
        }
    }

    @Override
    public int computeEntrySize(Object key, Object value, SlotTable2 slots) {
        return valueSize(value);
    }

    @Override
    public void writeEntry(ProtoSink sink, Object key, Object value, SlotTable2 slots) {
        writeValue(sink, value);
    }
}
