/*
 * Inserts a fixed header block and one orientation byte into an image stream, right after the
 * source's first two bytes. bytesRead tracks output position. Positions 0 and 1 come from the
 * source, 2 through 30 come from EXIF_HEADER, 31 is the orientation, and later positions continue
 * the source from its third byte. Mark and reset are refused because that counter cannot rewind.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExifOrientationStream extends FilterInputStream {
    public static final byte[] EXIF_HEADER = {-1, -31, 0, 28, 69, 120, 105, 102, 0, 0, 77, 77, 0, 0, 0, 0, 0, 8, 0, 1,
            1, 18, 0, 2, 0, 0, 0, 1, 0};
    public static final int EXIF_HEADER_LENGTH = 31;
    public final byte orientation;
    public int bytesRead;

    public ExifOrientationStream(final InputStream in, final int orientation) {
        super(in);
        // Accepts -1 through 8; the value is kept narrowed to a byte.
        if (orientation < -1 || orientation > 8) {
            ArgumentChecks.fail("Cannot add invalid orientation: " + orientation);
            throw null;
        }
        this.orientation = (byte)orientation;
    }

    @Override
    public void mark(final int readlimit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        // Position 2 maps to EXIF_HEADER index 0; an end-of-stream result does not advance the
        // counter.
        final int read = ((this.bytesRead < 2 || this.bytesRead > 31) ? super.read() : ((this.bytesRead == 31) ? this.orientation : (ExifOrientationStream.EXIF_HEADER[this.bytesRead - 2] & 0xFF)));
        if (read != -1) {
            ++this.bytesRead;
        }
        return read;
    }

    @Override
    public int read(final byte[] buffer, final int byteOffset, final int byteCount) throws IOException {
        int min;
        if (this.bytesRead > 31) {
            min = super.read(buffer, byteOffset, byteCount);
        }
        else if (this.bytesRead == 31) {
            buffer[byteOffset] = this.orientation;
            min = 1;
        }
        else if (this.bytesRead < 2) {
            // Reads no more than the remaining prefix, so source data never lands past position 1,
            // where the header must begin.
            min = super.read(buffer, byteOffset, 2 - this.bytesRead);
        }
        else {
            // Stops at the header end: at bytesRead 10 with 100 requested, 21 bytes are copied
            // from index 8, leaving bytesRead at 31 for the orientation byte.
            min = Math.min(31 - this.bytesRead, byteCount);
            System.arraycopy(ExifOrientationStream.EXIF_HEADER, this.bytesRead - 2, buffer, byteOffset, min);
        }
        if (min > 0) {
            this.bytesRead += min;
        }
        return min;
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long skip(final long byteCount) throws IOException {
        final long skip = super.skip(byteCount);
        if (skip > 0L) {
            this.bytesRead += (int)skip;
        }
        return skip;
    }
}
