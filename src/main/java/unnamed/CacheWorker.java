package unnamed;

/**
 * Answers requests from the queue's cache while their entry is fresh, and passes the others on to
 * the network workers.
 */
public class CacheWorker extends Thread {
    public volatile boolean quit;
    private final RequestQueue queue;

    public CacheWorker(RequestQueue queue) {
        super("request-cache");
        this.queue = queue;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (true) {
            Request request;
            try {
                request = queue.cacheQueue.take();
            } catch (InterruptedException e) {
                if (quit) {
                    Thread.currentThread().interrupt();
                    return;
                }
                continue;
            }
            if (request.isCanceled()) {
                request.finish();
                continue;
            }
            CacheResponse entry = queue.cache.get(request.getCacheKey());
            if (entry == null || entry.isExpired() || entry.refreshNeeded()) {
                queue.networkQueue.add(request);
                continue;
            }
            Outcome outcome = request.parseNetworkResponse(
                    new NetworkResponse(200, entry.data, entry.responseHeaders, false, 0));
            if (outcome.error != null) {
                // An entry that no longer parses is dropped and fetched again.
                queue.cache.remove(request.getCacheKey());
                queue.networkQueue.add(request);
                continue;
            }
            queue.deliver(request, outcome);
        }
    }
}
