/*
 * Scope returned when a context is made current. Closing it writes previousContext back into
 * ContextHolder.CURRENT_CONTEXT, and a closed flag makes that restore happen at most once.
 */
package unnamed;

import java.util.logging.Level;

public final class ContextScope implements io.opentelemetry.context.Scope {

    public final ContextHolder contextHolder;

    public final io.opentelemetry.context.Context previousContext;

    public final io.opentelemetry.context.Context scopedContext;

    public boolean closed;

    public ContextScope(ContextHolder contextHolder, io.opentelemetry.context.Context previousContext, io.opentelemetry.context.Context scopedContext) {
        this.contextHolder = contextHolder;
        this.previousContext = previousContext;
        this.scopedContext = scopedContext;
    }

    @Override
    public final void close() {
        // Skips the restore when this scope is already closed or when a different context is now
        // current, such as one from a scope opened later and not yet closed; restoring then would
        // discard that newer context.
        if (closed || contextHolder.current() != scopedContext) {
            ContextHolder.LOGGER.log(Level.FINE, " Trying to close scope which does not represent current context. Ignoring the call.");
            return;
        }

        // Set before restoring, so a repeated close() takes the early return.
        closed = true;
        ContextHolder.CURRENT_CONTEXT.set(previousContext);
    }
}
