package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * The thread factory of emoji2's background executors (ConcurrencyHelpers): each thread takes the
 * given name and the lowest priority.
 */
public final class NamedThreadFactory2 implements ThreadFactory {
    public final String name;

    public NamedThreadFactory2(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, this.name);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
