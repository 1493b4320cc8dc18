package unnamed;

/**
 * Where a laid-out node sits (Compose LayoutCoordinates, a node coordinator): getNode is the
 * modifier node at the end of its coordinator, getLayoutNode the layout it belongs to,
 * invalidateLayer asks for its layer to be drawn again.
 */
public interface PointerEventHolder {
    ModifierNodeBase getNode();

    LayoutNodeHolder getLayoutNode();

    void invalidateLayer();
}
