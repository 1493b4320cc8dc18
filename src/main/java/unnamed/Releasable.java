package unnamed;

/**
 * A resource that can be released.
 */
public interface Releasable {
    void release();
}
