package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory delegate;
    public final AtomicInteger threadCount;
    public final String namePrefix;
    public final int kind;

    /**
     * Any kind other than 1 gets the okhttp-dispatch setup here, while newThread treats only 0
     * that way. Callers pass 0 or 1.
     */
    public NamedThreadFactory(int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                ThreadFactory def = Executors.defaultThreadFactory();
                this.threadCount = new AtomicInteger();
                this.delegate = def;
                this.namePrefix = "okhttp-dispatch";
                break;
            case 1:
                this.threadCount = new AtomicInteger();
                this.delegate = Executors.defaultThreadFactory();
                this.namePrefix = "GAC_Executor";
                break;
        }
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Thread dispatchThread = this.delegate.newThread(runnable);
                Thread.UncaughtExceptionHandler previousHandler = dispatchThread.getUncaughtExceptionHandler();

                // The previous handler is passed to the new one, not dropped.
                dispatchThread.setUncaughtExceptionHandler(new ThreadInterruptHandler(previousHandler));
                try {
                    // Daemon threads do not keep the process alive. Numbering starts at 1:
                    // okhttp-dispatch-1, okhttp-dispatch-2. On a SecurityException the thread is
                    // still returned with whatever settings were applied before it.
                    dispatchThread.setDaemon(true);
                    dispatchThread.setName(this.namePrefix + '-' + this.threadCount.incrementAndGet());
                    dispatchThread.setContextClassLoader((ClassLoader)null);
                } catch (SecurityException ignored) {
                }

                return dispatchThread;
            default:
                Thread thread = this.delegate.newThread(new WrappedRunnable(runnable, 3));
                String name = this.namePrefix;
                // Numbering starts at 0, giving GAC_Executor[0], GAC_Executor[1].
                int threadId = this.threadCount.getAndIncrement();
                // Capacity covers prefix, both brackets and digits: 12 + 1 + 1 + 1 = 15 for the
                // first name.
                String threadName = (new StringBuilder(name.length()
                        + 1 + String.valueOf(threadId).length() + 1)).append(name)
                        .append("[").append(threadId).append("]").toString();
                thread.setName(threadName);
                return thread;
        }
    }
}
