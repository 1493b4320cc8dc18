/*
 * Single shared Closeable whose close does nothing, usable wherever one is required.
 */
package unnamed;

import java.io.Closeable;

public enum NoOpCloseable implements Closeable {
    INSTANCE;

    @Override
    public final void close() {
    }
}
