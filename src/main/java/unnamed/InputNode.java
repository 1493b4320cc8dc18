package unnamed;

/**
 * A modifier node that gives its layout semantics (Compose SemanticsModifierNode): isActive tells
 * whether it speaks for the layout now, mergesDescendants whether it merges its subtree.
 */
public interface InputNode {
    boolean isActive();

    boolean mergesDescendants();
}
