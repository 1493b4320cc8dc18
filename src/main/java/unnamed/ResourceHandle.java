package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * A handle on an open resource (the stream it was made for); closing the handle closes the
 * resource.
 */
public final class ResourceHandle implements Closeable {
    public final int kind;
    public final Closeable resource;

    public ResourceHandle(int kind, Closeable resource) {
        this.kind = kind;
        this.resource = resource;
    }

    @Override
    public void close() throws IOException {
        this.resource.close();
    }
}
