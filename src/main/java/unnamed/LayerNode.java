package unnamed;

/**
 * Adds no behaviour of its own. Everything comes from ViewHolderBase with the given config.
 */
public final class LayerNode extends ViewHolderBase {
    public LayerNode(ViewHolderConfig config) {
        super(config);
    }
}
