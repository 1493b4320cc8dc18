package unnamed;

/**
 * A source that a subscriber subscribes to through a.
 */
public interface SubscriberSource {
    void a(SingleSourceSubscriber subscriber);
}
