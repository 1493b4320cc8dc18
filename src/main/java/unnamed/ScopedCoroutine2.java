package unnamed;

import kotlin.Unit;

public final class ScopedCoroutine2 extends CoroutineContinuation2 {
    @Override
    public final ChannelFlowBase copyWith(CoroutineContextRef context, int capacity, OverflowPolicy overflow) {
        return new ScopedCoroutine2(upstream, context, capacity, overflow);
    }

    @Override
    public final FlowSource getUpstream() {
        return upstream;
    }

    /**
     * A suspension marker from upstream is passed through, and any other result becomes
     * UnitValue.INSTANCE.
     */
    @Override
    public final Object resumeWith(ResultHolder resultHolder, SuspendContinuation continuation) {
        Object result = upstream.collect(resultHolder, continuation);

        if (result == CoroutineIntrinsics.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public ScopedCoroutine2(FlowSource upstream, CoroutineContextRef context, int capacity, OverflowPolicy overflow) {
        super(upstream, context, capacity, overflow);
    }
}
