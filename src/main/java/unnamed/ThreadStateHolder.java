package unnamed;

/** The {@link SnapshotThreadState} of each thread, made when a thread first needs one. */
public final class ThreadStateHolder {
    public static final ThreadLocal threadLocal = new ThreadLocal();

    private ThreadStateHolder() {
    }
}
