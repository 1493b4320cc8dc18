package unnamed;

/**
 * An action run later: a library runnable (DispatchRunnable3's kind 7) calls its one
 * no-argument method on the object it holds; the library class is not identified.
 */
public interface DeferredAction {
    void perform();
}
