package unnamed;

/**
 * Single shared closeable whose close() does nothing, for places where nothing needs releasing.
 */
public enum NoOpCloseable implements CloseableResource {
    INSTANCE;

    @Override
    public final void close() {
    }
}
