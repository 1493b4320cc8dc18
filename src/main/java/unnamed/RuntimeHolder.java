package unnamed;

/**
 * Holder of a runtime whose inUse flag (an AtomicBoolean) a StreamHandle clears when it closes.
 */
public class RuntimeHolder {
    public Object inUse;
}
