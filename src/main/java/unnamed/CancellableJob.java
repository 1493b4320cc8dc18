package unnamed;

import com.bumptech.glide.Priority;

/**
 * A job that can run directly, be queued with a callback, or be cancelled.
 */
public interface CancellableJob {
    int getPriority();

    Class getResultType();

    void cancel();

    void execute();

    void enqueue(Priority proxyCache, ResultCallback4 cache);
}
