package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

import okio.BufferedSource;

/**
 * Reads protobuf wire format from a source (Wire's ProtoReader); a failure of the source is
 * thrown as UncheckedIOException.
 */
public final class CodedInputReader {
    public final BufferedSource source;

    public CodedInputReader(BufferedSource source) {
        this.source = source;
    }

    /**
     * The unknown fields of each message begun and not yet ended, innermost last (Wire's
     * ProtoReader bufferStack; each nested message has a reader over its own bytes here, so no
     * read limit is kept).
     */
    private final java.util.ArrayList<okio.Buffer> unknownFields = new java.util.ArrayList<>();

    /**
     * Begins a message (Wire's beginMessage): its unknown fields collect apart from those of the
     * message around it. Returns the token that getItem takes to end it.
     */
    public int getSize() {
        int token = unknownFields.size();
        unknownFields.add(new okio.Buffer());
        return token;
    }

    /**
     * Ends the message that getSize(token) began (Wire's endMessageAndGetUnknownFields) and gives
     * its unknown fields as they were read, empty when there were none.
     */
    public okio.ByteString getItem(int token) {
        if (token < 0 || token >= unknownFields.size()) {
            throw new IllegalStateException("No message begun for token " + token);
        }
        okio.Buffer fields = unknownFields.get(token);
        while (unknownFields.size() > token) {
            unknownFields.remove(unknownFields.size() - 1);
        }
        return fields.readByteString();
    }

    /**
     * Keeps the field that was just read as key (field number and wire type) among the current
     * message's unknown fields (Wire's readUnknownField).
     */
    public void setCapacity(int key) {
        if (unknownFields.isEmpty()) {
            throw new IllegalStateException("No message begun");
        }
        WireFields.keepUnknown(this, key, unknownFields.get(unknownFields.size() - 1));
    }

    /** A fixed64 value: eight bytes, least significant first. */
    public long readRawLong() {
        try {
            return source.readLongLe();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A fixed32 value: four bytes, least significant first. */
    public int readRawInt() {
        try {
            return source.readIntLe();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** True when nothing is left to read. */
    public boolean exhausted() {
        try {
            return source.exhausted();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An unsigned varint of up to 64 bits. */
    public long readVarint64() {
        try {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                int b = source.readByte() & 0xFF;
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new java.net.ProtocolException("Malformed varint");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An int32 value (a varint; negative values take ten bytes). */
    public int readInt32() {
        return (int) readVarint64();
    }

    /** A length-delimited value's bytes. */
    public okio.ByteString readBytes() {
        try {
            return source.readByteString(readVarint64());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Skips a value laid out as wireType (0 varint, 1 fixed64, 2 length-delimited, 5 fixed32). */
    public void skip(int wireType) {
        try {
            switch (wireType) {
                case 0:
                    readVarint64();
                    return;
                case 1:
                    source.skip(8);
                    return;
                case 2:
                    source.skip(readVarint64());
                    return;
                case 5:
                    source.skip(4);
                    return;
                default:
                    throw new java.net.ProtocolException("Unexpected wire type " + wireType);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
