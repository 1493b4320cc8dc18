package unnamed;

/**
 * Watches the state of an AssetFileOpener client on its behalf; a client has two, the primary one
 * and its fallback.
 */
public final class StateObserver {
    public final AssetFileOpener owner;
    public final boolean primary;

    public StateObserver(AssetFileOpener owner, boolean primary) {
        this.owner = owner;
        this.primary = primary;
    }
}
