package unnamed;

/**
 * Carries the result and label between re-entries of SuspendingCollector.collect.
 */
public final class SyncSuspendContinuation extends pf0 {
    public final SuspendingCollector owner;
    public Object result;
    public int label;

    public SyncSuspendContinuation(SuspendingCollector suspendingCollector, nf0<? super SyncSuspendContinuation> continuation) {
        super(continuation);
        this.owner = suspendingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // OR-ing in the sign bit keeps the low 31 bits of label, so a stored step survives the
        // re-entry into collect.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.collect(null, null, null, this);
    }
}
