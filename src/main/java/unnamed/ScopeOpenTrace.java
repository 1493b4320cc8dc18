/*
 * Throwable recording where and on which thread a context scope was opened. Its stack trace is
 * captured at construction, along with that thread's name and id.
 */
package unnamed;

import io.opentelemetry.context.Context;

public final class ScopeOpenTrace extends Throwable {
    public final Context key;
    public final String threadName = Thread.currentThread().getName();
    public final long id = Thread.currentThread().getId();
    public volatile boolean isClosed;

    public ScopeOpenTrace(Context key) {
        super("Thread [" + Thread.currentThread().getName() + "] opened scope for " + key + " here:");
        this.key = key;
    }
}
