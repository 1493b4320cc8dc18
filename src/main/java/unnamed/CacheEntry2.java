/*
 * Holds one cached result of a derived state with the dependency table it was computed from, and
 * decides whether that result can be reused in a given snapshot. isValid first compares the stamp
 * and mark saved at the last check with the snapshot's; if they differ it falls back to
 * computeHash, which folds the identity and timestamp of each dependency's current record into a
 * hash and compares it with cachedHash. Reads and writes of table, stamp and mark happen under
 * Sync.lock, and observer listeners get onStart and onEnd around the hash walk.
 */
package unnamed;

import androidx.collection.MutableObjectIntMap;

public final class CacheEntry2 extends TimestampedNode {
    /**
     * Sentinel meaning no value has been computed yet; new entries start with it, and isValid
     * rejects any entry still holding it.
     */
    public static final Object LOCK = new Object();
    public int cachedHash;
    public MutableObjectIntMap table;
    public Object value;
    public long stamp;
    /**
     * stamp and mark record the snapshot that last confirmed this entry, letting isValid skip
     * rehashing while they still match.
     */
    public int mark;

    public CacheEntry2(long timestamp) {
        super(timestamp);
        this.table = EmptyStorage.TABLE;
        this.value = LOCK;
    }

    @Override
    public final void link(TimestampedNode other) {
        CacheEntry2 o = (CacheEntry2) other;
        this.table = o.table;
        this.value = o.value;
        this.cachedHash = o.cachedHash;
    }

    @Override
    public final TimestampedNode withTimestamp(long timestamp) {
        return new CacheEntry2(timestamp);
    }

    public final boolean isValid(DerivedStateImpl owner, Snapshot snapshot) {
        boolean stampUnchanged;
        synchronized (Sync.lock) {
            stampUnchanged = stamp == snapshot.getStamp() && mark == snapshot.getMark();
        }
        // When the snapshot has moved, the entry is still valid if the dependencies' records hash
        // to the stored value; a dependency whose record keeps the same identity and timestamp
        // contributes the same terms.
        boolean valid = value != LOCK && (stampUnchanged || cachedHash == computeHash(owner, snapshot));
        // Saves the new stamp and mark so a later check against the same snapshot skips the hash
        // walk.
        if (valid && !stampUnchanged) {
            synchronized (Sync.lock) {
                stamp = snapshot.getStamp();
                mark = snapshot.getMark();
            }
        }
        return valid;
    }

    public final int computeHash(DerivedStateImpl owner, Snapshot snapshot) {
        MutableObjectIntMap deps;
        synchronized (Sync.lock) {
            deps = this.table;
        }
        // With no dependencies the seed 7 is returned at once, without notifying observers.
        if (deps.getSize() == 0) return 7;

        int hash = 7;
        Observers observers = ComposeCompositionHelper.getObservers();
        Object[] observerListeners = observers.listeners;
        int count = observers.count;
        // Each listener gets onStart before the walk and onEnd in the finally block, so the
        // pairing holds even if reading a record throws.
        for (int i = 0; i < count; i++) ((Listener) observerListeners[i]).onStart();

        try {
            Object[] keys = deps.keys;
            int[] values = deps.values;
            long[] ms = deps.metadata;
            // n is the index of the last metadata group to visit; a negative n means there are no
            // groups.
            int n = ms.length - 2;
            if (n < 0) return hash;

            int i = 0;
            while (true) {
                long m = ms[i];
                // Skip groups of 8 slots that contain no full slot
                if ((~m << 7 & m & -9187201950435737472L) != -9187201950435737472L) {
                    // u is 8 for each group before the last and 7 for the last: when i equals n,
                    // ~(i - n) is -1, whose top bit shifted down gives 1.
                    int u = 8 - ((~(i - n)) >>> 31);
                    for (int j = 0; j < u; j++) {
                        // A control byte below 0x80 marks a full slot
                        if ((m & 255L) < 128L) {
                            int index = (i << 3) + j;
                            LifecycleHost stateObject = (LifecycleHost) keys[index];
                            int value = values[index];
                            TimestampedNode record;

                            // Only entries stored with value 1 contribute to the hash; other
                            // entries are skipped.
                            if (value == 1) {
                                // For a derived dependency its own record is recomputed for this
                                // snapshot, and the identity hash of each key in that record's
                                // table is folded in before the record itself, so a change in the
                                // nested dependency set changes the hash.
                                if (stateObject instanceof DerivedStateImpl) {
                                    DerivedStateImpl derivedState = (DerivedStateImpl) stateObject;
                                    CacheEntry2 recordEntry = derivedState.computeRecord(
                                            (CacheEntry2) Sync.readRecord(derivedState.current, snapshot),
                                            snapshot,
                                            false,
                                            derivedState.calculation);
                                    record = recordEntry;

                                    // Inline iteration of the nested record's table using the identity hash of keys
                                    MutableObjectIntMap subTable = recordEntry.table;
                                    Object[] subKeys = subTable.keys;
                                    long[] subMs = subTable.metadata;
                                    int subN = subMs.length - 2;
                                    if (subN >= 0) {
                                        int k = 0;
                                        while (true) {
                                            long subM = subMs[k];
                                            if ((~subM << 7 & subM & -9187201950435737472L) != -9187201950435737472L) {
                                                int s = 8 - ((~(k - subN)) >>> 31);
                                                for (int l = 0; l < s; l++) {
                                                    if ((subM & 255L) < 128L) {
                                                        Object subKey = subKeys[(k << 3) + l];
                                                        // Each term follows hash * 31 + x; starting from 7,
                                                        // one key with identity hash 5 gives 222.
                                                        hash = hash * 31 + System.identityHashCode(subKey);
                                                    }
                                                    subM >>= 8;
                                                }
                                                if (s != 8) break;
                                            }
                                            if (k == subN) break;
                                            k++;
                                        }
                                    }
                                } else {
                                    record = Sync.readRecord(stateObject.getRegistry(), snapshot);
                                }

                                // Both the record's identity and its timestamp enter the hash, so
                                // a newer record for the same state changes the result.
                                hash = hash * 31 + System.identityHashCode(record);
                                hash = hash * 31 + Long.hashCode(record.timestamp);
                            }
                        }
                        // Moves the next slot's control byte into the low eight bits.
                        m >>= 8;
                    }
                    // A group with fewer than 8 slots is the last one, so the walk stops there.
                    if (u != 8) break;
                }
                if (i == n) break;
                i++;
            }
        } finally {
            Object[] endListeners = observers.listeners;
            int endCount = observers.count;
            for (int i = 0; i < endCount; i++) {
                ((Listener) endListeners[i]).onEnd();
            }
        }
        return hash;
    }
}
