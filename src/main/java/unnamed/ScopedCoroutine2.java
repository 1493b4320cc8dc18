/*
 * Flow operator that collects the upstream flow straight into the downstream collector when no
 * channel is needed. Fusing with another buffer or context goes through create. create rebuilds
 * the same operator over the same upstream with the new context, capacity and overflow policy.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlinx.coroutines.flow.internal.ChannelFlowOperator;

public final class ScopedCoroutine2 extends ChannelFlowOperator {
    @Override
    public final ChannelFlow create(CoroutineContext context, int capacity, BufferOverflow overflow) {
        return new ScopedCoroutine2(flow, context, capacity, overflow);
    }

    @Override
    public final Flow dropChannelOperators() {
        return flow;
    }

    @Override
    public final Object flowCollect(FlowCollector resultHolder, Continuation continuation) {
        Object result = flow.collect(resultHolder, continuation);

        // The suspension marker is passed through so the caller suspends; a finished collect is
        // reported as Unit whatever upstream returned.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public ScopedCoroutine2(Flow upstream, CoroutineContext context, int capacity, BufferOverflow overflow) {
        super(upstream, context, capacity, overflow);
    }
}
