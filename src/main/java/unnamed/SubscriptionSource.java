package unnamed;

/**
 * Source that a SubscriptionTarget attaches under a name.
 */
public interface SubscriptionSource {
}
