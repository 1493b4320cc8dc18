package unnamed;

/**
 * Applies the key of an action.
 */
public interface KeyHandler {
    void applyKey(String key);
}
