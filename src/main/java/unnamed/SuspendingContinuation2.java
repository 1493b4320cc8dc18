/*
 * The suspension frame for StateMachine.execute. It keeps the machine, text and items locals and
 * the resume label between suspensions. invokeSuspend stores the resumed result, marks the label,
 * and calls execute again with null arguments and this frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;

public final class SuspendingContinuation2 extends ContinuationImpl {

    public StateMachine machine;
    public String text;
    public ArrayList items;
    public Object result;
    /**
     * The low bits give the resume point. The sign bit set in invokeSuspend tells execute that
     * this is a resumption.
     */
    public int label;
    public final StateMachine target;

    public SuspendingContinuation2(StateMachine target, Continuation completion) {
        super(completion);
        this.target = target;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.target.execute(null, null, this);
    }
}
