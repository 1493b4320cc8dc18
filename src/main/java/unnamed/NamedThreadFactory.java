/*
 * Each instance makes threads for the one use chosen by kind. The constructor prepares a delegate
 * factory, a counter and a name prefix, and only kinds 8 and 9 read them in newThread. Kinds 0 and
 * 7 hand the task over inside a WrappedRunnable, kind 2 lowers the priority, and kinds 3 and 6
 * mark the thread as a daemon. Kinds 4 and 5 and every other value pass the task to helper
 * classes. The last two fields are public and are set by other code.
 */
package unnamed;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetBroadcastWork;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;
import com.renroza.liquidglass.widgets.services.WidgetTapService;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory whose type picks the thread name and settings; types above 7 go to the
 * config-thread builder, except 8 (OkHttp's dispatcher threads) and 9 (the GAC executor threads).
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory delegate;
    /**
     * A counter for each factory. Kind 8 uses incrementAndGet, so its names start at 1, while kind
     * 9 uses getAndIncrement, so its names start at 0.
     */
    public final AtomicInteger threadCount;
    public final String namePrefix;
    public final int kind;

    /**
     * Any kind other than 9 gets the okhttp-dispatch setup here, while newThread treats only 8
     * that way. The library callers pass 8 or 9; the app's kinds 0 to 7 use none of these fields.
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
            case 9:
                this.threadCount = new AtomicInteger();
                this.delegate = Executors.defaultThreadFactory();
                this.namePrefix = "GAC_Executor";
                break;
        }
    }

    /**
     * The counter argument is not stored. This constructor always builds a kind 3 factory with a
     * new counter of its own.
     */
    public NamedThreadFactory(AtomicInteger counter) {
        this(3);
    }

    /**
     * Dispatches on kind. Kinds 0 to 3 and 6 to 9 return a thread that has not been started, and
     * the caller must start it.
     */
    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                int unused = BlurConfigActivity.UNUSED_ZERO;
                // The task is passed wrapped in WrappedRunnable with code 0 rather than passed
                // directly.
                return new Thread(new WrappedRunnable(runnable, 0), "GlassSwatches");

            case 1:
                return new Thread(runnable, "FirstWidgetCoach");

            case 2:
                Thread refreshThread = new Thread(runnable, "GlassWidgetRefresh");
                // MIN_PRIORITY is 1, the lowest Java thread priority.
                refreshThread.setPriority(Thread.MIN_PRIORITY);
                return refreshThread;

            case 3:
                Thread thread = new Thread(runnable, "OSOperationRepoScope");
                // A daemon thread does not keep the JVM alive once all other threads have ended.
                thread.setDaemon(true);
                return thread;

            case 4:
                return WallpaperBlurHelper.newRebakeThread(runnable);

            case 5:
                return WidgetBroadcastWork.newWorkerThread(runnable);

            case 6:
                Thread relocatorThread = new Thread(runnable, "GlassRelocatorTree");
                relocatorThread.setDaemon(true);
                return relocatorThread;

            case 7:
                ThreadPoolExecutor executor = WidgetTapService.tapExecutor;
                return new Thread(new WrappedRunnable(runnable, 1), "widget-tap-action");

            case 8:
                // The delegate creates the thread with its own default name, which is replaced
                // below.
                Thread dispatchThread = this.delegate.newThread(runnable);
                Thread.UncaughtExceptionHandler previousHandler = dispatchThread.getUncaughtExceptionHandler();

                // The previous handler is captured first and given to ThreadInterruptHandler,
                // which is then installed.
                dispatchThread.setUncaughtExceptionHandler(new ThreadInterruptHandler(previousHandler));
                // Any of these setters may throw SecurityException. The exception is swallowed,
                // and the thread is returned with the settings applied up to that point.
                try {
                    dispatchThread.setDaemon(true);
                    // The first thread is named okhttp-dispatch-1, the second okhttp-dispatch-2,
                    // and so on.
                    dispatchThread.setName(this.namePrefix + '-' + this.threadCount.incrementAndGet());
                    dispatchThread.setContextClassLoader((ClassLoader)null);
                } catch (SecurityException ignored) {
                }

                return dispatchThread;

            case 9:
                Thread gacThread = this.delegate.newThread(new WrappedRunnable(runnable, 3));
                String name = this.namePrefix;
                int threadId = this.threadCount.getAndIncrement();
                // For example, the first thread becomes GAC_Executor[0]. The builder's capacity is
                // the prefix length plus the two brackets and the digits.
                String threadName = (new StringBuilder(name.length()
                        + 1 + String.valueOf(threadId).length() + 1)).append(name)
                        .append("[").append(threadId).append("]").toString();
                gacThread.setName(threadName);
                return gacThread;

            default:
                // Reached by any kind below 0 or above 9.
                return WidgetUpdater.createConfigThread(runnable);


        }
    }

    // The role of Firebase's thread factory (CustomThreadFactory): the priority and the StrictMode
    // thread policy its threads run their work under (TaskRunner kind 0 applies them).
    public int threadPriority;
    public android.os.StrictMode.ThreadPolicy threadPolicy;
}
