package unnamed;

public final class SuspendStateMachine extends pf0 {
    public SuspendState stateHolder;
    public final SuspendingTask owner;
    public Object result;
    public int label;

    public SuspendStateMachine(SuspendingTask owner, nf0<? super SuspendStateMachine> continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps the lower bits. The result is stored first so
        // process can read it.
        this.label |= Integer.MIN_VALUE;
        return this.owner.process(this);
    }
}
