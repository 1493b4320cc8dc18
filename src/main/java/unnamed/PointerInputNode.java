package unnamed;

/**
 * A modifier node that observes the snapshot state its blocks read (Compose
 * ObserverModifierNode): onReadsChanged runs when any of that state changes.
 */
public interface PointerInputNode {
    void onReadsChanged();
}
