/*
 * Single-instance Executor that runs each task at once on the calling thread.
 */
package unnamed;

import java.util.concurrent.Executor;

public enum DirectExecutor2 implements Executor {
    INSTANCE;

    @Override
    public final void execute(Runnable runnable) {
        // Throws NullPointerException on a null task before anything runs.
        runnable.getClass();
        runnable.run();
    }

    @Override
    public final String toString() {
        return "DirectExecutor";
    }
}
