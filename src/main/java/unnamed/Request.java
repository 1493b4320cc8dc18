package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * Base of every network request: method, URL, headers and body going out, and parsing and
 * delivery of the answer coming back. A RequestQueue runs it; results reach the listeners on the
 * main thread, and a cancelled request delivers nothing.
 */
public abstract class Request {
    /**
     * HTTP methods, as the int the constructors take.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    private final int method;
    private final String url;
    private final Object lock = new Object();
    private ErrorListener errorListener;
    private boolean canceled;
    private boolean responseDelivered;
    private boolean shouldCache = true;
    private Object tag;
    private TimeoutRetryPolicy retryPolicy = new TimeoutRetryPolicy(2500, 1);
    private RequestQueue requestQueue;

    public Request(int method, String url, ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * GET requests are cached under their URL; other methods also carry the method.
     */
    public String getCacheKey() {
        return method == Method.GET ? url : method + "-" + url;
    }

    public Request setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Request setRetryPolicy(TimeoutRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public TimeoutRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Request setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public boolean shouldCache() {
        return shouldCache && method == Method.GET;
    }

    void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Drops the error listener, so nothing is delivered after this call.
     */
    public void cancel() {
        synchronized (lock) {
            canceled = true;
            errorListener = null;
        }
    }

    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * The bytes to send, or null for no body.
     */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * Turns the raw answer into an Outcome: the parsed value with its cache entry, or an error.
     * Runs on a worker thread.
     */
    public abstract Outcome parseNetworkResponse(NetworkResponse response);

    /**
     * Hands a parsed value to the success listener. Runs on the main thread.
     */
    public abstract void deliverResponse(Object response);

    public void deliverError(VolleyError error) {
        ErrorListener listener;
        synchronized (lock) {
            listener = errorListener;
        }
        if (listener != null) {
            listener.onErrorResponse(error);
        }
    }

    void markDelivered() {
        synchronized (lock) {
            responseDelivered = true;
        }
    }

    public boolean hasHadResponseDelivered() {
        synchronized (lock) {
            return responseDelivered;
        }
    }

    void finish() {
        if (requestQueue != null) {
            requestQueue.finish(this);
        }
    }

    @Override
    public String toString() {
        return (isCanceled() ? "[X] " : "[ ] ") + url;
    }
}
