package unnamed;

/**
 * A resource held by Glide's active-resource cache (its EngineResource), as a weak reference to it
 * sees it: keepAlive tells whether it may go back to the memory cache once released.
 */
public final class ReferencedValue {
    public final boolean keepAlive;

    public ReferencedValue(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}
