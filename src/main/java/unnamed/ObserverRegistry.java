/*
 * Keeps a tree of observer entries under root, builds paths in it from lists of fw2 nodes, and
 * dispatches events through it. updateSubscriptions walks a list from the root, reuses matching
 * children until the first miss, creates new ones after that, and can record each touched child
 * under the given offset. dispatchUpdate sets dispatching during its two passes. While that flag
 * is set, flushPending and removeTarget only set flags or queue targets. After dispatch, queued
 * removals run first, then a deferred flush, then the cleanup, so no entry list changes while it
 * is being iterated.
 */
package unnamed;

import java.util.List;

public final class ObserverRegistry {
    /**
     * Groups children by the offset passed to updateSubscriptions; it is filled only when
     * trackEntries is true.
     */
    public final yz2 eventsByTime;
    /**
     * When set, flushPending leaves the root's list in place; dispatchUpdate clears both the flag
     * and the list at the end of dispatch.
     */
    public boolean pendingCleanup;
    public boolean pendingFlush;
    public boolean pendingRemovals;
    public final mc2 provider;
    public final c03 pendingTargets = new c03();
    public final w33 root = new w33();
    /**
     * True only between the start of the first dispatch pass and the point after observerNode.b in
     * dispatchUpdate.
     */
    public boolean dispatching;

    public ObserverRegistry(mc2 provider) {
        this.provider = provider;
        this.eventsByTime = new yz2(10);
    }

    public final void flushPending() {
        // A call made during dispatch is recorded and replayed by dispatchUpdate once dispatch
        // ends.
        if (this.dispatching) {
            this.pendingFlush = true;
            return;
        }
        w33 observerNode = this.root;
        t03 observers = observerNode.a;
        // The backing array is read directly, with the count m as the bound, because the array can
        // be longer than the live entries.
        Object[] items = observers.k;
        int count = observers.m;
        for (int i = 0; i < count; i++) {
            ((m33) items[i]).c();
        }
        if (this.pendingCleanup) {
            this.pendingCleanup = true;
        } else {
            observerNode.a.i();
        }
    }

    public final boolean dispatchUpdate(ck4 pointerEvent, boolean enabled) {
        CollectionLongSparseArray changes = (CollectionLongSparseArray) pointerEvent.m;
        mc2 provider = this.provider;
        w33 observerNode = this.root;
        // If the root reports that nothing was built for these changes, no pass runs and the flags
        // stay untouched.
        boolean built = observerNode.a(changes, provider, pointerEvent, enabled);
        t03 observers = observerNode.a;
        if (!built) {
            return false;
        }
        boolean dispatched = true;
        this.dispatching = true;
        Object[] items = observers.k;
        int count = observers.m;
        boolean handled = false;
        // e is called on every entry even after one returns true, because it is evaluated before
        // handled is checked; handled ends true if any call returned true.
        for (int i = 0; i < count; i++) {
            if (!((m33) items[i]).e(pointerEvent, enabled) && !handled) {
                handled = false;
            } else {
                handled = true;
            }
        }
        Object[] items2 = observers.k;
        int count2 = observers.m;
        boolean done = false;
        // The second pass follows the same rule with d, so every entry sees d whatever the earlier
        // results were.
        for (int i = 0; i < count2; i++) {
            if (!((m33) items2[i]).d(pointerEvent) && !done) {
                done = false;
            } else {
                done = true;
            }
        }
        observerNode.b(pointerEvent);
        // The result is false only when all e calls and all d calls returned false.
        if (!done && !handled) {
            dispatched = false;
        }
        // Cleared before the deferred work, so removeTarget and flushPending below act at once
        // instead of queuing again.
        this.dispatching = false;
        if (this.pendingRemovals) {
            this.pendingRemovals = false;
            c03 targets = this.pendingTargets;
            int size = targets.b;
            for (int i = 0; i < size; i++) {
                removeTarget((fw2) targets.f(i));
            }
            // The queue is emptied only after each queued target has been removed.
            targets.d();
        }
        if (this.pendingFlush) {
            this.pendingFlush = false;
            flushPending();
        }
        if (this.pendingCleanup) {
            this.pendingCleanup = false;
            this.root.a.i();
        }
        return dispatched;
    }

    /**
     * Removes every entry whose c matches node, at any depth, calling c() on each removed entry.
     * During dispatch, the node is queued instead.
     */
    public final void removeTarget(fw2 node) {
        if (this.dispatching) {
            this.pendingRemovals = true;
            this.pendingTargets.a(node);
            return;
        }
        w33 observerNode = this.root;
        c03 queue = observerNode.b;
        queue.d();
        queue.a(observerNode);
        while (queue.i()) {
            // Takes the last element each time, so the search runs depth first, using the root's b
            // list as its stack.
            w33 current = (w33) queue.k(queue.b - 1);
            int i = 0;
            while (true) {
                t03 observers = current.a;
                if (i >= observers.m) {
                    break;
                }
                m33 entry = (m33) observers.k[i];
                if (h62.h(entry.c, node)) {
                    current.a.l(entry);
                    entry.c();
                    // i stays put after a removal, so the entry that moves into slot i is still
                    // checked.
                    continue;
                }
                // An entry that does not match is pushed, so its own list is searched next.
                queue.a(entry);
                i++;
            }
        }
    }

    /**
     * Walks list as a path from the root; each participating node becomes, or reuses, a child of
     * the previous one. When trackEntries is set, every child touched is grouped under offset, and
     * each root child is then given every group.
     */
    public final void updateSubscriptions(long offset, List list, boolean trackEntries) {
        int size = list.size();
        w33 parent;
        w33 rootNode = parent = this.root;
        // Existing children are reused until the first node that has no match.
        boolean matching = true;
        int i = 0;
        yz2 eventsByTime;
        while (true) {
            eventsByTime = this.eventsByTime;
            if (i >= size) {
                break;
            }
            fw2 node = (fw2) list.get(i);
            // Nodes without x are skipped and leave parent unchanged, so the next node attaches to
            // the same parent.
            if (node.x) {
                node.w = new t8(3, this, node);
                m33 child;
                found: {
                    // After the first miss, matching stays false, and all later nodes get new
                    // children. For example, with the list [A, B, C] and an existing A that has no
                    // B, A is reused while B and C are created, with C placed under the new B.
                    if (matching) {
                        t03 children = parent.a;
                        Object[] items = children.k;
                        int count = children.m;
                        int j = 0;
                        Object candidate;
                        while (true) {
                            if (j >= count) {
                                candidate = null;
                                break;
                            }
                            candidate = items[j];
                            if (h62.h(((m33) candidate).c, node)) {
                                break;
                            }
                            j++;
                        }
                        child = (m33) candidate;
                        if (child != null) {
                            // Marks the reused child by setting i, and records the offset in d, as
                            // is done for new children.
                            child.i = true;
                            child.d.b(offset);
                            if (trackEntries) {
                                Object entries = eventsByTime.d(offset);
                                if (entries == null) {
                                    entries = new c03();
                                    eventsByTime.f(offset, entries);
                                }
                                ((c03) entries).a(child);
                            }
                            break found;
                        }
                        matching = false;
                    }
                    child = new m33(node);
                    child.d.b(offset);
                    if (trackEntries) {
                        Object entries = eventsByTime.d(offset);
                        if (entries == null) {
                            entries = new c03();
                            eventsByTime.f(offset, entries);
                        }
                        ((c03) entries).a(child);
                    }
                    // A new child is appended to the parent's list, then becomes the parent for
                    // the next node.
                    parent.a.c(child);
                }
                parent = child;
            }
            i++;
        }
        if (trackEntries) {
            long[] keys = eventsByTime.b;
            Object[] values = eventsByTime.c_2;
            long[] control = eventsByTime.a;
            int last = control.length - 2;
            if (last >= 0) {
                int index = 0;
                while (true) {
                    long bitset = control[index];
                    // Skips a group of eight control bytes in which no slot is occupied.
                    if ((~bitset << 7 & bitset & 0x8080808080808080L) != -9187201950435737472L) {
                        // Gives 8 slots for each group before the last and 7 for the last. For
                        // example, with last = 1, index 0 gives 8 and index 1 gives 7, which then
                        // ends the walk.
                        int slotCount = 8 - (~(index - last) >>> 31);
                        for (int jj = 0; jj < slotCount; jj++) {
                            // A low control byte below 128 marks an occupied slot, whose key and
                            // entry list sit at index * 8 + jj.
                            if ((0xffL & bitset) < 128L) {
                                int slot = (index << 3) + jj;
                                long key = keys[slot];
                                c03 entries = (c03) values[slot];
                                t03 rootChildren = rootNode.a;
                                Object[] items = rootChildren.k;
                                int count = rootChildren.m;
                                for (int k = 0; k < count; k++) {
                                    ((m33) items[k]).f(key, entries);
                                }
                            }
                            // Shifts to the next slot's control byte in this group.
                            bitset >>= 8;
                        }
                        if (slotCount != 8) {
                            break;
                        }
                    }
                    if (index == last) {
                        break;
                    }
                    index++;
                }
            }
        }
        // eventsByTime.a() runs whether or not trackEntries is set.
        eventsByTime.a();
    }
}
