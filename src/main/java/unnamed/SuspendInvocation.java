/*
 * Continuation frame for a suspending call on SuspendScope body. Its public fields can hold the
 * call's values across a suspension, and invokeSuspend resumes by calling body.execute again with
 * this frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendInvocation extends ContinuationImpl {
    public SuspendScope session;
    public String tag;
    public String stageName;
    public InvocationScope scope;
    public InvocationTarget target;
    public Object result;
    public int state;
    public final SuspendScope body;

    public SuspendInvocation(SuspendScope body, Continuation completion) {
        // completion is the caller's continuation, which ContinuationImpl resumes with the final
        // result.
        super(completion);
        this.body = body;
    }

    // Stores the resumed result, flags the continuation as resumed and re-enters the suspending function.
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.body.execute(null, null, null, null, this);
    }
}
