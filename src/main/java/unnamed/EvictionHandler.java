package unnamed;

/**
 * Told when Glide's memory cache evicts a resource (Glide's Engine as the cache's
 * ResourceRemovedListener): the resource goes to its recycler.
 */
public final class EvictionHandler {
    public final ResourceRecycler recycler = new ResourceRecycler();
}
