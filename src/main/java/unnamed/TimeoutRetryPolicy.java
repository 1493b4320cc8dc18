package unnamed;

/**
 * Socket timeout of a request and how often a timed-out request is sent again. Each retry
 * doubles the timeout.
 */
public class TimeoutRetryPolicy {
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxRetries;

    public TimeoutRetryPolicy(int initialTimeoutMs, int maxRetries) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
    }

    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    /**
     * Counts one more attempt, or throws the error back when no attempt is left.
     */
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        currentTimeoutMs += currentTimeoutMs;
        if (currentRetryCount > maxRetries) {
            throw error;
        }
    }
}
