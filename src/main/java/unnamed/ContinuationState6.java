/*
 * Continuation frame for a suspend function of StateOwner: on resumption it stores the result,
 * flags the label and calls owner.resume with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;

public final class ContinuationState6 extends ContinuationImpl {
    public int label;

    public ArrayList collected;

    public Object result;

    public final StateOwner owner;

    public ContinuationState6(StateOwner owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        var lableUseless = label;
        // Sets the sign bit and keeps the low bits; for example, label 1 becomes 0x80000001.
        label = lableUseless | Integer.MIN_VALUE;
        return owner.resume(this);
    }
}
