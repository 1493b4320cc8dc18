/*
 * CancellationException that installs a preset stack trace instead of capturing one; the kind
 * field picks which preset is used.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class StacklessCancellationException extends CancellationException {

    public final int kind;

    public StacklessCancellationException(String message, int kind) {
        super(message);
        this.kind = kind;
    }

    @Override
    public final Throwable fillInStackTrace() {
        // During super(message) this runs before kind is assigned, so it sees 0 and takes case 0
        // for every instance; kind only matters on later calls.
        switch (kind) {
            case 0:
                setStackTrace(LocationStoreProvider.STACK_TRACE_ELEMENTS);
                return this;
            default:
                setStackTrace(ConstraintUtils.EMPTY_STACK_TRACE);
                return this;
        }
    }
}
