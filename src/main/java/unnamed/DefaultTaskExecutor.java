package unnamed;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The arch-core DefaultTaskExecutor under the name R8 gave it: executor runs disk I/O on four
 * background threads; e is the main-thread Handler, made on first use under the lock c.
 */
public final class DefaultTaskExecutor {
    public final Object c = new Object();
    public volatile Handler e;
    public final ExecutorService executor = Executors.newFixedThreadPool(4, new java.util.concurrent.ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("arch_disk_io_" + count.getAndIncrement());
            return thread;
        }
    });
}
