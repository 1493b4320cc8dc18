/*
 * A read-only snapshot shared by reference count. The count starts at 1, retain adds one and
 * release drops one, and the snapshot closes when the count reaches zero. dispose gives up the
 * creator's reference once and then releases pinned state under Sync.lock. Writes throw, and
 * nested snapshots reuse this id and invalid set with the read observers combined.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class RefCountedStateRecord extends Snapshot {
    public final Function1 readObserver;
    public int refCount;

    public RefCountedStateRecord(long id, InvalidIdSet invalid, Function1 readObserver) {
        super(id, invalid);
        this.readObserver = readObserver;
        this.refCount = 1;
    }

    @Override
    public final void dispose() {
        // The disposed flag makes later dispose calls do nothing, so the creator's reference is
        // dropped only once.
        if (!this.disposed) {
            release();
            this.disposed = true;
            synchronized (Sync.lock) {
                releasePinned();
            }
        }
    }

    @Override
    public final Function1 getReadObserver() {
        return this.readObserver;
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    @Override
    public final Function1 getWriteObserver() {
        return null;
    }

    @Override
    public final void retain() {
        this.refCount++;
    }

    @Override
    public final void release() {
        int i = this.refCount - 1;
        this.refCount = i;
        // Example: after two retain calls the count is 3, so the third release closes the
        // snapshot.
        if (i == 0) {
            closeSnapshot();
        }
    }

    @Override
    public final void onObjectsInitialized() {
    }

    @Override
    public final void recordModified(LifecycleHost value) {
        GlobalSnapshotState state = Sync.globalState;
        // Any write attempt through this snapshot ends here with an exception.
        throw new IllegalStateException("Cannot modify a state object in a read-only snapshot");
    }

    @Override
    public final Snapshot takeNestedSnapshot(Function1 readObserver) {
        Sync.validateOpen(this);
        // The nested snapshot sees the same data as this one; both read observers run for each
        // read.
        return new NestedReadonlySnapshot(this.id, this.invalid, Sync.mergeObservers(readObserver, this.readObserver, true), this);
    }
}
