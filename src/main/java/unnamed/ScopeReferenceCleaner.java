/*
 * Runs a low-priority daemon thread that drains garbage-collected scope keys from the weak map and
 * logs at SEVERE any scope whose trace shows it was never closed. The constructor starts that
 * thread itself, so each instance owns one cleaner.
 */
package unnamed;

import io.opentelemetry.context.internal.shaded.WeakConcurrentMap;

import java.lang.ref.Reference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public final class ScopeReferenceCleaner extends WeakConcurrentMap {
    public final ConcurrentHashMap scopes;

    public ScopeReferenceCleaner(ConcurrentHashMap scopes) {
        super(false, false, scopes);
        this.scopes = scopes;
        Thread thread = new Thread(this);
        thread.setName("weak-ref-cleaner-strictcontextstorage");
        thread.setPriority(1);
        thread.setDaemon(true);
        thread.setContextClassLoader(null);
        thread.start();
    }

    @Override
    public final void run() {
        try {
            while (!Thread.interrupted()) {
                // remove() blocks until a collected key is enqueued; the matching entry is then
                // dropped from scopes.
                Reference reference = remove();
                ScopeOpenTrace scopeOpenTrace = reference != null ? (ScopeOpenTrace) this.scopes.remove(reference) : null;
                if (scopeOpenTrace != null && !scopeOpenTrace.isClosed) {
                    ScopeDiagnostics.logger.log(Level.SEVERE, "Scope garbage collected before being closed.", ScopeDiagnostics.describeScope(scopeOpenTrace));
                }
            }
        } catch (InterruptedException ignored) {
            // interruption ends the cleaner thread
        }
    }
}
