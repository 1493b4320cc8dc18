package unnamed;

import java.io.IOException;

/**
 * Passes every call to the wrapped sink. Subclasses override only the calls they intercept.
 */
public abstract class ForwardingSink implements DataSink {
    private final DataSink delegate;

    public ForwardingSink(DataSink delegate) {
        // A null delegate fails here with NullPointerException instead of on first use.
        delegate.getClass();
        this.delegate = delegate;
    }

    /**
     * Returns the same object as delegate().
     */
    @DeprecatedMember
    public final DataSink _deprecated_delegate() {
        return this.delegate;
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    public final DataSink delegate() {
        return this.delegate;
    }

    @Override
    public void flush() throws IOException {
        this.delegate.flush();
    }

    @Override
    public SinkTimeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + this.delegate + ')';
    }

    @Override
    public void write(ByteWriter byteWriter, long byteCount) throws IOException {
        // A null source fails before anything reaches the delegate.
        byteWriter.getClass();
        this.delegate.write(byteWriter, byteCount);
    }
}
