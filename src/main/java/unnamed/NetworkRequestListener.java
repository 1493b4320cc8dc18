package unnamed;

/**
 * A listener of whether the network a request asks for is there (WorkManager's network
 * constraint), told by the shared network callback (SharedNetworkCallback).
 */
public interface NetworkRequestListener {
    void onConstraintChanged(boolean met);
}
