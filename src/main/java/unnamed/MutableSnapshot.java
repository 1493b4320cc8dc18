package unnamed;

import androidx.collection.MutableScatterSet;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * A snapshot that state can be written in (Compose's MutableSnapshot, as the app's build names
 * it): e and f are the observers told of each state object read and written in it, c tells that
 * it was disposed. Its members under their R8 names: g its id, d its invalid set, y/i its read and
 * write observers, n records a state object written in it (w the set of them, f whether there
 * are any, h/t its write count), m tells it the objects created in it are initialized, u and C
 * take nested read-only and mutable snapshots, x applies it: its id closes, so the snapshots taken
 * after it read what it wrote, and the apply observers (Sync.subscribers) are told what changed. A
 * nested mutable snapshot applies the same way, as a snapshot of its own. c disposes it.
 */
public class MutableSnapshot extends Snapshot {
    public Function1 e;
    public Function1 f;
    public boolean c;
    public boolean applied;
    public int nestedSnapshots;
    public MutableScatterSet modified;

    public MutableSnapshot(long id, InvalidIdSet invalid, Function1 readObserver, Function1 writeObserver) {
        super(id, invalid);
        this.e = readObserver;
        this.f = writeObserver;
    }

    public long g() {
        return id;
    }

    public InvalidIdSet d() {
        return invalid;
    }

    public Function1 y() {
        return e;
    }

    public Function1 i() {
        return f;
    }

    public int h() {
        return writeCount;
    }

    public void t(int count) {
        writeCount = count;
    }

    public MutableScatterSet w() {
        return modified;
    }

    public boolean f() {
        MutableScatterSet changed = modified;
        return changed != null && changed.isNotEmpty();
    }

    public void n(LifecycleHost state) {
        MutableScatterSet changed = modified;
        if (changed == null) {
            changed = new MutableScatterSet();
            modified = changed;
        }
        changed.add(state);
        writeCount++;
    }

    /**
     * The objects created in this snapshot are initialized. Their records carry this snapshot's
     * id, which it reads already, so there is nothing to move on.
     */
    public void m() {
    }

    public Snapshot u(Function1 readObserver) {
        Sync.validateOpen(this);
        return new NestedReadonlySnapshot(g(), d(), Sync.mergeObservers(readObserver, y(), true), this);
    }

    /**
     * A nested mutable snapshot: it reads what this one reads, its own writes included, and this
     * one does not read what the nested one writes.
     */
    public MutableSnapshot C(Function1 readObserver, Function1 writeObserver) {
        Sync.validateOpen(this);
        synchronized (Sync.LOCK) {
            long newId = Sync.nextSnapshotId++;
            // The global snapshot's own invalid set is not kept up to date: from it, what is open
            // now is hidden, as Compose's GlobalSnapshot does.
            InvalidIdSet invalidForNew = this instanceof GlobalSnapshotState ? Sync.openSnapshots.clear(id) : invalid;
            for (long skipped = id + 1; skipped < newId; skipped++) {
                invalidForNew = invalidForNew.set(skipped);
            }
            Sync.openSnapshots = Sync.openSnapshots.set(newId);
            invalid = invalid.set(newId);
            return new MutableSnapshot(newId, invalidForNew, Sync.mergeObservers(readObserver, y(), true), Sync.mergeObservers(writeObserver, i(), true));
        }
    }

    /** Applies the snapshot once (see the class comment). */
    public SnapshotApplyResult x() {
        MutableScatterSet changed;
        synchronized (Sync.LOCK) {
            if (applied || c) {
                throw new IllegalStateException("Unsupported operation on a snapshot that has been applied or disposed");
            }
            Sync.validateOpen(this);
            applied = true;
            changed = modified;
            closeSnapshot();
            Sync.globalState.advance();
        }
        if (changed != null && changed.isNotEmpty()) {
            List observers;
            synchronized (Sync.LOCK) {
                observers = Sync.subscribers;
            }
            for (Object observer : observers) {
                ((Function2) observer).invoke(changed.asSet(), this);
            }
        }
        return SnapshotApplyResult.SUCCESS;
    }

    public void c() {
        if (!c) {
            c = true;
            if (!applied) {
                closeSnapshot();
            }
            super.dispose();
        }
    }

    @Override
    public long getId() {
        return g();
    }

    @Override
    public Function1 getReadObserver() {
        return y();
    }

    @Override
    public Function1 getWriteObserver() {
        return i();
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public void retain() {
        nestedSnapshots++;
    }

    @Override
    public void release() {
        nestedSnapshots--;
    }

    @Override
    public void onObjectsInitialized() {
        m();
    }

    @Override
    public void recordModified(LifecycleHost state) {
        n(state);
    }

    @Override
    public Snapshot takeNestedSnapshot(Function1 readObserver) {
        return u(readObserver);
    }

    @Override
    public void dispose() {
        c();
    }
}
