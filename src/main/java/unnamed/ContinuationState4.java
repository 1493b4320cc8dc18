/*
 * Continuation frame for a suspending ConditionalFlow.accept call, with fields for the step and
 * argument it carries between suspensions.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationState4 extends ContinuationImpl {

    public int labelBits;

    public final ConditionalFlow owner;

    public Object result;

    public ConditionalFlow currentStep;

    public Object savedArg;

    public ContinuationState4(final ConditionalFlow owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Setting the sign bit marks this as a resumed call before accept is entered again with
        // this frame.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.accept(null, this);
    }
}
