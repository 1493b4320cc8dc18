package unnamed;

/**
 * Accepts writes by skipping the bytes in source, so nothing is stored and flush and close do
 * nothing.
 */
public final class DiscardingSink implements DataSink {
    @Override
    public final void write(ByteWriter source, long byteCount) {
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
    public final IoTimeout timeout() {
        return IoTimeout.NONE;
    }
}
