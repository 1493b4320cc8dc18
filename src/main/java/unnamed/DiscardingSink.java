/*
 * An okio Sink that drops all data written to it and never times out.
 */
package unnamed;

import java.io.EOFException;

import okio.Buffer;
import okio.Sink;
import okio.Timeout;

public final class DiscardingSink implements Sink {
    @Override
    public final void write(Buffer source, long byteCount) throws EOFException {
        // Throws NullPointerException when source is null.
        source.getClass();
        source.skip(byteCount);
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void close() {
    }

    @Override
    public final Timeout timeout() {
        return Timeout.NONE;
    }
}
