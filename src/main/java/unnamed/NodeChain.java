package unnamed;

/**
 * The modifier nodes of one layout (Compose NodeChain): head is the first node, outerCoordinator
 * the coordinator around all of them.
 */
public final class NodeChain {
    public ModifierNodeBase head;
    public PointerEvent outerCoordinator;

    /** Whether some node of the chain is of the kinds in mask. */
    public boolean has(int mask) {
        return head != null && (head.aggregateChildKindSet & mask) != 0;
    }
}
