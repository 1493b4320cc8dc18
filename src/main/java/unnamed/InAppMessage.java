package unnamed;

/**
 * An in-app message that handles the key of a clicked action.
 */
public interface InAppMessage {
    void handleKey(String key);
}
