/*
 * Lazily created process-wide singleton that posts Runnables to the main thread through an
 * asynchronous Handler, which is built on the first post and cached in the holder's field.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster extends BlendModeNamesBase {
    public static volatile MainThreadPoster instance;
    public final static MainThreadExecutor DEFAULT_POLICY = new MainThreadExecutor(0);
    public final DefaultTaskExecutor handlerHolder = new DefaultTaskExecutor();


    /**
     * Double-checked locking: the unlocked read skips the lock once the instance exists, and the
     * locked recheck stops two racing threads from each constructing one.
     */
    public static MainThreadPoster getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (MainThreadPoster.class) {
            if (instance == null) {
                instance = new MainThreadPoster();
            }
        }
        return instance;
    }

    public final void post(Runnable task) {
        DefaultTaskExecutor holder = this.handlerHolder;
        Handler currentHandler = holder.e;
        if (currentHandler == null) {
            // Same check, lock and recheck for the handler, locking on holder.c, so concurrent
            // first posts share a single async main-looper Handler.
            synchronized (holder.c) {
                Handler latest = holder.e;
                if (latest == null) {
                    latest = Handler.createAsync(Looper.getMainLooper());
                    holder.e = latest;
                }
                currentHandler = latest;
            }
        }
        currentHandler.post(task);
    }
}
