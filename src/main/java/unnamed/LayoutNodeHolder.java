package unnamed;

/**
 * One node of a composition's layout tree (Compose LayoutNode): semanticsId identifies it, owner is
 * the host view while it is attached, density the one it measures with, nodeChain its modifier
 * nodes, and its children are kept in order.
 */
public class LayoutNodeHolder {
    public final int semanticsId;
    public final boolean isVirtual;
    public OwnerRef owner;
    public Request3 density = AbstractClientBuilder.defaultDensity;
    public final NodeChain nodeChain = new NodeChain();
    public boolean deactivated;
    public LayoutNodeHolder parent;
    /** How many ancestors the node has: 0 for the root. */
    public int depth;
    public final LayoutNodeLayoutDelegate layout = new LayoutNodeLayoutDelegate();
    public final NodeVector children = new NodeVector(new LayoutNodeHolder[16]);

    public LayoutNodeHolder(int semanticsId, boolean isVirtual) {
        this.semanticsId = semanticsId;
        this.isVirtual = isVirtual;
    }

    public final NodeVector getChildNodes() {
        return children;
    }

    public final LayoutNodeHolder getParent() {
        return parent;
    }

    public final boolean isAttached() {
        return owner != null;
    }

    /** The merged semantics of the node's modifiers, or null when it has none. */
    public SemanticsConfig semanticsConfig;

    public final SemanticsConfig getSemanticsConfig() {
        return semanticsConfig;
    }

    /** The node's semantics node in the unmerged tree, or null when no modifier gives it semantics. */
    public final SemanticsNode2 semantics() {
        return semanticsConfig != null ? ResultUtils.semanticsNodeOf(this, false) : null;
    }

    /** The order in which the parent last placed this node. */
    public final int placeIndex() {
        return layout.pass.placeOrder;
    }
}
