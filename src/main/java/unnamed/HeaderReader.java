package unnamed;

import java.io.IOException;

/**
 * Reads the header of an image, as Glide's image header parser reads it (its Reader): unsigned
 * 16- and 8-bit values, a run of bytes, and a skip; the end of the data is an
 * {@link EndOfStreamException}.
 */
public interface HeaderReader {
    int getUInt16();

    short getUInt8();

    int read(byte[] buffer, int byteCount) throws IOException;

    long skip(long total) throws IOException;
}
