/*
 * Wraps a layout result so that placing children also reconciles subcomposition slots, while
 * width, height, alignment lines and rulers always come from the delegate whatever the mode. Mode
 * 0 handles the post-lookahead pass: it records the slot count, places through the cursor, and
 * scans the handle hash map. It drops each handle whose slot id is missing or at or beyond the
 * recorded index, then disposes trailing slots. Any other mode records the current index, places,
 * and disposes trailing slots only when the root has no lookahead root.
 */
package unnamed;

import java.util.Map;

public final class SyncedMapView implements LayoutResult {
    public final int mode;
    public final SubcompositionState table;
    public final int size;
    public final LayoutResult cursor;
    public final LayoutResult delegate;

    public SyncedMapView(LayoutResult delegate, SubcompositionState table, int size, LayoutResult cursor, int mode) {
        this.mode = mode;
        this.table = table;
        this.size = size;
        this.cursor = cursor;
        this.delegate = delegate;
    }

    @Override
    public final void placeChildren() {
        int mode = this.mode;
        LayoutResult cursor = this.cursor;
        int size = this.size;
        SubcompositionState table = this.table;
        switch (mode) {
            case 0: {
                // postLookaheadIndex is set before placement and is read again by the scan below
                // as the cut-off for handles to keep.
                table.postLookaheadIndex = size;
                cursor.placeChildren();
                Observers slotIds = table.postLookaheadSlotIds;
                Scope handles = table.postLookaheadHandles;
                long[] metadata = handles.metadata;
                // lastGroup is the index of the last metadata word to scan, and a negative value
                // means the loop is skipped.
                int lastGroup = metadata.length - 2;
                // Walks every occupied slot of the hash map and drops handles whose slot is no longer in use
                if (lastGroup >= 0) {
                    int group = 0;
                    while (true) {
                        long word = metadata[group];
                        if ((~word << 7 & word & -9187201950435737472L) != -9187201950435737472L) {
                            // Gives 8 for every group before lastGroup and 7 for lastGroup itself.
                            // Before it, group - lastGroup is negative, its complement is
                            // non-negative, and >>> 31 yields 0. At lastGroup, ~0 is -1 and >>> 31
                            // yields 1.
                            int slotsInGroup = 8 - (~(group - lastGroup) >>> 31);
                            for (int slot = 0; slot < slotsInGroup; slot++) {
                                // Only slots whose low control byte is under 128 are examined. The
                                // shift at the end of each iteration brings the next slot's byte
                                // down.
                                if ((word & 255L) < 128L) {
                                    // Position of the slot in keys and values: group 2, slot 3
                                    // gives 2*8+3 = 19.
                                    int index = (group << 3) + slot;
                                    Object key = handles.keys[index];
                                    PrecomposedHandle handle = (PrecomposedHandle) handles.values[index];
                                    int position = slotIds.indexOf(key);
                                    // A handle is kept only if its key sits in slotIds before
                                    // postLookaheadIndex. With postLookaheadIndex 3, a key at
                                    // position 5, or one not found, is dropped.
                                    if (position < 0 || position >= table.postLookaheadIndex) {
                                        if (position >= 0) {
                                            // The slot id entry is blanked in place, so the other
                                            // ids keep their positions.
                                            slotIds.items[position] = ComposeRenderHelpers.emptyMarker;
                                        }
                                        // The handle is disposed only if its key was still in
                                        // activeSlotIds, but the map entry is removed either way.
                                        if (table.activeSlotIds.removeSlot(key)) {
                                            handle.dispose();
                                        }
                                        handles.removeValueAt(index);
                                    }
                                }
                                word >>= 8;
                            }
                            // Only lastGroup has fewer than 8 slots, so this ends the scan after
                            // the final group.
                            if (slotsInGroup != 8) {
                                break;
                            }
                        }
                        if (group == lastGroup) {
                            break;
                        }
                        group++;
                    }
                }
                table.disposeFrom(table.currentIndex);
                return;
            }
            default:
                table.currentIndex = size;
                cursor.placeChildren();
                // Unlike mode 0, which always disposes trailing slots after placing, this mode
                // disposes them only without a lookahead root.
                if (table.root.lookaheadRoot == null) {
                    table.disposeFrom(table.currentIndex);
                }
                return;
        }
    }

    @Override
    public final Function1 getRulers() {
        switch (this.mode) {
            case 0:
                return this.delegate.getRulers();
            default:
                return this.delegate.getRulers();
        }
    }

    @Override
    public final int getWidth() {
        LayoutResult result;
        switch (this.mode) {
            case 0:
                result = this.delegate;
                break;
            default:
                result = this.delegate;
                break;
        }
        return result.getWidth();
    }

    @Override
    public final int getHeight() {
        LayoutResult result;
        switch (this.mode) {
            case 0:
                result = this.delegate;
                break;
            default:
                result = this.delegate;
                break;
        }
        return result.getHeight();
    }

    @Override
    public final Map getAlignmentLines() {
        LayoutResult result;
        switch (this.mode) {
            case 0:
                result = this.delegate;
                break;
            default:
                result = this.delegate;
                break;
        }
        return result.getAlignmentLines();
    }
}
