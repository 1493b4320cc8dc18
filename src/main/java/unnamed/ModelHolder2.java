package unnamed;

/**
 * Holds one delegate, fixed at construction.
 */
public final class ModelHolder2 {
    public final DockLiveOverlay delegate;

    public ModelHolder2(DockLiveOverlay dockLiveOverlay) {
        this.delegate = dockLiveOverlay;
    }
}
