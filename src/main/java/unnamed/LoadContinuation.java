/*
 * Continuation that holds Loader.load's state across suspension. On resume it records the result,
 * sets label's top bit and calls load with itself; its fields keep the key, the pending pair
 * arrays and the loader between steps.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public String key;

    public final Loader owner;
    public int label;
    public Object result;
    public Pair2[] pendingB;
    public Loader sourceState;
    public Pair2[] pendingA;

    public LoadContinuation(final Loader owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.load(this);
    }
}
