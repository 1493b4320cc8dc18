package unnamed;

/**
 * A modifier element that makes and updates one kind of modifier node (Compose
 * ModifierNodeElement): createNode makes the node when the element first applies, updateNode
 * carries a new element's values onto the node it replaces.
 */
public abstract class ModifierFactory {
    public abstract ModifierNodeBase createNode();

    public abstract void updateNode(ModifierNodeBase node);
}
