package unnamed;

/**
 * The semantics tree of a compose view (Compose SemanticsOwner): getRootNode is the unmerged
 * semantics node of its root layout node.
 */
public final class SemanticsOwner {
    public final LayoutNodeHolder rootNode;

    public SemanticsOwner(LayoutNodeHolder rootNode) {
        this.rootNode = rootNode;
    }

    public SemanticsNode2 getRootNode() {
        return ResultUtils.semanticsNodeOf(rootNode, false);
    }
}
