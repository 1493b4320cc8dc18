package unnamed;

import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Top-level suspend function that hands the values gathered in a collector state on to a flow
 * collector one step at a time; its frame across a suspension is ContinuationState.
 */
public final class SuspendingSteps {
    private SuspendingSteps() {
    }

    /**
     * Emits each value of collector to source while flow stays open (emit may suspend), tallying
     * each in target. With consume, a value leaves collector once it is emitted; with close, flow
     * is closed when all values are handed on.
     */
    public static Object execute(FlowCollector2 source, EmitTarget target, FlowHandle flow,
            CollectorState collector, boolean consume, boolean close, Continuation continuation) {
        ContinuationState frame;
        if (continuation instanceof ContinuationState
                && (((ContinuationState) continuation).labelState & Integer.MIN_VALUE) != 0) {
            frame = (ContinuationState) continuation;
            frame.labelState -= Integer.MIN_VALUE;
        } else {
            frame = new ContinuationState(continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Iterator iterator;
        switch (frame.labelState) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                iterator = collector.values.iterator();
                break;
            case 1:
                source = frame.source;
                target = frame.target;
                flow = frame.flow;
                collector = frame.collector;
                iterator = frame.iterator;
                consume = frame.flagP;
                close = frame.flagQ;
                ResultKt.throwOnFailure(frame.result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        while (!flow.closed && iterator.hasNext()) {
            Object value = iterator.next();
            if (consume) {
                iterator.remove();
            }
            target.count++;
            target.last = value;
            frame.source = source;
            frame.target = target;
            frame.flow = flow;
            frame.collector = collector;
            frame.iterator = iterator;
            frame.flagP = consume;
            frame.flagQ = close;
            frame.labelState = 1;
            if (source.emit(value, frame) == suspended) {
                return suspended;
            }
        }
        if (close) {
            flow.closed = true;
        }
        return Unit.INSTANCE;
    }
}
