package unnamed;

/**
 * Continuation that re-enters {@link StateOwner#collect} after it suspends.
 */
public final class SuspendResumeContinuation3 extends pf0 {
    public Object result;
    public int label;
    public final StateOwner owner;

    public SuspendResumeContinuation3(final StateOwner owner, final nf0<? super SuspendResumeContinuation3> completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        result = obj;
        // Setting the sign bit marks a resume, so collect reuses this continuation and its saved
        // label.
        label |= Integer.MIN_VALUE;
        return owner.collect(null, null, null, 0L, null, null, null, null, this);
    }
}
