package unnamed;

/**
 * Target that attaches a subscription source under a name.
 */
public interface SubscriptionTarget {
    void attach(SubscriptionSource source, String name);
}
