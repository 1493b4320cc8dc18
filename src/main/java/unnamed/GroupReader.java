package unnamed;

/**
 * A reader of a slot table (Compose's SlotReader): groups and slots as the table held them when
 * it was opened; close gives it back.
 */
public final class GroupReader {
    public final GroupTable table;
    public final int[] groups;
    public final int groupsSize;
    public final Object[] slots;
    public final int slotsSize;
    public boolean closed;

    public GroupReader(GroupTable table) {
        this.table = table;
        this.groups = table.groups;
        this.groupsSize = table.groupCount;
        this.slots = table.slots;
        this.slotsSize = table.slotsSize;
    }

    public boolean isNode(int group) {
        return (GroupLayout.info(groups, group) & GroupLayout.NODE_BIT) != 0;
    }

    /** The node of a node group (its first data slot), null for other groups. */
    public Object nodeAt(int group) {
        return isNode(group) ? slots[GroupLayout.dataAnchor(groups, group)] : null;
    }

    /** Slot index of the group's own slots, or null past them. */
    public Object slotAt(int group, int index) {
        int slot = GroupLayout.slotAnchor(groups, group) + index;
        int end = group + 1 < groupsSize ? GroupLayout.dataAnchor(groups, group + 1) : slotsSize;
        return slot < end ? slots[slot] : null;
    }

    public void close() {
        if (!closed) {
            closed = true;
            synchronized (table) {
                table.readers--;
            }
        }
    }
}
