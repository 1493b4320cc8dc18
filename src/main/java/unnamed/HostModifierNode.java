package unnamed;

/**
 * The modifier node that the host view puts on its root layout (made by NodeFactoryWrapper); it
 * keeps the host.
 */
public final class HostModifierNode extends ModifierNodeBase {
    public final OwnerRef owner;

    public HostModifierNode(OwnerRef owner) {
        this.owner = owner;
    }
}
