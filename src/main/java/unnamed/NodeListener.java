package unnamed;

/**
 * Something in ConstraintLayout's dependency graph that is told when a node it depends on has
 * been resolved (its Dependency): resolve gets the node, or run, that changed.
 */
public interface NodeListener {
    void resolve(NodeListener changed);
}
