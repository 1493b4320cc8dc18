/*
 * Caches a value computed from other snapshot-tracked state and recomputes it only when its cached
 * record stops being valid. getValue and refreshRecord both pick the record readable in the
 * current snapshot and pass it to computeRecord. When that record is valid it is returned as is;
 * in the getValue path it also replays its recorded dependencies to the snapshot's read observer.
 * Otherwise the calculation runs through CoroutineBuilder.run with a BlockInvoker that fills a
 * fresh dependency table. The result is then stored in a new record prepended to the current chain
 * under Sync.LOCK. A thread-local depth counter tracks nesting of derived computations and must be
 * restored to its baseline after each step.
 */
package unnamed;

import androidx.collection.MutableObjectIntMap;

import kotlin.jvm.functions.Function1;

public final class DerivedStateImpl extends BitFlags implements ValueHolder2 {
    public final ValueSupplier2 calculation;
    /**
     * Head of this object's record chain; computeRecord links each new record in front of it and
     * dispatchEvent replaces it outright.
     */
    public CacheEntry2 current;

    public DerivedStateImpl(ValueSupplier2 calculation) {
        this.calculation = calculation;
        current = new CacheEntry2(Sync.getCurrentSnapshot().getId());
    }

    @Override
    public final TimestampedNode getRegistry() {
        return current;
    }

    @Override
    public final void dispatchEvent(TimestampedNode previous) {
        // getClass() throws NullPointerException on a null record, so a null can never be stored
        // in current.
        previous.getClass();
        current = (CacheEntry2) previous;
    }

    @Override
    public final Object getValue() {
        // The current snapshot's observer, if any, is told about this object before the cached
        // value is looked up.
        Function1 observer = Sync.getCurrentSnapshot().getObserver();
        if (observer != null) {
            observer.invoke(this);
        }
        Snapshot snapshot = Sync.getCurrentSnapshot();
        CacheEntry2 entry = (CacheEntry2) Sync.readableRecord(current, snapshot);
        return computeRecord(entry, snapshot, true, calculation).value;
    }

    public final CacheEntry2 computeRecord(CacheEntry2 previous, Snapshot snapshot, boolean local, ValueSupplier2 calculation) {
        CacheEntry2 reusable = null;
        // A record valid for this object in this snapshot is reused without running the
        // calculation; only the local (getValue) path does the extra dependency replay below.
        if (previous.isValid(this, snapshot)) {
            if (local) {
                Observers observers = ComposeCompositionHelper.getObservers();
                Object[] enters = observers.listeners;
                int enterCount = observers.count;
                for (int i = 0; i < enterCount; i++) {
                    ((Listener) enters[i]).enter();
                }
                try {
                    MutableObjectIntMap table = previous.table;
                    SnapshotThreadState threadState = (SnapshotThreadState) ThreadStateHolder.threadLocal.get();
                    if (threadState == null) {
                        threadState = new SnapshotThreadState();
                        ThreadStateHolder.threadLocal.set(threadState);
                    }
                    // Depth on entry, which every recorded dependency version is offset from and
                    // which is restored afterwards.
                    int baseline = threadState.depth;
                    Object[] keys = table.keys;
                    int[] versions = table.values;
                    long[] tags = table.metadata;
                    int tagLast = tags.length - 2;
                    if (tagLast >= 0) {
                        int tagIndex = 0;
                        while (true) {
                            long tagWord = tags[tagIndex];
                            // Every metadata word holds 8 slots except the last, which holds 7:
                            // with tagLast 2 and tagIndex 2 the shift yields 1, giving 8 - 1 = 7.
                            int slotCount = 8 - (~(tagIndex - tagLast) >>> 31);
                            // Skips, in one test, a metadata word that has no occupied slot.
                            if ((~(tagWord << 7) & tagWord & -9187201950435737472L) != -9187201950435737472L) {
                                for (int slot = 0; slot < slotCount; slot++) {
                                    // A metadata byte below 128 marks an occupied slot; tagWord is
                                    // shifted by 8 after each slot so the low byte always belongs
                                    // to the current slot.
                                    if ((tagWord & 255) < 128) {
                                        int keyIndex = (tagIndex << 3) + slot;
                                        Object key = keys[keyIndex];
                                        int versionValue = versions[keyIndex];
                                        LifecycleHost stateObject = (LifecycleHost) key;
                                        // Each dependency is reported at the depth it had when
                                        // recorded, so with baseline 2 and a recorded value of 1
                                        // the observer sees depth 3.
                                        threadState.depth = baseline + versionValue;
                                        Function1 dispatcher = snapshot.getObserver();
                                        if (dispatcher != null) {
                                            dispatcher.invoke(stateObject);
                                        }
                                    }
                                    tagWord >>= 8;
                                }
                                if (slotCount != 8) {
                                    break;
                                }
                            }
                            if (tagIndex == tagLast) {
                                break;
                            }
                            tagIndex++;
                        }
                    }
                    // Restores the caller's depth so the replay leaves no trace on the thread
                    // state.
                    threadState.depth = baseline;
                } finally {
                    Object[] exits = observers.listeners;
                    int exitCount = observers.count;
                    for (int j = 0; j < exitCount; j++) {
                        ((Listener) exits[j]).exit();
                    }
                }
            }
            return previous;
        }
        // Recompute path: the table collects the state objects read by the calculation together
        // with their depths.
        MutableObjectIntMap usedTable = new MutableObjectIntMap();
        SnapshotThreadState threadState = (SnapshotThreadState) ThreadStateHolder.threadLocal.get();
        if (threadState == null) {
            threadState = new SnapshotThreadState();
            ThreadStateHolder.threadLocal.set(threadState);
        }
        int baseline = threadState.depth;
        Observers observers = ComposeCompositionHelper.getObservers();
        Object[] enters = observers.listeners;
        int enterCount = observers.count;
        for (int i = 0; i < enterCount; i++) {
            ((Listener) enters[i]).enter();
        }
        Object value;
        try {
            // The calculation runs one level deeper than its caller, so nested derived reads
            // record a depth of baseline + 1 or more.
            threadState.depth = baseline + 1;
            value = CoroutineBuilder.run(new BlockInvoker(this, threadState, usedTable, baseline), calculation);
            threadState.depth = baseline;
        } finally {
            Object[] exits = observers.listeners;
            int exitCount = observers.count;
            for (int j = 0; j < exitCount; j++) {
                ((Listener) exits[j]).exit();
            }
        }
        Object lock = Sync.LOCK;
        synchronized (lock) {
            Snapshot insertionSnapshot = Sync.getCurrentSnapshot();
            TimestampedNode head = current;
            synchronized (lock) {
                // The nested synchronized on the same lock is reentrant. The writable record is
                // linked ahead of the old head and stamped with the snapshot id current at
                // insertion.
                TimestampedNode candidate = Sync.writableRecord(head, this);
                candidate.link(head);
                candidate.timestamp = insertionSnapshot.getId();
                reusable = (CacheEntry2) candidate;
            }
            reusable.table = usedTable;
            // The hash is computed after the new table is attached, since computeHash presumably
            // reads the record's dependencies for this snapshot.
            reusable.cachedHash = reusable.computeHash(this, insertionSnapshot);
            reusable.value = value;
        }
        SnapshotThreadState finalState = (SnapshotThreadState) ThreadStateHolder.threadLocal.get();
        // Only an outermost computation (depth back to 0) checks writes and stamps the record with
        // the refreshed snapshot id and invalid set. Nested ones return the record unstamped.
        if (finalState != null && finalState.depth == 0) {
            Sync.getCurrentSnapshot().checkWrites();
            synchronized (lock) {
                Snapshot refreshed = Sync.getCurrentSnapshot();
                reusable.stamp = refreshed.getId();
                reusable.mark = refreshed.getInvalidIds();
            }
            return reusable;
        }
        return reusable;
    }

    public final CacheEntry2 refreshRecord() {
        Snapshot snapshot = Sync.getCurrentSnapshot();
        CacheEntry2 entry = (CacheEntry2) Sync.readableRecord(current, snapshot);
        // Same lookup as getValue, but with local false: neither the read observer nor the
        // dependency replay is invoked.
        return computeRecord(entry, snapshot, false, calculation);
    }

    @Override
    public final String toString() {
        CacheEntry2 entry = (CacheEntry2) Sync.firstRecord(current);
        StringBuilder builder = new StringBuilder("DerivedState(value=");
        CacheEntry2 head = (CacheEntry2) Sync.firstRecord(current);
        // Shows the head record's value only if it is valid in the current snapshot; otherwise a
        // placeholder is printed, so toString never triggers a calculation.
        String valueText = head.isValid(this, Sync.getCurrentSnapshot())
                ? String.valueOf(head.value)
                : "<Not calculated>";
        builder.append(valueText);
        builder.append(")@");
        builder.append(hashCode());
        return builder.toString();
    }
}
