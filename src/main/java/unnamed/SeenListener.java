package unnamed;

/** Listener that a {@link SeenTracker} reports seen ids to. */
public interface SeenListener {
}
