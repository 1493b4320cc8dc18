package unnamed;

/**
 * Creates and releases graphics layers (Compose GraphicsContext).
 */
public interface LayerFactory extends LayerOwner {
    GraphicsLayer createLayer();

    void releaseLayer(GraphicsLayer layer);

    /** Same as createLayer. */
    default GraphicsLayer create() {
        return createLayer();
    }

    /** Same as releaseLayer. */
    default void release(GraphicsLayer layer) {
        releaseLayer(layer);
    }
}
