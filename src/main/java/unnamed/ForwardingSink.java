/*
 * Base okio Sink that sends every write, flush, close and timeout call straight to a wrapped sink,
 * so subclasses override only the calls they need to change.
 */
package unnamed;

import java.io.IOException;

import okio.Buffer;
import okio.Sink;
import okio.Timeout;

public abstract class ForwardingSink implements Sink {
    private final Sink delegate;

    public ForwardingSink(Sink delegate) {
        // getClass() serves as a null check, so a null delegate throws NullPointerException here
        // at construction.
        delegate.getClass();
        this.delegate = delegate;
    }

    @Deprecated
    public final Sink _deprecated_delegate() {
        return this.delegate;
    }

    @Override
    public void close() throws IOException {
        this.delegate.close();
    }

    public final Sink delegate() {
        return this.delegate;
    }

    @Override
    public void flush() throws IOException {
        this.delegate.flush();
    }

    @Override
    public Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public String toString() {
        // Yields the runtime subclass's simple name followed by the delegate's own toString in
        // parentheses.
        return getClass().getSimpleName() + "(" + this.delegate + ')';
    }

    @Override
    public void write(Buffer byteWriter, long byteCount) throws IOException {
        byteWriter.getClass();
        this.delegate.write(byteWriter, byteCount);
    }
}
