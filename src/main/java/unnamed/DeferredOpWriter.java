/*
 * Buffers edit steps for a writer's applier and emits them lazily. pop and queueRemove only update
 * counters and the pending run, flush writes the pop count and then the queued values, and
 * flushPendingRemoval calls flush first so those steps reach the applier before the remove or move
 * they precede. seek separately advances position toward a reader index, forward only. Index
 * fields start at -1 to mean that no remove or move is pending.
 */
package unnamed;

import java.util.ArrayList;

public final class DeferredOpWriter {
    public boolean pending = false;
    /**
     * Pops not yet written; pop adds to it only when pendingValues is empty.
     */
    public int pendingCount = 0;
    /**
     * A value of 0 or more makes the pending run a remove; with -1 and pendingLength above 0 the
     * run is written as a move from pendingInsertIndex and pendingInsertValue.
     */
    public int pendingRemoveIndex = 0;
    public int pendingLength = 0;
    public final ComposerImpl player;
    public ForwardingLayoutNode writer;
    /**
     * Last slot reached through seek; it only ever grows.
     */
    public int position = 0;

    public final IntStack pendingRuns;
    public boolean firstRun = true;
    public final ArrayList pendingValues;
    public int pendingInsertIndex = 0;
    public int pendingInsertValue = 0;

    public DeferredOpWriter(ComposerImpl player, ForwardingLayoutNode writer) {
        this.player = player;
        this.writer = writer;
        pendingRuns = new IntStack();
        firstRun = true;
        pendingValues = new ArrayList();
        pendingRemoveIndex = -1;
        pendingInsertIndex = -1;
        pendingInsertValue = -1;
    }

    public final void pop() {
        // A queued remove or move is written out before this pop is counted, so the applier sees
        // them in call order.
        flushPendingRemoval();
        if (!pendingValues.isEmpty()) {
            // A pop cancels the newest queued value instead of being counted as a step.
            pendingValues.remove(pendingValues.size() - 1);
        } else {
            ++pendingCount;
        }
    }

    public final void flush() {
        int count = pendingCount;
        if (count > 0) {
            ComposeNodeApplier applier = writer.impl;
            applier.S(RepeatStep.DEFAULT);
            // The count is the step's single int operand, placed in i at the offset derived from j
            // and the last entry of g.
            applier.i[applier.j - applier.g[applier.h - 1].a] = count;
            pendingCount = 0;
        }
        if (!pendingValues.isEmpty()) {
            ForwardingLayoutNode target = writer;
            int size = pendingValues.size();
            Object[] args = new Object[size];
            for (int i = 0; i < size; ++i) {
                args[i] = pendingValues.get(i);
            }
            target.getClass();
            if (size != 0) {
                ComposeNodeApplier applier = target.impl;
                applier.S(DownsOp.c);
                ResultUtils.D(applier, 0, args);
            }
            pendingValues.clear();
        }
    }

    public final void flushPendingRemoval() {
        int length = pendingLength;
        if (length > 0) {
            int removeIndex = pendingRemoveIndex;
            if (removeIndex >= 0) {
                // flush runs first so earlier pops and values precede the removal; e.g.
                // queueRemove(3, 2) then queueRemove(3, 1) writes one RemoveNodeOp with operands 3
                // and 3.
                flush();
                ComposeNodeApplier applier = writer.impl;
                applier.S(RemoveNodeOp.c);
                int offset = applier.j - applier.g[applier.h - 1].a;
                int[] ints = applier.i;
                ints[offset] = removeIndex;
                ints[offset + 1] = length;
                pendingRemoveIndex = -1;
            } else {
                int insertValue = pendingInsertValue;
                int insertIndex = pendingInsertIndex;
                flush();
                ComposeNodeApplier applier = writer.impl;
                applier.S(MoveNodeOp.c);
                int offset = applier.j - applier.g[applier.h - 1].a;
                int[] ints = applier.i;
                // Operand layout is insertIndex at the offset, insertValue after it and length
                // third.
                ints[offset + 1] = insertValue;
                ints[offset] = insertIndex;
                ints[offset + 2] = length;
                pendingInsertIndex = -1;
                pendingInsertValue = -1;
            }
            // Clearing the length marks the run as written whichever branch ran.
            pendingLength = 0;
        }
    }

    public final void seek(boolean toEnd) {
        SlotReaderBase reader = player.G;
        int target;
        if (toEnd) {
            target = reader.i;
        } else {
            target = reader.g;
        }

        // Example: position 5 and target 9 write one AdvanceSlotsByOp of 4 and move position to 9;
        // a distance of 0 writes nothing.
        int distance = target - position;
        if (distance < 0) {
            ErrorReporter.report("Tried to seek backward");
        }

        // A negative distance is reported above and then writes nothing here.
        if (distance > 0) {
            ComposeNodeApplier applier = writer.impl;
            applier.S(AdvanceSlotsByOp.c);
            applier.i[applier.j - applier.g[applier.h - 1].a] = distance;
            position = target;
        }
    }

    public final void queueRemove(int index, int count) {
        // A count of 0 or less is ignored entirely.
        if (count > 0) {
            boolean valid = false;

            if (index >= 0) {
                valid = true;
            }

            // A negative index is passed to ErrorReporter.report with the index in the message.
            if (!valid) {
                String message = "Invalid remove index " + index;
                ErrorReporter.report(message);
            }
            // Removes at the same index join one run, since each removal shifts the following
            // nodes onto that index.
            if (pendingRemoveIndex == index) {
                pendingLength += count;
            } else {
                flushPendingRemoval();
                pendingRemoveIndex = index;
                pendingLength = count;
            }
        }
    }
}
