package unnamed;

/** Where a value sits in a slot table: its group, and the slot in that group (null for the node). */
public final class GroupLocation {
    public final int group;
    public final Integer slot;

    public GroupLocation(int group, Integer slot) {
        this.group = group;
        this.slot = slot;
    }
}
