package unnamed;

import androidx.work.impl.model.WorkSpec;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Static helpers that R8 merged into one class; here WorkManager's generational id of a work spec and
 * Compose's redraw request of a draw node;
 * and a suspend filter of nodes into a collector (its frame is ResumeContinuation).
 */
public abstract class NodeFilter {

    /** The id and generation of the work spec. */
    public static WorkIdentity toWorkIdentity(WorkSpec spec) {
        return new WorkIdentity(spec.id, spec.getGeneration());
    }

    /** An AIDL parcelable argument: a presence flag (0 for null), then the value itself. */
    public static void writeParcelable(android.os.Parcel parcel, android.os.Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        value.writeToParcel(parcel, 0);
    }

    /** Asks an attached draw node to be drawn again (Compose invalidateDraw); a detached one draws on attach anyway. */
    public static void invalidateNode(ModifierNodeBase node) {
        if (node.isAttached) {
            node.coordinator.invalidateLayer();
        }
    }

    /**
     * Sets the paint's alpha from a fraction (Compose's TextPaint.setAlpha): 0 to 1 becomes 0 to
     * 255, rounded; NaN leaves the paint as it is.
     */
    public static void applyAlpha(android.text.TextPaint paint, float alpha) {
        if (!Float.isNaN(alpha)) {
            paint.setAlpha(Math.round(Math.max(0.0f, Math.min(1.0f, alpha)) * 255.0f));
        }
    }

    /**
     * Emits each node of the scope that its predicate keeps to the scope's collector, in order
     * (emit may suspend); answers how many were kept.
     */
    public static Object filter(FilterScope scope, Continuation continuation) {
        ResumeContinuation frame;
        if (continuation instanceof ResumeContinuation
                && (((ResumeContinuation) continuation).resumeState & Integer.MIN_VALUE) != 0) {
            frame = (ResumeContinuation) continuation;
            frame.resumeState -= Integer.MIN_VALUE;
        } else {
            frame = new ResumeContinuation(continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        FilterState state;
        switch (frame.resumeState) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                state = new FilterState(scope.nodes.iterator());
                break;
            case 1:
                scope = frame.scope;
                state = frame.state;
                ResultKt.throwOnFailure(frame.result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        while (state.remaining.hasNext()) {
            Object node = state.remaining.next();
            if (scope.predicate.invoke(node) == Boolean.TRUE) {
                state.kept++;
                frame.scope = scope;
                frame.state = state;
                frame.resumeState = 1;
                if (scope.collector.emit(node, frame) == suspended) {
                    return suspended;
                }
            }
        }
        return Integer.valueOf(state.kept);
    }
}
