package unnamed;

import java.util.HashMap;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The shared state of the app's copy of Compose's snapshot system (SnapshotKt): the lock, the
 * global snapshot and the snapshot current on each thread, the ids handed out and still open,
 * the pinned ids, and the record lookups of state objects. A state object keeps a chain of
 * records (TimestampedNode), each stamped with the id of the snapshot that wrote it; a snapshot
 * reads the newest record whose id it may see.
 */
public final class Sync {
    public static final Object LOCK = new Object();
    public static final Object lock = LOCK;

    /** Pinned ids and how many snapshots pin each; handles name the pins. */
    static final TreeMap<Long, Integer> pinnedIds = new TreeMap<>();
    static final HashMap<Integer, Long> pinHandles = new HashMap<>();
    static int nextPinHandle;

    public static long nextSnapshotId = 2;
    public static InvalidIdSet openSnapshots = InvalidIdSet.EMPTY.set(1);
    public static final ThreadLocal<Snapshot> threadSnapshot = new ThreadLocal<>();
    public static final GlobalSnapshotState globalState = new GlobalSnapshotState(1, InvalidIdSet.EMPTY);

    /**
     * The observers told of each applied snapshot (Compose's applyObservers); the list is replaced
     * as a whole under LOCK, never changed in place.
     */
    public static java.util.List subscribers = new java.util.ArrayList();

    private Sync() {
    }

    /** The snapshot of this thread, or the global snapshot outside any. */
    public static Snapshot getCurrentSnapshot() {
        Snapshot snapshot = threadSnapshot.get();
        return snapshot != null ? snapshot : globalState;
    }

    static boolean valid(long recordId, long snapshotId, InvalidIdSet invalid) {
        return recordId != 0 && recordId <= snapshotId && !invalid.get(recordId);
    }

    /** The newest record of the chain from first that the snapshot may read, or null. */
    public static TimestampedNode readable(TimestampedNode first, long snapshotId, InvalidIdSet invalid) {
        TimestampedNode candidate = null;
        for (TimestampedNode record = first; record != null; record = record.next) {
            if (valid(record.timestamp, snapshotId, invalid) && (candidate == null || candidate.timestamp < record.timestamp)) {
                candidate = record;
            }
        }
        return candidate;
    }

    /** The record of the chain from first that snapshot reads; there must be one. */
    public static TimestampedNode readableRecord(TimestampedNode first, Snapshot snapshot) {
        TimestampedNode record = readable(first, snapshot.getId(), snapshot.invalid);
        if (record == null) {
            throw new IllegalStateException("Reading a state that was created after the snapshot was taken or in a snapshot that has not yet been applied");
        }
        return record;
    }

    /** The same lookup as {@link #readableRecord}. */
    public static TimestampedNode readRecord(TimestampedNode first, Snapshot snapshot) {
        return readableRecord(first, snapshot);
    }

    /** The record of the chain from first that the current snapshot reads. */
    public static TimestampedNode firstRecord(TimestampedNode first) {
        return readableRecord(first, getCurrentSnapshot());
    }

    /**
     * A record of state that the caller may overwrite (the lock held): one no open snapshot can
     * read any more, else a new one put at the head of the state's chain. Its id is the largest
     * until the caller stamps it.
     */
    public static TimestampedNode writableRecord(TimestampedNode head, LifecycleHost state) {
        TimestampedNode reusable = overwritable(state.getRegistry());
        if (reusable != null) {
            reusable.timestamp = Long.MAX_VALUE;
            return reusable;
        }
        TimestampedNode created = head.withTimestamp(Long.MAX_VALUE);
        created.next = state.getRegistry();
        state.dispatchEvent(created);
        return created;
    }

    /**
     * A record of the chain that nobody can read: an unused one, or, of two records below the
     * oldest pinned id, the older, which the newer hides from every snapshot.
     */
    static TimestampedNode overwritable(TimestampedNode first) {
        long reuseLimit = lowestPinned();
        TimestampedNode validRecord = null;
        for (TimestampedNode record = first; record != null; record = record.next) {
            if (record.timestamp == 0) {
                return record;
            }
            if (valid(record.timestamp, reuseLimit - 1, InvalidIdSet.EMPTY)) {
                if (validRecord == null) {
                    validRecord = record;
                } else {
                    return record.timestamp < validRecord.timestamp ? record : validRecord;
                }
            }
        }
        return null;
    }

    /** Pins id (the lock held) and returns the handle that releases the pin. */
    static int pin(long id) {
        int handle = nextPinHandle++;
        pinHandles.put(handle, id);
        pinnedIds.merge(id, 1, Integer::sum);
        return handle;
    }

    static void unpin(int handle) {
        Long id = pinHandles.remove(handle);
        if (id != null) {
            pinnedIds.computeIfPresent(id, (key, count) -> count > 1 ? count - 1 : null);
        }
    }

    static long lowestPinned() {
        synchronized (LOCK) {
            return pinnedIds.isEmpty() ? nextSnapshotId : pinnedIds.firstKey();
        }
    }

    /** The snapshot's id is no longer open (the lock held). */
    static void close(Snapshot snapshot) {
        openSnapshots = openSnapshots.clear(snapshot.id);
    }

    /** Fails when the snapshot has been closed. */
    public static void validateOpen(Snapshot snapshot) {
        synchronized (LOCK) {
            if (!openSnapshots.get(snapshot.id)) {
                throw new IllegalStateException("Snapshot is not open");
            }
        }
    }

    /** An observer that tells both; either alone when the other is null or the same. */
    public static Function1 mergeObservers(Function1 observer, Function1 parentObserver, boolean mergeReadObserver) {
        if (observer == null || !mergeReadObserver) {
            return observer != null ? observer : parentObserver;
        }
        if (parentObserver == null || parentObserver == observer) {
            return observer;
        }
        return (Function1) state -> {
            observer.invoke(state);
            parentObserver.invoke(state);
            return Unit.INSTANCE;
        };
    }

    /**
     * Runs block with readObserver told of every state object it reads, in a read-only snapshot
     * of the current one.
     */
    public static Object observe(Function1 readObserver, ValueSupplier2 block) {
        if (readObserver == null) {
            return block.invoke();
        }
        Snapshot previous = threadSnapshot.get();
        Snapshot parent = getCurrentSnapshot();
        Snapshot observing = new NestedReadonlySnapshot(parent.getId(), parent.invalid, mergeObservers(readObserver, parent.getReadObserver(), true), parent);
        threadSnapshot.set(observing);
        try {
            return block.invoke();
        } finally {
            threadSnapshot.set(previous);
            observing.dispose();
        }
    }

    /**
     * A snapshot that reads (and, over a mutable one, writes) what previous does but tells only
     * readObserver of its reads, not previous's observer (Compose's
     * createTransparentSnapshotWithNoParentReadObserver). Over a mutable snapshot (or the global
     * one, for null) it is a DelegatingSpan; over a read-only one, a read-only snapshot of what
     * previous reads. When it owns previous, previous is disposed with it.
     */
    public static Snapshot transparentSnapshot(Snapshot previous, Function1 readObserver, boolean ownsPrevious) {
        if (previous == null || previous instanceof MutableSnapshot) {
            return new DelegatingSpan((MutableSnapshot) previous, readObserver, null, false, ownsPrevious);
        }
        Snapshot parent = previous instanceof NestedReadonlySnapshot ? ((NestedReadonlySnapshot) previous).parent : previous;
        Snapshot transparent = new NestedReadonlySnapshot(previous.getId(), previous.invalid, readObserver, parent);
        if (ownsPrevious) {
            previous.dispose();
        }
        return transparent;
    }
}
