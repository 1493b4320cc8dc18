/*
 * Creates threads through the platform default factory, wrapping each runnable in a TaskRunner and
 * naming each thread from a prefix plus a running count.
 */
package unnamed;

import android.os.StrictMode;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory3 implements ThreadFactory {
    public static final ThreadFactory DEFAULT_FACTORY = Executors.defaultThreadFactory();
    public final AtomicLong counter = new AtomicLong();
    public final String prefix;
    public final int priority;
    public final StrictMode.ThreadPolicy policy;

    public NamedThreadFactory3(String prefix, int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.prefix = prefix;
        this.priority = priority;
        this.policy = threadPolicy;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newThread = DEFAULT_FACTORY.newThread(new TaskRunner(0, this, runnable));
        Locale locale = Locale.ROOT;
        // getAndIncrement is atomic, so concurrent callers get distinct numbers starting at 0,
        // e.g. prefix "Io" gives "Io Thread #0", then "Io Thread #1".
        newThread.setName(this.prefix + " Thread #" + counter.getAndIncrement());
        return newThread;
    }
}
