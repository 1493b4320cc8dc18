/*
 * Holds the suspended state of AdPlacement.execute so it can be resumed: invokeSuspend stores the
 * resumed value in result, sets the top bit of label, and calls execute again with this object.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AdPlacementContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public AdPlacement delegate;
    public final AdPlacement owner;

    public AdPlacementContinuation(final AdPlacement adPlacement, final Continuation continuation) {
        super(continuation);
        this.owner = adPlacement;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return AdPlacement.execute(this.owner, this);
    }
}
