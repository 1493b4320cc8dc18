/*
 * Wraps an input stream so that, after mark, reads, skips and available are capped at the
 * readLimit given to mark, until reset lifts the cap. clampToLimit trims each request to the bytes
 * still allowed. consumeBytes then subtracts what was actually read or skipped, so the remaining
 * budget shrinks as data passes.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream2 extends FilterInputStream {

    // Integer.MIN_VALUE means no limit is in effect.
    public int limit = Integer.MIN_VALUE;

    public LimitedInputStream2(InputStream inputStream) {
        super(inputStream);
    }

    public final int available() throws IOException {
        int limit = this.limit;
        if (limit == Integer.MIN_VALUE) {
            return super.available();
        }
        return Math.min(limit, super.available());
    }

    public final long clampToLimit(long count) {
        int limit = this.limit;
        if (limit == 0) {
            // A limit of zero means the budget is used up. read then reports end of stream and
            // skip reports zero bytes.
            return -1;
        }
        // For example, limit 10 with count 64 yields 10. With no limit, count passes through
        // unchanged.
        if (limit != Integer.MIN_VALUE && count > ((long) limit)) {
            count = (long) limit;
        }
        return count;
    }

    public final void consumeBytes(long count) {
        int limit = this.limit;
        // A bulk read that returned -1 leaves the remaining limit unchanged.
        if (limit != Integer.MIN_VALUE && count != -1) {
            this.limit = (int) (((long) limit) - count);
        }
    }

    public final void mark(int readLimit) {
        synchronized (this) {
            super.mark(readLimit);
            // The limit is set right after the superclass marks, under the same lock, so the
            // budget starts at the new mark position.
            this.limit = readLimit;
        }
    }

    public final int read() throws IOException {
        if (clampToLimit(1) == -1) {
            return -1;
        }
        int read = super.read();
        consumeBytes(1);
        return read;
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        long clampToLimit = clampToLimit((long) length);
        if (clampToLimit == -1) {
            return -1;
        }
        int read = super.read(buffer, offset, (int) clampToLimit);
        consumeBytes((long) read);
        return read;
    }

    public final void reset() throws IOException {
        synchronized (this) {
            super.reset();
            // Reset removes the cap entirely rather than restoring the readLimit.
            this.limit = Integer.MIN_VALUE;
        }
    }

    public final long skip(long count) throws IOException {
        long clampToLimit = clampToLimit(count);
        if (clampToLimit == -1) {
            return 0;
        }
        long skip = super.skip(clampToLimit);
        consumeBytes(skip);
        return skip;
    }
}
