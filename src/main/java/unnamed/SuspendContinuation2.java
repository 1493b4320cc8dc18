package unnamed;

public final class SuspendContinuation2 extends pf0 {
    public final RepeatScope owner;
    public FlowCollector3 upstream;
    public Object result;

    public int label;

    public SuspendContinuation2(RepeatScope scope, nf0<? super SuspendContinuation2> continuation) {
        this.owner = scope;
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit marks a resumed call for the suspend function's state machine
        this.label |= 0x80000000;
        // Re-enters execute with this continuation carrying the saved state; every other argument
        // is null.
        return RepeatScope.execute(this.owner, null, null, null, 0, null, this);
    }
}
