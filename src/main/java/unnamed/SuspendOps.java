package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Top-level suspend function that hands a pending state's items to a result holder; its frame
 * across the suspension is ResumeContinuation3.
 */
public final class SuspendOps {
    private SuspendOps() {
    }

    /**
     * Hands the items of the state to the holder (accept may suspend), then marks the state done:
     * no longer active and with no items left.
     */
    public static Object run(PendingState state, ResultHolder holder, Continuation continuation) {
        ResumeContinuation3 frame;
        if (continuation instanceof ResumeContinuation3
                && (((ResumeContinuation3) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ResumeContinuation3) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ResumeContinuation3(continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                frame.L$0 = state;
                frame.L$1 = holder;
                frame.label = 1;
                if (holder.accept(state.items, frame) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                state = frame.L$0;
                holder = frame.L$1;
                ResultKt.throwOnFailure(frame.result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        state.items = null;
        state.active = false;
        return Unit.INSTANCE;
    }
}
