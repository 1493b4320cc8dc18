/*
 * Carries the suspended locals of SuspendingService.execute between resumptions: argument, both
 * strings, configValue and target live here. invokeSuspend stores the result, sets the sign bit of
 * label and re-enters execute with seven null arguments and this object.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class InvokeSuspendContinuation extends ContinuationImpl {
    public SavedArgument argument;
    public Object result;
    public int label;
    public SuspendingService target;
    public String stringA;
    public String stringB;
    public Function0 configValue;

    public InvokeSuspendContinuation(SuspendingService owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    public final SuspendingService owner;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, null, null, null, null, null, null, this);
    }
}
