/*
 * Creates and refreshes BorderDrawNode instances from a fixed pair: a shape state and a value
 * supplier. createNode builds a new node from both fields. updateNode writes the same two fields
 * into an existing node and then invalidates it. equals and hashCode compare the pair, with the
 * shape compared by identity and the supplier by equals.
 */
package unnamed;

public final class ComposedNodeFactory extends ModifierFactory {

    public final AccessibilityServiceState element;
    public final ValueSupplier2 modifier;

    public ComposedNodeFactory(AccessibilityServiceState shape, ValueSupplier2 outlineProvider) {
        this.element = shape;
        this.modifier = outlineProvider;
    }

    @Override
    public final ModifierNodeBase createNode() {
        AccessibilityServiceState shape = this.element;
        ValueSupplier2 outlineProvider = this.modifier;
        return new BorderDrawNode(shape, outlineProvider);
    }

    @Override
    public final boolean equals(Object obj) {
        // The same instance returns true at once. Any object that is not a ComposedNodeFactory,
        // including null, returns false.
        if (this != obj) {
            boolean isFactory = obj instanceof ComposedNodeFactory;
            if (isFactory) {
                ComposedNodeFactory otherFactory = (ComposedNodeFactory) obj;
                ComposedNodeFactory candidate = isFactory ? otherFactory : null;
                if (candidate == null) {
                    return false;
                }
                // The shape is compared by reference, so two distinct but equal shape objects make
                // the factories unequal.
                if (this.element != candidate.element) {
                    return false;
                }
                return this.modifier.equals(candidate.modifier);
            }
            return false;
        }
        return true;
    }

    @Override
    public final void updateNode(ModifierNodeBase modifierNodeBase) {
        BorderDrawNode borderDrawNode = (BorderDrawNode) modifierNodeBase;
        // Throws NullPointerException on a null node before any field is written.
        borderDrawNode.getClass();
        AccessibilityServiceState shape = this.element;
        ValueSupplier2 outlineProvider = this.modifier;
        borderDrawNode.shape = shape;
        borderDrawNode.outlineProvider = outlineProvider;
        // Runs only after both fields are assigned, so the node is invalidated with the new pair
        // already in place.
        NodeFilter.invalidateNode(borderDrawNode);
    }

    @Override
    public final int hashCode() {
        // Combines the element hash times 31 with the modifier hash, and int overflow wraps.
        // Identity-equal elements share a hash, so this agrees with equals.
        return this.modifier.hashCode() + (this.element.hashCode() * 31);
    }
}
