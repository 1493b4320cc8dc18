package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.coroutines.CoroutineContext;

/**
 * Suspending work that waits for its host's coroutine scope: pending holds the blocks
 * (Function1 of a continuation; pendingCount counts them), and DispatchRunnable3 kind 14 launches
 * one coroutine (ScopeAction) in the host's scope with context that runs them, at most once
 * (started).
 */
public final class ScopeState {
    public final ScopeHost host;
    public final CoroutineContext context;
    public final AtomicBoolean started = new AtomicBoolean();
    public final ArrayDeque pending = new ArrayDeque();
    public int pendingCount;

    public ScopeState(ScopeHost host, CoroutineContext context) {
        this.host = host;
        this.context = context;
    }

    /** Takes the next block to run, or null when none is left. */
    public synchronized kotlin.jvm.functions.Function1 next() {
        kotlin.jvm.functions.Function1 block = (kotlin.jvm.functions.Function1) pending.poll();
        if (block != null) {
            pendingCount--;
        }
        return block;
    }
}
