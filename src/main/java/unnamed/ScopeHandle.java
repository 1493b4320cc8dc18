package unnamed;

/**
 * A scope handle that can be released.
 */
public interface ScopeHandle {
    void release();
}
