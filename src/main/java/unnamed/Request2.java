package unnamed;

/**
 * An image request (Glide's Request): it starts, pauses and clears, and reports its state.
 */
public interface Request2 {
    void begin();

    void clear();

    void pause();

    boolean isRunning();

    boolean isCleared();

    boolean isAnyResourceSet();

    boolean isEquivalentTo(Request2 other);
}
