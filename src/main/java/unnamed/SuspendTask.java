package unnamed;

public final class SuspendTask extends pf0 {
    public Object result;
    public int label;
    public final SuspendOwner owner;

    public SuspendTask(SuspendOwner suspendOwner, nf0<? super SuspendTask> continuation) {
        super(continuation);
        this.owner = suspendOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label before handing this task back to execute with null arguments.
        this.label |= Integer.MIN_VALUE;
        int i = SuspendOwner.DEFAULT_VALUE;
        return this.owner.execute(null, null, null, this);
    }
}
