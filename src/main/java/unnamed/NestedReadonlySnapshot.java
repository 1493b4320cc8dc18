package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A read-only snapshot nested in another (Compose's NestedReadonlySnapshot): it reads what its
 * parent reads, reports reads to readObserver, and keeps the parent alive until disposed.
 */
public final class NestedReadonlySnapshot extends Snapshot {
    public final Function1 readObserver;
    public final Snapshot parent;

    public NestedReadonlySnapshot(long id, InvalidIdSet invalid, Function1 readObserver, Snapshot parent) {
        super(id, invalid);
        this.readObserver = readObserver;
        this.parent = parent;
        parent.retain();
    }

    @Override
    public Function1 getReadObserver() {
        return readObserver;
    }

    @Override
    public Function1 getWriteObserver() {
        return null;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public void retain() {
        throw new UnsupportedOperationException("A nested read-only snapshot does not nest further snapshots itself");
    }

    @Override
    public void release() {
        throw new UnsupportedOperationException("A nested read-only snapshot does not nest further snapshots itself");
    }

    @Override
    public void onObjectsInitialized() {
    }

    @Override
    public void recordModified(LifecycleHost state) {
        throw new IllegalStateException("Cannot modify a state object in a read-only snapshot");
    }

    @Override
    public Snapshot takeNestedSnapshot(Function1 readObserver) {
        return new NestedReadonlySnapshot(id, invalid, Sync.mergeObservers(readObserver, this.readObserver, true), parent);
    }

    @Override
    public void dispose() {
        if (!disposed) {
            if (id != parent.id) {
                closeSnapshot();
            }
            parent.release();
            super.dispose();
        }
    }
}
