package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A snapshot of the app's copy of Compose's snapshot state (its Snapshot): the state records a
 * snapshot reads are those with an id up to its id that are not in invalid. writeCount counts
 * the objects it modified. While a snapshot is alive it pins the oldest id it may read, so no
 * record it can see is reused; dispose (or closeSnapshot) lets go.
 */
public abstract class Snapshot {
    public long id;
    public InvalidIdSet invalid;
    public boolean disposed;
    public int writeCount;
    public int pinningHandle;

    public Snapshot(long id, InvalidIdSet invalid) {
        this.id = id;
        this.invalid = invalid;
        synchronized (Sync.LOCK) {
            this.pinningHandle = id != 0 ? Sync.pin(invalid.lowest(id)) : -1;
        }
    }

    public long getId() {
        return id;
    }

    /** The id, as the validity stamp of a derived-state record. */
    public long getStamp() {
        return id;
    }

    /** How many state objects this snapshot modified (its write count). */
    public int getInvalidIds() {
        return writeCount;
    }

    /** The write count, as the validity mark of a derived-state record. */
    public int getMark() {
        return writeCount;
    }

    /** The observer told of each state object read in this snapshot, or null. */
    public Function1 getObserver() {
        return getReadObserver();
    }

    /** State objects created in this snapshot are now initialized. */
    public void checkWrites() {
        onObjectsInitialized();
    }

    public abstract Function1 getReadObserver();

    public abstract Function1 getWriteObserver();

    public abstract boolean isReadOnly();

    public abstract void retain();

    public abstract void release();

    public abstract void onObjectsInitialized();

    public abstract void recordModified(LifecycleHost state);

    public abstract Snapshot takeNestedSnapshot(Function1 readObserver);

    public void dispose() {
        disposed = true;
        synchronized (Sync.LOCK) {
            releasePinned();
        }
    }

    /** Closes the snapshot: its id is no longer open, and its pin is released. */
    public final void closeSnapshot() {
        synchronized (Sync.LOCK) {
            Sync.close(this);
            releasePinned();
        }
    }

    /** Releases the pin this snapshot holds, once. */
    public final void releasePinned() {
        if (pinningHandle >= 0) {
            Sync.unpin(pinningHandle);
            pinningHandle = -1;
        }
    }

    /** Makes this the snapshot of this thread and returns the one it replaces (null: none). */
    public Snapshot makeCurrent() {
        Snapshot previous = Sync.threadSnapshot.get();
        Sync.threadSnapshot.set(this);
        return previous;
    }

    /** Makes previous (as makeCurrent returned it) the snapshot of this thread again. */
    public static void restoreCurrent(Snapshot previous) {
        Sync.threadSnapshot.set(previous);
    }
}
