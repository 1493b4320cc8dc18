package unnamed;

/**
 * Shared constants, and the lookups of a modifier node's layout and owner (Compose
 * DelegatableNode helpers).
 */
public final class LocationStoreProvider {
    /**
     * The empty stack trace of exceptions that skip capturing one.
     */
    public static final StackTraceElement[] STACK_TRACE_ELEMENTS = new StackTraceElement[0];

    private LocationStoreProvider() {
    }

    /** The layout the node belongs to; a node that is not attached has none. */
    public static LayoutNodeHolder requireLayoutNode(ModifierNodeBase node) {
        PointerEventHolder coordinator = node.coordinator;
        if (coordinator == null) {
            throw new IllegalStateException("Cannot obtain node coordinator. Is the Modifier.Node attached?");
        }
        return coordinator.getLayoutNode();
    }

    /** The graphics context of the node's owner, which makes and releases its layers. */
    public static LayerFactory layerFactoryOf(ModifierNodeBase node) {
        return LayoutNodeUtils.requireOwner(requireLayoutNode(node)).graphicsContext;
    }

    /** Same as layerFactoryOf. */
    public static LayerFactory require(ModifierNodeBase node) {
        return layerFactoryOf(node);
    }

    /** Same as layerFactoryOf. */
    public static LayerOwner findProvider(ModifierNodeBase node) {
        return layerFactoryOf(node);
    }

    /** Same as layerFactoryOf. */
    public static LayerOwner getOwner(ModifierNodeBase node) {
        return layerFactoryOf(node);
    }
}
