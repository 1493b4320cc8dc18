/*
 * Wraps an input stream in one of two modes fixed by the constructor. Mode 0 caps the bytes that
 * can be read or skipped at 1,048,577 and keeps that cap consistent across mark and reset. Mode 1
 * passes every call to FilterInputStream and only counts the bytes read in markPosition. Both read
 * methods rethrow IOException unchecked, so they need no throws clause.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends FilterInputStream {
    /**
     * Bytes still allowed in mode 0; reads return -1 once it reaches zero, even if the wrapped
     * stream has more.
     */
    public long remaining;

    public LimitedInputStream(BufferedInputStream bufferedInputStream, long limit) {
        super(bufferedInputStream);
        // Mode 1 stores the given limit in remaining, but its reads don't consume it; markPosition
        // starts at 0 and grows with each byte read.
        this.mode = 1;
        this.remaining = limit;
    }

    public final int mode;
    public long markPosition;

    public LimitedInputStream(InputStream inputStream) {
        super(inputStream);
        this.mode = 0;
        this.markPosition = -1L;
        this.remaining = 1048577L;
    }

    @Override
    public int available() throws IOException {
        switch (this.mode) {
            case 0:
                // Never reports more than the remaining cap; the int cast stays in range because
                // in.available() is itself an int.
                return (int) Math.min(this.in.available(), this.remaining);
            default:
                return super.available();
        }
    }

    @Override
    public void mark(int readLimit) {
        switch (this.mode) {
            case 0:
                synchronized (this) {
                    this.in.mark(readLimit);
                    // Saves the cap alongside the wrapped stream's mark, so reset gives back the
                    // bytes that get reread after it.
                    this.markPosition = this.remaining;
                }
                return;
            default:
                super.mark(readLimit);
                return;
        }
    }

    @Override
    public final int read() {
        try {
            switch (this.mode) {
                case 0:
                    long left = this.remaining;
                    if (left == 0) {
                        return -1;
                    }
                    int read = this.in.read();
                    if (read != -1) {
                        this.remaining--;
                    }
                    return read;
                default:
                    int read2 = super.read();
                    if (read2 != -1) {
                        this.markPosition++;
                    }
                    return read2;
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) {
        try {
            switch (this.mode) {
                case 0:
                    long left = this.remaining;
                    if (left == 0) {
                        return -1;
                    }
                    // Shrinks the request to what the cap allows: with 10 bytes left, a 4096-byte
                    // read asks the wrapped stream for at most 10.
                    int min = (int) Math.min(length, left);
                    int read = this.in.read(buffer, offset, min);
                    if (read != -1) {
                        this.remaining -= read;
                    }
                    return read;
                default:
                    int read2 = super.read(buffer, offset, length);
                    if (read2 != -1) {
                        this.markPosition += read2;
                    }
                    return read2;
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void reset() throws IOException {
        switch (this.mode) {
            case 0:
                synchronized (this) {
                    // Fails before touching the wrapped stream when it can't rewind or no mark was
                    // taken; otherwise the cap returns to its value at mark time.
                    if (!this.in.markSupported()) {
                        throw new IOException("Mark not supported");
                    }
                    if (this.markPosition == -1) {
                        throw new IOException("Mark not set");
                    }
                    this.in.reset();
                    this.remaining = this.markPosition;
                }
                return;
            default:
                super.reset();
                return;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        switch (this.mode) {
            case 0:
                // Skipped bytes count against the cap just like read ones, using the count the
                // wrapped stream actually skipped.
                long min = Math.min(n, this.remaining);
                long skip = this.in.skip(min);
                this.remaining -= skip;
                return skip;
            default:
                return super.skip(n);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception propagates unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
