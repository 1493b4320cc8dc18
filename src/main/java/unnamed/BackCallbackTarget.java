package unnamed;

/**
 * Something that handles a back invocation of the window.
 */
public interface BackCallbackTarget {
    void handleBack();
}
