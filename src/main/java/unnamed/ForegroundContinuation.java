package unnamed;

/**
 * Resumption state for the owner's i method.
 */
public final class ForegroundContinuation extends pf0 {
    public final com.onesignal.core.internal.application.impl.a owner;
    public int label;
    public Object result;

    public ForegroundContinuation(final com.onesignal.core.internal.application.impl.a owner, final nf0<? super ForegroundContinuation> continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Sets the sign bit of label before re-entering the owner with this same object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.i(this);
    }
}
