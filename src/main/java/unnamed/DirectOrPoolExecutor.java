/*
 * An Executor that hands each runnable to the executor held by MainThreadPoster's instance when
 * mode is 0, and runs it right away on the calling thread for any other mode.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class DirectOrPoolExecutor implements Executor {
    public final int mode;

    public DirectOrPoolExecutor(int mode) {
        this.mode = mode;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                MainThreadPoster.getInstance().handlerHolder.executor.execute(runnable);
                return;
            default:
                // Runs synchronously, so execute returns only after the runnable has finished and
                // any exception it throws reaches the caller.
                runnable.run();
                return;
        }
    }
}
