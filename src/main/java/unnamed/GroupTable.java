package unnamed;

/**
 * The slot table of a composition (Compose's SlotTable): groups, laid out as GroupLayout says,
 * groupCount of them, and the slots their data is kept in, slotsSize of them. Readers are opened
 * with openReader and closed when done; readers counts the open ones.
 */
public final class GroupTable {
    public int[] groups = new int[0];
    public int groupCount;
    public Object[] slots = new Object[0];
    public int slotsSize;
    public int readers;

    public GroupReader openReader() {
        synchronized (this) {
            readers++;
        }
        return new GroupReader(this);
    }
}
