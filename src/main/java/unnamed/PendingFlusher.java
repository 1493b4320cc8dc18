package unnamed;

/**
 * Work that collects while a run is pending and is flushed in one go: pending tells whether a
 * run is scheduled, flush does the work (and may schedule the next run).
 */
public abstract class PendingFlusher {
    public boolean pending;

    public abstract void flush();
}
