/*
 * Runs a task and reports its failure to the DelegatingScheduledFuture held as the
 * ChipStateHolder's target, with the mode choosing how failure and success are handled.
 */
package unnamed;

public final class ErrorHandlingRunnable implements Runnable {
    public final int mode;
    public final ChipStateHolder completer;
    public final Runnable task;

    public ErrorHandlingRunnable(Runnable runnable, ChipStateHolder chipStateHolder, int mode) {
        this.mode = mode;
        this.task = runnable;
        this.completer = chipStateHolder;
    }

    @Override
    public final void run() {
        int i = mode;
        ChipStateHolder chipStateHolder = completer;
        Runnable runnable = task;
        // Mode 0 records the exception and rethrows it to the caller. Mode 1 records it and
        // returns quietly. Any other mode also completes the future with null when the task
        // finishes normally, and only that mode signals success.
        switch (i) {
            case 0:
                try {
                    runnable.run();
                    return;
                } catch (Exception e) {
                    ((DelegatingScheduledFuture) chipStateHolder.target).setException(e);
                    throw e;
                }
            case 1:
                try {
                    runnable.run();
                    return;
                } catch (Exception e) {
                    ((DelegatingScheduledFuture) chipStateHolder.target).setException(e);
                    return;
                }
            default:
                DelegatingScheduledFuture future = (DelegatingScheduledFuture) chipStateHolder.target;
                try {
                    runnable.run();
                    future.set(null);
                    return;
                } catch (Exception e) {
                    future.setException(e);
                    return;
                }
        }
    }
}
