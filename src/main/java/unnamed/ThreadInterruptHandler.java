/*
 * Uncaught-exception handler that turns an escaping InterruptedException into an interrupt of the
 * failing thread. Every other throwable goes to an optional delegate.
 */
package unnamed;

public final class ThreadInterruptHandler implements Thread.UncaughtExceptionHandler {

    public final Thread.UncaughtExceptionHandler delegate;

    public ThreadInterruptHandler(Thread.UncaughtExceptionHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable instanceof InterruptedException) {
            thread.interrupt();
        } else {
            Thread.UncaughtExceptionHandler handler = this.delegate;
            // With no delegate, a non-interrupt throwable is simply not passed on.
            if (handler != null) {
                handler.uncaughtException(thread, throwable);
            }
        }
    }
}
