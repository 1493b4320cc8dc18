/*
 * Channel-based flow that merges every flow in an Iterable. produceImpl starts a ResultSink
 * coroutine on a channel sized by this flow's capacity and overflow policy, with a block built
 * from this flow. collectTo launches one child coroutine per element flow, and each child collects
 * into a SendingCollector for the same producer scope, so all elements feed one channel. create
 * rebuilds the flow with a new context, capacity or overflow policy and keeps the same elements.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.ContinuationInterceptor;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlinx.coroutines.flow.internal.SendingCollector;

public final class IterableChannelFlow extends ChannelFlow {
    public final Iterable elements;

    public IterableChannelFlow(Iterable elements, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        super(context, capacity, onBufferOverflow);
        this.elements = elements;
    }

    @Override
    public final Object collectTo(ProducerScope scope, Continuation completion) {
        // A single collector is shared by every child, so all element flows send into the same
        // producer channel.
        var collector = new SendingCollector(scope);
        for (var e : (Iterable<Flow>) elements) {
            CoroutineBuilder.launch(
                scope, null, null,
                new ElementCollectBlock(e, collector, null, 6),
                3
            );
        }
        // Returns as soon as the launches are issued, without waiting for the children to finish.
        return Unit.INSTANCE;
    }

    @Override
    public final ChannelFlow create(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        return new IterableChannelFlow(elements, context, capacity, onBufferOverflow);
    }

    @Override
    public final ResultSink produceImpl(CoroutineScope scope) {
        var block = new ElementCollectBlock(this, null, 4);
        // The channel uses this flow's capacity and overflow policy.
        var channel = ChannelKt.Channel(capacity, onBufferOverflow, null);
        var merged = ContextUtils.merge(scope.getCoroutineContext(), context, true);
        var defaultDispatcher = Dispatchers.getDefault();
        // Add the default dispatcher unless the context already has an interceptor.
        var newContext = merged != defaultDispatcher && merged.get(ContinuationInterceptor.Key) == null
            ? merged.plus(defaultDispatcher)
            : merged;
        var sink = new ResultSink(newContext, channel);
        sink.start(CoroutineStart.DEFAULT, sink, block);
        return sink;
    }
}
