/*
 * Describes padding for a layout node and produces a PaddingNode that carries the four side
 * values. The constructor rejects negative sides. createNode builds a fresh node and updateNode
 * copies the values onto an existing one, and both mark the node for re-measure. equals compares
 * sides with Dp.isEqual, and hashCode folds the four floats together.
 */
package unnamed;

final class PaddingModifier extends ModifierFactory {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public PaddingModifier(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // NaN is accepted because isNaN catches what >= 0 rejects: left = NaN passes, while left =
        // -1f fails.
        boolean leftValid = left >= 0.0f || Float.isNaN(left);
        boolean topValid = this.top >= 0.0f || Float.isNaN(this.top);
        boolean rightValid = this.right >= 0.0f || Float.isNaN(this.right);
        boolean bottomValid = this.bottom >= 0.0f || Float.isNaN(this.bottom);
        if (leftValid && topValid && rightValid && bottomValid) {
            return;
        }
        // Reached only when at least one side is negative, for example (4, -2, 0, 0).
        ArgumentChecks.fail("Padding must be non-negative");
    }

    @Override
    public final ModifierNodeBase createNode() {
        PaddingNode paddingNode = new PaddingNode();
        paddingNode.left = this.left;
        paddingNode.top = this.top;
        paddingNode.right = this.right;
        paddingNode.bottom = this.bottom;
        // The flag makes the node measure again with the new sides; updateNode sets it for the
        // same reason.
        paddingNode.invalidateMeasure = true;
        return paddingNode;
    }

    @Override
    public final boolean equals(Object other) {
        PaddingModifier paddingModifier = null;
        if (other instanceof PaddingModifier) {
            paddingModifier = (PaddingModifier) other;
        }
        if (paddingModifier != null && Dp.isEqual(this.left, paddingModifier.left) && Dp.isEqual(this.top, paddingModifier.top) && Dp.isEqual(this.right, paddingModifier.right) && Dp.isEqual(this.bottom, paddingModifier.bottom)) {
            return true;
        }
        return false;
    }

    @Override
    public final void updateNode(ModifierNodeBase modifierNodeBase) {
        PaddingNode paddingNode = (PaddingNode) modifierNodeBase;
        paddingNode.left = this.left;
        paddingNode.top = this.top;
        paddingNode.right = this.right;
        paddingNode.bottom = this.bottom;
        paddingNode.invalidateMeasure = true;
    }

    @Override
    public final int hashCode() {
        // Starts from Float.hashCode(left) * 31, then folds in top, right and bottom through
        // combineHash with factor 31; Boolean.hashCode(true) adds a constant 1231.
        return Boolean.hashCode(true) + WidgetUtils.combineHash(WidgetUtils.combineHash(WidgetUtils.combineHash(Float.hashCode(this.left) * 31, this.top, 31), this.right, 31), this.bottom, 31);
    }
}
