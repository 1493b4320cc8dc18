package unnamed;

/**
 * What DispatchHolder.checkReady requires its delegate to be (it only checks the delegate is one);
 * its library can't be told, and no member of it is used.
 */
public interface PrefetchHost {
}
