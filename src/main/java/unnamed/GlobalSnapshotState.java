package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * The global snapshot of the app's copy of Compose's snapshot state (its GlobalSnapshot): the
 * mutable snapshot that state is read and written in outside any other snapshot. Once the state
 * objects it created are initialized it advances to a new id; a nested snapshot taken from it is
 * a read-only snapshot of the state as it stands. It is the mutable snapshot (MutableSnapshot) that the
 * snapshots taken outside any other one delegate to.
 */
public final class GlobalSnapshotState extends MutableSnapshot {
    public int nestedCount;

    public GlobalSnapshotState(long id, InvalidIdSet invalid) {
        super(id, invalid, null, null);
    }

    @Override
    public Function1 getReadObserver() {
        return null;
    }

    @Override
    public Function1 getWriteObserver() {
        return null;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public void retain() {
        nestedCount++;
    }

    @Override
    public void release() {
        nestedCount--;
    }

    @Override
    public void onObjectsInitialized() {
        synchronized (Sync.LOCK) {
            advance();
        }
    }

    @Override
    public void recordModified(LifecycleHost state) {
        writeCount++;
    }

    @Override
    public Snapshot takeNestedSnapshot(Function1 readObserver) {
        synchronized (Sync.LOCK) {
            // Everything written so far gets an id below the new snapshot's, so it sees it; the
            // global snapshot's later writes (its new id stays open) it does not.
            advance();
            long newId = Sync.nextSnapshotId++;
            InvalidIdSet invalidForNew = Sync.openSnapshots;
            Sync.openSnapshots = Sync.openSnapshots.set(newId);
            return new RefCountedStateRecord(newId, invalidForNew, readObserver);
        }
    }

    /** Moves the global snapshot on to a new id, so it reads everything written below it. */
    public void advance() {
        long newId = Sync.nextSnapshotId++;
        Sync.openSnapshots = Sync.openSnapshots.clear(id).set(newId);
        id = newId;
    }
}
