/*
 * Creates named, non-daemon, maximum-priority threads. poolCounter is shared by every factory, and
 * threadCounter is kept per factory. So the first factory names its threads lottie-1-thread-1,
 * lottie-1-thread-2 and so on, and a second factory starts at lottie-2-thread-1.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class LottieThreadFactory implements ThreadFactory {
    public static final AtomicInteger poolCounter = new AtomicInteger(1);
    public final ThreadGroup group;
    public final String namePrefix;
    public final AtomicInteger threadCounter = new AtomicInteger(1);

    public LottieThreadFactory() {
        SecurityManager s = System.getSecurityManager();
        // Threads join the security manager's group when one is installed, otherwise the creating
        // thread's group.
        this.group = s == null ? Thread.currentThread().getThreadGroup() : s.getThreadGroup();
        this.namePrefix = "lottie-" + poolCounter.getAndIncrement() + "-thread-";
    }

    @Override
    public final Thread newThread(Runnable r) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.namePrefix);
        sb.append(this.threadCounter.getAndIncrement());
        // A stack size of 0 leaves the platform default in place.
        Thread t = new Thread(this.group, r, sb.toString(), 0L);
        // Non-daemon threads keep the process alive until they finish.
        t.setDaemon(false);
        t.setPriority(Thread.MAX_PRIORITY);
        return t;
    }
}
