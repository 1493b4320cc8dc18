package unnamed;

import java.util.ArrayList;

public final class SuspendingContinuation2 extends CoroutineFrame {

    public StateMachine machine;
    public String text;
    public ArrayList items;
    public Object result;
    public int label;
    public final StateMachine target;

    public SuspendingContinuation2(StateMachine target, ResumeTarget<? super SuspendingContinuation2> completion) {
        super(completion);
        this.target = target;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.target.execute(null, null, this);
    }
}
