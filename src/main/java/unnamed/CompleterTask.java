package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The task of WorkManager's executeAsync: unless the future was cancelled first, runs the supplier
 * and completes the completer with its value, or with what it threw.
 */
public final class CompleterTask implements Runnable {
    public final AtomicBoolean cancelled;
    public final FutureCompleter completer;
    public final ValueSupplier2 supplier;
    public final int kind;

    public CompleterTask(AtomicBoolean cancelled, FutureCompleter completer, ValueSupplier2 supplier, int kind) {
        this.cancelled = cancelled;
        this.completer = completer;
        this.supplier = supplier;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (cancelled.get()) {
            return;
        }
        try {
            completer.set(supplier.invoke());
        } catch (Throwable t) {
            completer.setException(t);
        }
    }
}
