package unnamed;

/**
 * The layout of a slot table's group array (Compose's SlotTable): five ints per group, its key,
 * its info (node, object-key and aux flags in bits 30 to 28, the node count below), its parent,
 * its size in groups and the anchor of its data in the slot array.
 */
public final class GroupLayout {
    public static final int SIZE = 5;
    public static final int NODE_BIT = 0x40000000;

    private GroupLayout() {
    }

    public static int key(int[] groups, int group) {
        return groups[group * SIZE];
    }

    public static int info(int[] groups, int group) {
        return groups[group * SIZE + 1];
    }

    public static int parent(int[] groups, int group) {
        return groups[group * SIZE + 2];
    }

    public static int dataAnchor(int[] groups, int group) {
        return groups[group * SIZE + 4];
    }

    /** Where the group's own slots start: after its node, object key and aux slots. */
    public static int slotAnchor(int[] groups, int group) {
        return dataAnchor(groups, group) + Integer.bitCount((info(groups, group) >> 28) & 7);
    }
}
