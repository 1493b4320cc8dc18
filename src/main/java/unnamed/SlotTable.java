package unnamed;

/**
 * The slot table of a composition as its readers see it (Compose SlotTable): k holds the groups,
 * five ints each (the fourth is the group's size in groups, itself included); r is the version,
 * which every change moves on; g checks that a group may be read.
 */
public abstract class SlotTable {
    public int[] k;
    public int r;

    public abstract void g(int group);
}
