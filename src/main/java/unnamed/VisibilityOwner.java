package unnamed;

/** Listener of a component's reset and of changes to its visibility ({@link EmptyListener}). */
public interface VisibilityOwner {
    void onReset();

    void onVisibilityChanged(boolean visible);
}
