package unnamed;

/**
 * Writes a composition's slot table (Compose SlotWriter): groups with their slots and nodes, kept
 * in gap buffers. currentGroup and currentSlot are the cursor, and end at currentGroupEnd and
 * currentSlotEnd; insertCount counts open inserts.
 */
public abstract class Tracer {
    public int currentGroup;
    public int currentGroupEnd;
    public int currentSlot;
    public int currentSlotEnd;
    public int groupGapLength;
    public int insertCount;
    public int nodeCount;

    /** Groups the table has room for, the gap included. */
    public abstract int capacity();

    /** Brings the recorded group marks up to date before the cursor moves. */
    public abstract void refreshMarks();

    /** The group index anchor points at now. */
    public abstract int anchorIndex(SlotAnchor anchor);

    /** Stores value in slot index of group and returns the value it replaced. */
    public abstract Object setSlot(int group, int index, Object value);

    /** The node of group. */
    public abstract Object nodeAt(int group);

    /** Makes node the node of group. */
    public abstract void updateNode(int group, Object node);

    /** Has op visit every slot of group. */
    public abstract void schedule(int group, DeferredOp op);

    /** Writes out pending changes. */
    public abstract void flush();

    /** Moves the slot cursor distance slots forward. */
    public abstract void advanceBy(int distance);
}
