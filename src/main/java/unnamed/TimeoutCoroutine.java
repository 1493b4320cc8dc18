/*
 * Coroutine scope that stores a timeout and adds it to its describe text. When run is invoked, it
 * calls CoroutineSupport.onTimeout on the continuation and then cancels itself with a
 * TimeoutCancellationException that references this coroutine.
 */
package unnamed;

import kotlinx.coroutines.TimeoutCancellationException;

import kotlin.coroutines.Continuation;

public final class TimeoutCoroutine extends ScopedCoroutine implements Runnable {
    public final long timeMillis;

    public TimeoutCoroutine(long timeMillis, Continuation continuationHandle) {
        super(continuationHandle, continuationHandle.getContext());
        this.timeMillis = timeMillis;
    }

    @Override
    public final String describe() {
        return super.describe() + "(timeMillis=" + this.timeMillis + ")";
    }

    @Override
    public final void run() {
        CoroutineSupport.onTimeout(this.continuation);
        StringBuilder sb = new StringBuilder("Timed out waiting for ");
        sb.append(this.timeMillis);
        sb.append("");
        // The message is "Timed out waiting for " followed by the milliseconds, for example "Timed
        // out waiting for 500".
        cancelWith(new TimeoutCancellationException(sb.toString(), this));
    }
}
