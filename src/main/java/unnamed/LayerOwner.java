package unnamed;

/**
 * What provides graphics layers to the nodes of a layout (the owner's graphics context).
 */
public interface LayerOwner {
}
