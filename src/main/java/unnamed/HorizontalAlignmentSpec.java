package unnamed;

import androidx.compose.ui.unit.LayoutDirection;

/**
 * A horizontal alignment by bias (Compose BiasAlignment.Horizontal): -1 start, 0 center, 1 end;
 * mirrored for right-to-left layouts.
 */
public final class HorizontalAlignmentSpec {
    public final float bias;

    public HorizontalAlignmentSpec(float bias) {
        this.bias = bias;
    }

    /** The x of an item of size within space. */
    public int align(int size, int space, LayoutDirection layoutDirection) {
        float center = (space - size) / 2.0f;
        float resolvedBias = layoutDirection == LayoutDirection.Ltr ? bias : -bias;
        return Math.round(center * (1.0f + resolvedBias));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HorizontalAlignmentSpec && Float.compare(((HorizontalAlignmentSpec) other).bias, bias) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(bias);
    }

    @Override
    public String toString() {
        return "Horizontal(bias=" + bias + ')';
    }
}
