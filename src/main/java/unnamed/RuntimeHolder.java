package unnamed;

/**
 * Holder of a runtime whose inUse flag (an AtomicBoolean) a StreamHandle clears when it closes.
 */
public class RuntimeHolder {
    public Object inUse;

    /** Releases the runtime: its inUse flag is cleared. */
    public void close() {
        if (inUse instanceof java.util.concurrent.atomic.AtomicBoolean) {
            ((java.util.concurrent.atomic.AtomicBoolean) inUse).set(false);
        }
    }

    // The role of datatransport's runtime component (TransportRuntimeComponent): provider gives its
    // one TransportRuntime.
    public Object provider;
}
