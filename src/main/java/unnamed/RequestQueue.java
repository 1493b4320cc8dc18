package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs requests: one cache worker answers from the in-memory cache what is still fresh, the
 * network workers send the rest. Results are delivered on the main thread, in the order they
 * finish.
 */
public class RequestQueue {
    public CacheWorker cacheWorker;
    public final NetworkWorker[] networkWorkers;

    final BlockingQueue<Request> cacheQueue = new LinkedBlockingQueue<>();
    final BlockingQueue<Request> networkQueue = new LinkedBlockingQueue<>();
    final Map<String, CacheResponse> cache = new ConcurrentHashMap<>();
    private final Set<Request> currentRequests = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        networkWorkers = new NetworkWorker[threadPoolSize];
    }

    /**
     * Stops any running workers, then starts the cache worker and the network workers.
     */
    public void start() {
        stop();
        cacheWorker = new CacheWorker(this);
        cacheWorker.start();
        for (int i = 0; i < networkWorkers.length; i++) {
            networkWorkers[i] = new NetworkWorker(this);
            networkWorkers[i].start();
        }
    }

    public void stop() {
        if (cacheWorker != null) {
            cacheWorker.quit();
        }
        for (NetworkWorker worker : networkWorkers) {
            if (worker != null) {
                worker.quit();
            }
        }
    }

    public <T extends Request> T add(T request) {
        request.setRequestQueue(this);
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        if (request.shouldCache()) {
            cacheQueue.add(request);
        } else {
            networkQueue.add(request);
        }
        return request;
    }

    /**
     * Same as add; the widgets call it under this name.
     */
    public <T extends Request> T a(T request) {
        return add(request);
    }

    /**
     * Cancels every request added with this tag. Requests without a tag are left alone.
     */
    public void cancel(Object tag) {
        if (tag == null) {
            return;
        }
        synchronized (currentRequests) {
            for (Request request : currentRequests) {
                if (request.getTag() == tag) {
                    request.cancel();
                }
            }
        }
    }

    void finish(Request request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
    }

    /**
     * Hands the outcome to the request's listeners on the main thread, unless it was cancelled
     * before that.
     */
    void deliver(Request request, Outcome outcome) {
        request.markDelivered();
        mainHandler.post(() -> {
            if (request.isCanceled()) {
                request.finish();
                return;
            }
            if (outcome.error == null) {
                request.deliverResponse(outcome.value);
            } else {
                request.deliverError(outcome.error);
            }
            request.finish();
        });
    }
}
