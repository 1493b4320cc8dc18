/*
 * Adapts a coroutine dispatcher to the Executor interface. Each task is handed to the dispatcher,
 * or is run at once on the calling thread when the dispatcher says no dispatch is needed.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlin.coroutines.EmptyCoroutineContext;

import java.util.concurrent.Executor;

public final class DispatchingExecutor2 implements Executor {
    public final CoroutineDispatcher dispatcher;

    public DispatchingExecutor2(CoroutineDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        CoroutineDispatcher dispatcher = this.dispatcher;
        // The empty context is used because a plain Runnable carries no coroutine context of its
        // own.
        if (dispatcher.isDispatchNeeded(EmptyCoroutineContext.INSTANCE)) {
            dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, runnable);
        } else {
            runnable.run();
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        return this.dispatcher.toString();
    }
}
