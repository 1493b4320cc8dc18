package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import androidx.health.platform.client.proto.ByteString;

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
}
