package unnamed;

import java.util.concurrent.Executor;

/**
 * Runs each task at once on the calling thread; the default executor of registered handlers.
 */
public final class DefaultDispatcher implements Executor {
    public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

    private DefaultDispatcher() {
    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
