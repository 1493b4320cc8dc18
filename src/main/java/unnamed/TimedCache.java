package unnamed;

/**
 * The delegate that MultiRoleAdapter's type-25 constructor builds, given a span in milliseconds
 * (500); its library can't be told, and nothing else of it is used.
 */
public final class TimedCache {
    public final long timeoutMillis;

    public TimedCache(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
}
