package unnamed;

/**
 * Coordinates a request with the fallback request it starts on failure (Glide's
 * RequestCoordinator, as ErrorRequestCoordinator implements it).
 */
public interface RequestParent {
    boolean canSetImage(Request2 request);

    boolean canNotifyStatusChanged(Request2 request);

    boolean canNotifyCleared(Request2 request);

    boolean isAnyResourceSet();

    void onRequestSucceeded(Request2 request);

    void onRequestFailed(Request2 request);

    RequestParent getRoot();

    /** Whether either request finished with a resource. */
    boolean isComplete();
}
