package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.ContinuationInterceptor;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class IterableChannelFlow extends ContinuationImpl2 {
    public final Iterable elements;

    public IterableChannelFlow(Iterable elements, CoroutineContext context, int capacity, fx onBufferOverflow) {
        super(context, capacity, onBufferOverflow);
        this.elements = elements;
    }

    @Override
    public final Object collectTo(ResultSink scope, Continuation completion) {
        // One coroutine is launched per element, and all of them share a single collector. This
        // method returns right after launching them.
        var collector = new SinkCollector(scope);
        for (var e : (Iterable<k81>) elements) {
            CoroutineBuilder.launch(
                scope, null, null,
                new ElementCollectBlock(e, collector, null, 6),
                3
            );
        }
        return Unit.INSTANCE;
    }

    @Override
    public final ContinuationImpl2 fuse(CoroutineContext context, int capacity, fx onBufferOverflow) {
        // Fusing keeps the same elements and changes only the context, capacity and overflow
        // policy.
        return new IterableChannelFlow(elements, context, capacity, onBufferOverflow);
    }

    @Override
    public final ResultSink produceFlow(DataSourceProvider scope) {
        var block = new ElementCollectBlock(this, null, 4);
        // The channel uses this flow's capacity and suspends when it is full.
        var channel = ConstraintUtils.createChannel(capacity, 4, fx.SUSPEND);
        var merged = ContextUtils.merge(scope.getContext(), context, true);
        var defaultDispatcher = DispatcherDefaults.DEFAULT;
        // Add the default dispatcher unless the context already has an interceptor.
        var newContext = merged != defaultDispatcher && merged.get(ContinuationInterceptor.Key) == null
            ? merged.plus(defaultDispatcher)
            : merged;
        var sink = new ResultSink(newContext, channel);
        sink.start(StartMode.DEFAULT, sink, block);
        return sink;
    }
}
