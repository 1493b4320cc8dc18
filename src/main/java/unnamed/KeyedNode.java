package unnamed;

/**
 * A node that other nodes find by key when they walk the tree (Compose TraversableNode).
 */
public interface KeyedNode {
    Object getNodeKey();
}
