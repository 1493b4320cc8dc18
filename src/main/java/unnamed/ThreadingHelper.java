package unnamed;

import android.util.Log;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads for the push SDK's start-up: a background context, launching the rest of
 * initWithContext off the main thread, and waiting for it where a caller must.
 */
public final class ThreadingHelper {
    public static final ThreadingHelper INSTANCE = new ThreadingHelper();
    public static final Dispatchers dispatchers = new Dispatchers();

    private ThreadingHelper() {
    }

    /** The contexts the SDK runs on; the background one is created on first use. */
    public static final class Dispatchers {
        public final LazyValue backgroundContext = new SynchronizedLazyHolder(new ValueSupplier2() {
            @Override
            public Object invoke() {
                return new TaskContext("background", newExecutor("push-sdk-background"));
            }
        });
    }

    static ExecutorService newExecutor(String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Makes sure the background context exists before start-up hands work to it.
     */
    public static void prepare() {
        dispatchers.backgroundContext.getValue();
    }

    /**
     * Runs the task on the background context. With logErrors a failure is logged; the caller
     * is never told about it either way.
     */
    public static void launch(Runnable task, boolean logErrors) {
        TaskContext context = (TaskContext) dispatchers.backgroundContext.getValue();
        context.executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                if (logErrors) {
                    Log.e("OneSignal", "Background start-up task failed", e);
                }
            }
        });
    }

    /** A completion that start-up finishes once its state is final. */
    public static CompletableFuture<Void> newCompletion() {
        return new CompletableFuture<>();
    }

    /** Runs the waiting task on the calling thread, which blocks until it returns. */
    public static void awaitBlocking(Runnable task) {
        task.run();
    }
}
