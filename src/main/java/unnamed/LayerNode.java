/*
 * Adds nothing to BaseBuilder; construction just passes config to it.
 */
package unnamed;

public final class LayerNode extends BaseBuilder {
    public LayerNode(GeneratedMessageBase config) {
        super(config);
    }
}
