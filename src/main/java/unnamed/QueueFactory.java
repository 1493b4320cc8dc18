package unnamed;

import android.content.Context;

/**
 * Creates started request queues.
 */
public final class QueueFactory {
    private static final int NETWORK_THREADS = 4;

    private QueueFactory() {}

    /**
     * The context is not kept; the queue's cache lives in memory.
     */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(NETWORK_THREADS);
        queue.start();
        return queue;
    }
}
