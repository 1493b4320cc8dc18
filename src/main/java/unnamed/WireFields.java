package unnamed;

import okio.Buffer;
import okio.ByteString;

/**
 * Field helpers of the OpenTelemetry log proto's Wire adapters: strings, nested messages, and the
 * fields an adapter does not know, which it keeps as they were (unknown fields).
 */
public final class WireFields {
    private WireFields() {
    }

    public static int sizeOfString(int tag, String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        int length = ByteString.encodeUtf8(value).size();
        return VarInt.size(tag << 3) + VarInt.size(length) + length;
    }

    public static void writeString(SearchQueryListener writer, int tag, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        ByteString bytes = ByteString.encodeUtf8(value);
        writer.writeTag(tag, Context2.LENGTH_DELIMITED);
        writer.writeVarint32(bytes.size());
        writer.writeBytes(bytes);
    }

    /** The size of a message field; the message's own adapter (ValueHolder.adapter) sizes it. */
    public static int sizeOfMessage(int tag, Object message) {
        return message == null ? 0 : ((ValueHolder) message).adapter.computeSizeWithTag(tag, message);
    }

    public static void writeMessage(SearchQueryListener writer, int tag, Object message) {
        if (message != null) {
            ((ValueHolder) message).adapter.writeWithTag(writer, tag, message);
        }
    }

    /** A reader over a length-delimited field's bytes. */
    public static CodedInputReader nested(ByteString bytes) {
        return new CodedInputReader(new Buffer().write(bytes));
    }

    /** Copies the field of tag and wire type that reader is at into unknown, as it was. */
    public static void keepUnknown(CodedInputReader reader, int key, Buffer unknown) {
        SearchQueryListener writer = new SearchQueryListener(unknown);
        writer.writeVarint32(key);
        switch (key & 7) {
            case 0:
                long value = reader.readVarint64();
                while ((value & ~0x7FL) != 0) {
                    unknown.writeByte((int) ((value & 0x7F) | 0x80));
                    value >>>= 7;
                }
                unknown.writeByte((int) value);
                return;
            case 1:
                writer.writeFixed64(reader.readRawLong());
                return;
            case 2:
                ByteString bytes = reader.readBytes();
                writer.writeVarint32(bytes.size());
                writer.writeBytes(bytes);
                return;
            case 5:
                writer.writeFixed32(reader.readRawInt());
                return;
            default:
                reader.skip(key & 7);
        }
    }
}
