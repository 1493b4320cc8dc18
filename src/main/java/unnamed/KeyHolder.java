package unnamed;

/**
 * Holds the key of an action.
 */
public interface KeyHolder {
    String getKey();
}
