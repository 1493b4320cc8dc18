package unnamed;

/**
 * Reads an image header byte by byte (the reader of Glide's DefaultImageHeaderParser): unsigned
 * 8- and 16-bit values, runs of bytes, and skips.
 */
public interface Rewinder {
    int getUInt16();

    short getUInt8();

    /** Reads up to len bytes into b; -1 when none could be read. */
    int read(byte[] b, int len);

    long skip(long count);
}
