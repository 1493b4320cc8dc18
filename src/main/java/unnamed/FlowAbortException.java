/*
 * Cancellation thrown to stop a flow once no more elements are needed. It keeps the ResultHolder
 * it was created with and records no stack frames.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class FlowAbortException extends CancellationException {
    public final transient Object continuation;

    public FlowAbortException(ResultHolder resultHolder) {
        super("Flow was aborted, no more elements needed");
        this.continuation = resultHolder;
    }

    @Override
    public final Throwable fillInStackTrace() {
        // An empty stack trace is set instead of capturing frames, so creating and throwing it
        // avoids a stack walk.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
