package unnamed;

/**
 * A watch change that a snapshot flow manager has not committed yet (Compose's
 * MultiSubscriptionSnapshotFlowManager.Add and RemoveScope): channel now watches value, or, with
 * a null value, watches nothing any more.
 */
public final class SubscriptionEntry {
    public final Object value;
    public final SubscriptionKey channel;

    public SubscriptionEntry(Object value, SubscriptionKey channel) {
        this.value = value;
        this.channel = channel;
    }
}
