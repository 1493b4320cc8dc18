package unnamed;

/**
 * Callbacks for start and stop, and for each node added or removed.
 */
public interface StateListener {
    public void onStart();

    public void onAdded(Node node);

    public void onRemoved(Node node);

    public void onStop();
}
