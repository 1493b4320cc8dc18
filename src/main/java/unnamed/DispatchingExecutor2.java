package unnamed;

import java.util.concurrent.Executor;

/**
 * Adapts the dispatcher to Executor. A task is dispatched only when isDispatchNeeded says so.
 * Otherwise it runs on the calling thread before execute returns.
 */
public final class DispatchingExecutor2 implements Executor {
    public final CoroutineDispatcher2 dispatcher;

    public DispatchingExecutor2(CoroutineDispatcher2 dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        CoroutineDispatcher2 dispatcher = this.dispatcher;
        if (dispatcher.isDispatchNeeded(DispatcherKey.INSTANCE)) {
            dispatcher.dispatch(DispatcherKey.INSTANCE, runnable);
        } else {
            runnable.run();
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        // Shows the dispatcher's text, so logs name the dispatcher rather than this wrapper.
        return this.dispatcher.toString();
    }
}
