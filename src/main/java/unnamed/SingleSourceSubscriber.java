package unnamed;

/**
 * A subscriber that takes one source: once m is set it takes none, otherwise it keeps the source
 * (n) it subscribes to.
 */
public class SingleSourceSubscriber {
    public boolean m;
    public SubscriberSource n;
}
