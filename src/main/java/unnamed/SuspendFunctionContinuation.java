package unnamed;

/**
 * Carries the result and label between re-entries of SuspendingHandler.handle.
 */
public final class SuspendFunctionContinuation extends pf0 {
    public final SuspendingHandler owner;
    public Object result;
    public int label;

    public SuspendFunctionContinuation(SuspendingHandler suspendingHandler, nf0<? super SuspendFunctionContinuation> continuation) {
        super(continuation);
        this.owner = suspendingHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The sign bit is OR-ed in and the low 31 bits of label are kept, then handle is
        // re-entered.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.handle(this);
    }
}
