package unnamed;

/**
 * A key that goes back to its pool for reuse once it is no longer needed (Glide's Poolable).
 */
public interface Poolable {
    void release();
}
