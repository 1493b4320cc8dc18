package unnamed;

/**
 * Callbacks for start and stop, and for each node added or removed. R8 merged a second listener
 * into this interface (Glide's ConnectivityListener: onStateChanged); each implementation takes
 * the calls of its own role, and the others do nothing.
 */
public interface StateListener {
    public default void onStart() {
    }

    public default void onAdded(Node node) {
    }

    public default void onRemoved(Node node) {
    }

    public default void onStop() {
    }

    public default void onStateChanged(boolean connected) {
    }
}
