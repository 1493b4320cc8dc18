package unnamed;

/**
 * Posted when an API call found the service gone (DeadObjectException): if the connection is
 * still in that state, the connection counts as lost (suspended, cause 1).
 */
public final class StateRetry implements Runnable {
    public final ConnectedClientState owner;
    public final ClientState state;

    public StateRetry(ConnectedClientState owner, ClientState state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void run() {
        ClientConnection connection = owner.owner;
        connection.lock.lock();
        try {
            if (connection.state == state) {
                state.onSuspended(1);
            }
        } finally {
            connection.lock.unlock();
        }
    }
}
