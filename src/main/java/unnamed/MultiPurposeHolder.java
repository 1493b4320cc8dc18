package unnamed;

import java.util.LinkedHashMap;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * R8-merged class of several roles; here a keeper of pending states by key, each handed to the
 * holder's result holder by a suspending run (its frame is ContinuationState7).
 */
public class MultiPurposeHolder {
    /** Pending states by key, in the order they were put. */
    public final LinkedHashMap pendingStates = new LinkedHashMap();
    /** Where the items of a pending state go. */
    public ResultHolder results;

    /**
     * Hands the state pending under key to the holder's results (SuspendOps.run, which may
     * suspend) and then drops it from the pending states; a key with nothing pending is done at
     * once.
     */
    public static Object suspendRun(MultiPurposeHolder holder, String key, Continuation continuation) {
        ContinuationState7 frame;
        if (continuation instanceof ContinuationState7
                && (((ContinuationState7) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ContinuationState7) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ContinuationState7(holder, continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        LinkedHashMap map;
        PendingState state;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                map = holder.pendingStates;
                state = (PendingState) map.get(key);
                if (state == null) {
                    return Unit.INSTANCE;
                }
                frame.savedMap = map;
                frame.savedKey = key;
                frame.savedState = state;
                frame.savedHolder = holder;
                frame.label = 1;
                if (SuspendOps.run(state, holder.results, frame) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                map = frame.savedMap;
                key = frame.savedKey;
                state = frame.savedState;
                holder = frame.savedHolder;
                ResultKt.throwOnFailure(frame.result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        if (map.get(key) == state) {
            map.remove(key);
        }
        return Unit.INSTANCE;
    }

    // Lottie's OffscreenLayer.ComposeOp role (kind 9): how an offscreen layer is composed back
    // onto its canvas, with alpha (0-255) and a drop shadow (colorFilter), none when null.
    public int kind;
    public int alpha = 255;
    public DrawContext colorFilter;

    public MultiPurposeHolder() {
    }

    public MultiPurposeHolder(int kind) {
        this.kind = kind;
    }
}
