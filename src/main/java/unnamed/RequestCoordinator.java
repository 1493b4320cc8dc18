package unnamed;

/**
 * Coordinates a thumbnail request with its full request (Glide's RequestCoordinator): which child
 * may set the image or report its status, and the outcome of each child.
 */
public interface RequestCoordinator {
    boolean canSetImage(Request2 request);

    boolean canNotifyStatusChanged(Request2 request);

    boolean canNotifyCleared(Request2 request);

    boolean isAnyResourceSet();

    void onRequestSucceeded(Request2 request);

    void onRequestFailed(Request2 request);

    RequestCoordinator getRoot();

    /** Whether the full request failed. */
    boolean isFailed();
}
