/*
 * Modifier element that creates and updates a BlurShadowModifier from a holder and a provider.
 * createNode builds a node with both values; updateNode writes them onto an existing node and then
 * invalidates it through NodeFilter. equals compares the holder by reference and the provider with
 * equals, and hashCode combines the same two fields, so equal elements hash alike.
 */
package unnamed;

public final class SharedModifierElement extends ModifierFactory {

    public final AccessibilityServiceState shapeHolder;
    public final ValueSupplier2 shapeProvider;

    public SharedModifierElement(AccessibilityServiceState accessibilityServiceState, ValueSupplier2 valueSupplier2) {
        this.shapeHolder = accessibilityServiceState;
        this.shapeProvider = valueSupplier2;
    }

    @Override
    public final ModifierNodeBase createNode() {
        return new BlurShadowModifier(shapeHolder, shapeProvider);
    }

    @Override
    public final void updateNode(ModifierNodeBase modifierNodeBase) {
        BlurShadowModifier blurShadowModifier = (BlurShadowModifier) modifierNodeBase;
        blurShadowModifier.getClass();
        blurShadowModifier.shapeHolder = shapeHolder;
        blurShadowModifier.shapeProvider = shapeProvider;
        // Invalidation follows the field writes, so the node is invalidated only once both new
        // values are in place.
        NodeFilter.invalidateNode(blurShadowModifier);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SharedModifierElement)) {
            return false;
        }
        SharedModifierElement sharedModifierElement = (SharedModifierElement) other;
        // Reference comparison: two different holder objects never match, even if they look alike.
        if (shapeHolder != sharedModifierElement.shapeHolder) {
            return false;
        }
        // Both fields must be non-null; a null provider would throw here and in hashCode.
        if (!shapeProvider.equals(sharedModifierElement.shapeProvider)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computed as holder hash times 31 plus provider hash, e.g. hashes 2 and 5 give 67.
        return shapeProvider.hashCode() + (shapeHolder.hashCode() * 31);
    }
}
