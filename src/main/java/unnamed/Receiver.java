package unnamed;

/**
 * Told when the state it watches has changed, so it can bring what it shows up to date.
 */
public interface Receiver {
    void onUpdate();
}
