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
}
