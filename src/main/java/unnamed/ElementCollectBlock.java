package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * R8-merged suspend lambdas of a channel flow that merges flows (IterableChannelFlow), told apart
 * by kind: 4 is the flow's producer body (its collectTo on the producer scope it receives), 6
 * collects one of the merged flows into the shared collector.
 */
public final class ElementCollectBlock extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Object owner;
    public final Object collector;
    public final int kind;
    public Object receiver;
    public int label;

    public ElementCollectBlock(Object owner, Object collector, Continuation continuation, int kind) {
        super(2, continuation);
        this.owner = owner;
        this.collector = collector;
        this.kind = kind;
    }

    public ElementCollectBlock(Object owner, Continuation continuation, int kind) {
        this(owner, null, continuation, kind);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ElementCollectBlock block = new ElementCollectBlock(this.owner, this.collector, completion, this.kind);
        block.receiver = value;
        return block;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((ElementCollectBlock) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                this.label = 1;
                Object outcome = this.kind == 4
                        ? ((IterableChannelFlow) this.owner).collectTo((ProducerScope) this.receiver, this)
                        : ((Flow) this.owner).collect((FlowCollector) this.collector, this);
                if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return outcome;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
