package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

import okio.BufferedSink;

/**
 * Writes protobuf wire format to a sink (Wire's ProtoWriter); a failure of the sink is thrown as
 * UncheckedIOException.
 */
public final class SearchQueryListener {
    public final BufferedSink sink;

    public SearchQueryListener(BufferedSink sink) {
        this.sink = sink;
    }

    /** The tag of a field: its number and how its value is laid out. */
    public void writeTag(int fieldNumber, Context2 encoding) {
        writeVarint32((fieldNumber << 3) | encoding.value);
    }

    /** An unsigned varint. */
    public void writeVarint32(int value) {
        try {
            while ((value & ~0x7F) != 0) {
                sink.writeByte((value & 0x7F) | 0x80);
                value >>>= 7;
            }
            sink.writeByte(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeFixed32(int value) {
        try {
            sink.writeIntLe(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeFixed64(long value) {
        try {
            sink.writeLongLe(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The role of Play services' failed-connection callback holder (R8 merged it here): callback
    // is the listener told when a client fails to connect.
    public Object callback;

    public SearchQueryListener(Object callback) {
        this.sink = null;
        this.callback = callback;
    }

    /** An int32 value: a varint, ten bytes for a negative one. */
    public void writeInt32(int value) {
        if (value >= 0) {
            writeVarint32(value);
            return;
        }
        try {
            long v = value;
            while ((v & ~0x7FL) != 0) {
                sink.writeByte((int) ((v & 0x7F) | 0x80));
                v >>>= 7;
            }
            sink.writeByte((int) v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Raw bytes. */
    public void writeBytes(okio.ByteString bytes) {
        try {
            sink.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
