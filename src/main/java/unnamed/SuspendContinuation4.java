package unnamed;

public final class SuspendContinuation4 extends pf0 {
    public final SuspendWorker receiver;
    public SuspendWorker owner;
    public Object result;
    public int label;

    public SuspendContinuation4(SuspendWorker object, nf0<? super SuspendContinuation4> continuation) {
        super(continuation);
        this.receiver = object;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit of label is set before re-entering execute; the lower bits keep the saved
        // state.
        this.label |= Integer.MIN_VALUE;
        return this.receiver.execute(null, this);
    }
}
