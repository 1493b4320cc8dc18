package unnamed;

/**
 * A section of work that runs while the datatransport event store's guard holds its lock (the
 * runtime's SynchronizationGuard.CriticalSection); execute gives the section's result.
 */
public interface Watcher {
    Object execute();
}
