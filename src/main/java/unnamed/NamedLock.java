package unnamed;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All instances created with the same name share one ReentrantLock. This class never removes
 * entries, so the map grows with each new name.
 */
public final class NamedLock {

    public static final CachedLambdaFactory locksMonitor;
    public static final LinkedHashMap locksByName;

    static {
        locksMonitor = new CachedLambdaFactory(7);
        locksByName = new LinkedHashMap<>();
    }

    public final ReentrantLock lock;
    public final ImmutableStringList tracer;

    /**
     * Initializes [NamedLock] with the shared lock for the specified [name].
     *
     * @param name the name of the lock to retrieve or create.
     * @param enableLocksTracing whether to also create a tracer for the name.
     */
    public NamedLock(String name, boolean enableLocksTracing) {
        ReentrantLock lock;
        // Lookup and insert run under one monitor, so two threads asking for a new name get the
        // same lock, not two.
        synchronized (locksMonitor) {
            // See if a lock with this name already exists.
            var locksByName = NamedLock.locksByName;
            var cursor = locksByName.get(name);
            if (cursor == null) {
                locksByName.put(name, cursor = new ReentrantLock());
            }
            lock = (ReentrantLock) cursor;
        }
        this.lock = lock;
        // tracer is null when tracing is off.
        this.tracer = enableLocksTracing
            ? new ImmutableStringList(name)
            : null;
    }
}
