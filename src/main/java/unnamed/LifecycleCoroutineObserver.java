/*
 * Drives coroutine work from Android lifecycle events. ON_CREATE launches a collecting job,
 * ON_START releases queued continuations and a stopped FlowHost, ON_STOP marks the FlowHost
 * stopped, and ON_DESTROY shuts it down. The ResumeQueue inside the ContinuationHolder and the
 * stopped flag of the FlowHost are touched only under their own locks. ON_START can arrive
 * repeatedly, but the queue is drained only while its resumed flag is false, and draining sets
 * that flag to true.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;

public final class LifecycleCoroutineObserver implements LifecycleEventObserver {
    public final CoroutineScope scope;
    public final ContinuationHolder holder;
    public final FlowHost flowHost;
    public final FlowCollector3 dispatchContext;

    public LifecycleCoroutineObserver(CoroutineScope coroutineScope, ContinuationHolder continuationHolder, FlowHost flowHost, FlowCollector3 flowCollector3) {
        this.scope = coroutineScope;
        this.holder = continuationHolder;
        this.flowHost = flowHost;
        this.dispatchContext = flowCollector3;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Object continuation = null;
        switch (event) {
            case ON_CREATE:
                {
                    // UNDISPATCHED runs the new job on the calling thread right away, up to its
                    // first suspension, so collection begins inside the ON_CREATE callback itself.
                    CoroutineBuilder.launch(this.scope, null, CoroutineStartMode.UNDISPATCHED, new LifecycleCollectJob(this.dispatchContext, this.flowHost, source, this, null, 5), 1);
                    return;
                }
            case ON_START:
                {
                    ContinuationHolder continuationHolder = this.holder;
                    // A null holder only skips the queue draining; the FlowHost below is still
                    // restarted.
                    if (continuationHolder != null) {
                        ResumeQueue resumeQueue = continuationHolder.queue;
                        synchronized (resumeQueue.lock) {
                            boolean resumed;
                            // Java monitors are reentrant, so taking resumeQueue.lock again inside
                            // its own synchronized block does not deadlock.
                            synchronized (resumeQueue.lock) {
                                resumed = resumeQueue.resumed;
                            }
                            if (!resumed) {
                                // swap the pending and spare lists, then resume everything that was pending
                                Object[] lists = {resumeQueue.pending, resumeQueue.spare};
                                resumeQueue.pending = (ArrayList) lists[1];
                                resumeQueue.spare = (ArrayList) lists[0];
                                resumeQueue.resumed = true;
                                // waiters is now the former pending list. It is resumed and then
                                // cleared so it can act as the empty spare list next time, while
                                // pending becomes the former spare.
                                ArrayList waiters = (ArrayList) lists[0];
                                for (int i = 0; i < waiters.size(); i++) {
                                    ((Continuation) waiters.get(i)).resumeWith(Unit.INSTANCE);
                                }
                                waiters.clear();
                            }
                        }
                    }
                    FlowHost flowHost = this.flowHost;
                    // The continuation is taken under stateLock but resumed only after the lock is
                    // released, so the resumed code never runs while holding it.
                    synchronized (flowHost.stateLock) {
                        if (flowHost.stopped) {
                            flowHost.stopped = false;
                            // Only a stopped host yields a continuation; if the host was not
                            // stopped, nothing is resumed.
                            continuation = flowHost.takeContinuation();
                        }
                    }
                    if (continuation != null) {
                        ((CancellableContinuation) continuation).resumeWith(Unit.INSTANCE);
                    }
                    break;
                }
            case ON_STOP:
                {
                    FlowHost flowHost = this.flowHost;
                    synchronized (flowHost.stateLock) {
                        // This only sets the flag; the next ON_START clears it and resumes the
                        // continuation taken from the host.
                        flowHost.stopped = true;
                    }
                    return;
                }
            case ON_DESTROY:
                this.flowHost.shutdown();
                return;
            case ON_PAUSE:
            case ON_RESUME:
            // Pause, resume and any-event callbacks need no action here.
            case ON_ANY:
                break;
            default:
                // Known Lifecycle.Event values never reach this branch; an unexpected value
                // reports the missing branch as a failure.
                Failures.throwNoBranch();
                return;
        }
    }
}
