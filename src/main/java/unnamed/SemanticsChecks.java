package unnamed;

/** Checks on semantics nodes that the accessibility helpers share. */
public final class SemanticsChecks {
    private SemanticsChecks() {
    }

    /** Whether the node is left out for accessibility: its own semantics mark it invisible. */
    public static boolean isExcluded(SemanticsNode2 node) {
        return node.config.properties.contains(SemanticsKeys.invisibleToUser);
    }
}
