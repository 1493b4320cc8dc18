package unnamed;

public final class TransitionBinder extends TargetSmoother {

    public EvictionHandler host;

    /**
     * A null value still counts as size 1; otherwise its priority is its size.
     */
    @Override
    public final int sizeOf(Object obj) {
        ValueProvider valueProvider = (ValueProvider) obj;
        if (valueProvider == null) {
            return 1;
        }
        return valueProvider.getPriority();
    }

    @Override
    public final void onEntryEvicted(Object obj, Object obj2) {
        CacheKeyValue cacheKeyValue = (CacheKeyValue) obj;
        ValueProvider valueProvider = (ValueProvider) obj2;
        EvictionHandler handler = this.host;
        if (handler != null && valueProvider != null) {
            ResourceRecycler recycler = handler.recycler;
            recycler.recycle(valueProvider, true);
        }
    }

    public TransitionBinder(long j) {
        super(j);
    }
}
