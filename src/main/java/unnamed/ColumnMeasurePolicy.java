/*
 * Measure and layout policy for a vertical column, with height as the main axis and width as the
 * cross axis. measureChildren unpacks the incoming constraint bounds and passes them, with the
 * arrangement's spacing, a fresh placeable array and this policy, to
 * CollectionUtilsKt.measureColumn. arrange hands spacing of the children to the vertical
 * arrangement, and placeChildren wraps the placeables and positions in a ColumnMeasureBlock that
 * the measure scope's layout runs. Two policies are equal when both their arrangement and their
 * alignment are equal.
 */
package unnamed;

import java.util.List;
import androidx.compose.ui.unit.ConstraintsKt;

public final class ColumnMeasurePolicy implements MeasurePolicy, LayoutPolicy {

    public final HorizontalAlignmentSpec horizontalAlignment;

    public final ScrollConsumer verticalArrangement;

    public ColumnMeasurePolicy(final ScrollConsumer verticalArrangement, final HorizontalAlignmentSpec horizontalAlignment) {
        this.verticalArrangement = verticalArrangement;
        this.horizontalAlignment = horizontalAlignment;
    }

    @Override
    public final MeasureResult placeChildren(final SizedPainter[] placeables, final MeasureScope measureScope, final int[] positions, final int mainSize, final int crossSize) {
        final ColumnMeasureBlock columnMeasureBlock = new ColumnMeasureBlock(placeables, this, crossSize, measureScope, positions);
        // Width is passed first, so the cross size becomes the column's width and the main size
        // its height.
        return measureScope.layout(crossSize, mainSize, PlacementAlignment.DEFAULT, columnMeasureBlock);
    }

    @Override
    public final void arrange(final int size, final MeasureScope measureScope, final int[] sizes, final int[] positions) {
        this.verticalArrangement.consumeScroll(size, measureScope, sizes, positions);
    }

    @Override
    public final long createConstraints(final int minMain, final int maxMain, final int maxCross, final boolean buffered) {
        // Children get width 0 to maxCross and the main-axis range as height; buffered only
        // decides whether AppUtilsKt.computeBufferSpec or the standard Constraints factory builds
        // the value from the same four bounds.
        if (!buffered) {
            return ConstraintsKt.Constraints(0, maxCross, minMain, maxMain);
        }
        return AppUtilsKt.computeBufferSpec(0, maxCross, minMain, maxMain);
    }

    @Override
    public final int mainAxisSize(final SizedPainter placeable) {
        return placeable.height;
    }

    @Override
    public final MeasureResult measureChildren(final MeasureScope measureScope, final List list, final long constraints) {
        // The arrangement's default spacing goes through measureScope.N before being passed on,
        // and the placeable array starts empty with one slot per child.
        return CollectionUtilsKt.measureColumn(this, SizeUtils.minWidth(constraints), SizeUtils.maxWidth(constraints), SizeUtils.minHeight(constraints), SizeUtils.maxHeight(constraints), measureScope.N(this.verticalArrangement.getDefaultSpacing()), measureScope, list, new SizedPainter[list.size()], list.size());
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ColumnMeasurePolicy) {
            final ColumnMeasurePolicy columnMeasurePolicy = (ColumnMeasurePolicy) o;
            if (this.verticalArrangement.equals(columnMeasurePolicy.verticalArrangement) && this.horizontalAlignment.equals(columnMeasurePolicy.horizontalAlignment)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int crossAxisSize(final SizedPainter placeable) {
        return placeable.width;
    }

    @Override
    public final int hashCode() {
        // Only the alignment's bias enters the hash, added to the arrangement hash times 31, while
        // equals compares the whole alignment object.
        return Float.hashCode(this.horizontalAlignment.bias) + this.verticalArrangement.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "ColumnMeasurePolicy(verticalArrangement=" + this.verticalArrangement + ", horizontalAlignment=" + this.horizontalAlignment + ')';
    }
}
