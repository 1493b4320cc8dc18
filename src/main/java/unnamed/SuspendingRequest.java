package unnamed;

public final class SuspendingRequest extends pf0 {
    public b63 source;
    public q53 state;
    public boolean started;
    public final b63 target;
    public Object result;
    public int label;
    public SuspendingRequest(b63 receiver, nf0<? super SuspendingRequest> completion) {
        super(completion);
        this.target = receiver;
    }

    @Override
    public final Object invokeSuspend(final Object args) {
        this.result = args;
        // Setting the sign bit marks this call as a resumption, so target.b continues from this
        // object's saved state.
        this.label |= Integer.MIN_VALUE;
        return this.target.b(null, false, false, this);
    }
}
