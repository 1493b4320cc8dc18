package unnamed;

import java.util.logging.Logger;

/**
 * Reports of OpenTelemetry's strict context storage: its logger, and the error that describes a
 * scope opened and never closed, whose stack trace is where the scope was opened.
 */
public final class ScopeDiagnostics {
    public static final Logger logger = Logger.getLogger("io.opentelemetry.context.StrictContextStorage");

    private ScopeDiagnostics() {
    }

    /** An error naming the thread and context of the scope, with the stack where it was opened. */
    public static AssertionError describeScope(ScopeOpenTrace trace) {
        AssertionError error = new AssertionError("Thread [" + trace.threadName + "] opened a scope of " + trace.key + " here:");
        error.setStackTrace(trace.getStackTrace());
        return error;
    }
}
