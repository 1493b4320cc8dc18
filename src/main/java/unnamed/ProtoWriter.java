package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.nio.charset.StandardCharsets;

import androidx.health.platform.client.proto.ByteString;

import io.opentelemetry.api.internal.OtelEncodingUtils;

/**
 * Writes protobuf wire format to a stream (CodedOutputStream): tags, varints, fixed-width
 * values and length-delimited bytes and strings. Closing it flushes the stream.
 */
public class ProtoWriter implements AutoCloseable, ProtoSink {
    public final OutputStream out;

    public ProtoWriter(OutputStream out) {
        this.out = out;
    }

    public void writeTag(int fieldNumber, int wireType) throws IOException {
        writeUInt32((fieldNumber << 3) | wireType);
    }

    /** A signed int as a varint: negative values take ten bytes, as int64. */
    public void writeVarint32(int value) throws IOException {
        if (value >= 0) {
            writeUInt32(value);
        } else {
            writeVarint64(value);
        }
    }

    public void writeUInt32(int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    public void writeVarint64(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write(((int) value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    public void writeFixed32(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
        out.write((value >> 16) & 0xFF);
        out.write((value >> 24) & 0xFF);
    }

    public void writeFixed64(long value) throws IOException {
        writeFixed32((int) value);
        writeFixed32((int) (value >> 32));
    }

    public void writeRawByte(byte value) throws IOException {
        out.write(value);
    }

    public void writeRawBytes(byte[] bytes, int offset, int length) throws IOException {
        out.write(bytes, offset, length);
    }

    public void writeBytes(ByteString value) throws IOException {
        writeUInt32(value.size());
        value.writeTo(out);
    }

    public void writeString(String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeUInt32(bytes.length);
        out.write(bytes);
    }

    @Override
    public void close() throws IOException {
        out.flush();
    }

    private void writeFieldTag(ProtoFieldInfo field) throws IOException {
        writeUInt32(field.tag);
    }

    private void writeLengthDelimited(ProtoFieldInfo field, byte[] bytes) throws IOException {
        writeFieldTag(field);
        writeUInt32(bytes.length);
        out.write(bytes);
    }

    @Override
    public void writeLong(ProtoFieldInfo field, long value) {
        try {
            writeFieldTag(field);
            writeFixed64(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void writeEnum(ProtoFieldInfo field, EnumValue value) {
        try {
            writeFieldTag(field);
            writeVarint32(value.value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void writeBytes(ProtoFieldInfo field, byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        try {
            writeLengthDelimited(field, value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void writeMessage(ProtoFieldInfo field, StreamWriter message) {
        writeLengthHeader(field, message.getFormatVersion());
        message.writeContent(this);
        endField();
    }

    @Override
    public void writeRepeated(ProtoFieldInfo field, StreamWriter[] messages) {
        for (StreamWriter message : messages) {
            writeMessage(field, message);
        }
    }

    @Override
    public void writeInt(ProtoFieldInfo field, int value) {
        try {
            writeFieldTag(field);
            writeUInt32(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void writeFixed32(ProtoFieldInfo field, int value) {
        try {
            writeFieldTag(field);
            writeFixed32(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void writeString(ProtoFieldInfo field, String traceId) {
        try {
            writeLengthDelimited(field, OtelEncodingUtils.bytesFromBase16(traceId, 32));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void writeStringField(ProtoFieldInfo field, String spanId) {
        try {
            writeLengthDelimited(field, OtelEncodingUtils.bytesFromBase16(spanId, 16));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void writeLengthHeader(ProtoFieldInfo field, int length) {
        try {
            writeFieldTag(field);
            writeUInt32(length);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void endField() {
        // The length went ahead of the fields, so nothing is left to write.
    }

    @Override
    public void writeValue(ProtoFieldInfo field, Object key, Object value, EntryOperations marshaler, SlotTable2 slots) {
        writeLengthHeader(field, slots.readInt());
        marshaler.writeEntry(this, key, value, slots);
        endField();
    }

    @Override
    public void writeField(ProtoFieldInfo field, StreamWriter message) {
        writeMessage(field, message);
    }

    @Override
    public void writeMap(ProtoFieldInfo field, Map map, EntryOperations marshaler, SlotTable2 slots, BatteryLevel key) {
        map.forEach((entryKey, entryValue) -> writeValue(field, entryKey, entryValue, marshaler, slots));
    }

    @Override
    public void writeMessage(ProtoFieldInfo field, String value, SlotTable2 slots) {
        if (value == null || value.isEmpty()) {
            return;
        }
        try {
            writeLengthDelimited(field, value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void writeInt64(ProtoFieldInfo field, long value) {
        try {
            writeFieldTag(field);
            writeVarint64(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
