package unnamed;

/** An item waiting in a {@link PendingQueueOwner}'s queue; it is prepared before it is queued. */
public class PendingItem {
    public volatile boolean prepared;

    public void prepare() {
        prepared = true;
    }
}
