package unnamed;

public final class SuspendResumeContinuation2 extends pf0 {
    public int label;
    public final SuspendingOperation owner;
    public Object result;

    public SuspendResumeContinuation2(SuspendingOperation owner, nf0<? super SuspendResumeContinuation2> continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks this as a resumed call when execute reads this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, null, this);
    }
}
