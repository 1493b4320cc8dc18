/*
 * Modifier factory that creates a HostModifierNode bound to the source OwnerRef, and updateNode
 * changes nothing. Equality is by identity, while the hash follows the source.
 */
package unnamed;

public final class NodeFactoryWrapper extends ModifierFactory {
    public final OwnerRef source;

    public NodeFactoryWrapper(OwnerRef ownerRef) {
        source = ownerRef;
    }

    @Override
    public final ModifierNodeBase createNode() {
        return new HostModifierNode(source);
    }

    @Override
    public final void updateNode(ModifierNodeBase node) {
        HostModifierNode hostNode = (HostModifierNode) node;
    }

    public final boolean equals(Object other) {
        return other == this;
    }

    public final int hashCode() {
        return source.hashCode();
    }
}
