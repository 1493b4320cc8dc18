package unnamed;

/**
 * One node of a layout's modifier chain (Compose Modifier.Node). kindSet holds the node kinds this
 * node is (bit 8 pointer input, ...), aggregateChildKindSet those of it and every node after it;
 * child is the next node, coordinator the layout coordinates it draws and measures through.
 * onAttach and onDetach run when the node joins and leaves a live layout, and do nothing unless
 * a node needs them.
 */
public abstract class ModifierNodeBase {
    public int kindSet;
    public int aggregateChildKindSet;
    public ModifierNodeBase child;
    public PointerEventHolder coordinator;
    public boolean isAttached;

    /** Whether a change of the node's element redraws it without the node asking. */
    public boolean shouldAutoInvalidate() {
        return true;
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    /** The node itself, as Compose's Modifier.Node.node names it. */
    public final ModifierNodeBase node = this;
}
