package unnamed;

import androidx.compose.ui.unit.ConstraintsKt;

/**
 * Defaults of a placeable before it is measured: VALUE the constraints that allow any size,
 * SIZE an unbounded side (Constraints.Infinity).
 */
public final class UnspecifiedSize {
    private UnspecifiedSize() {}

    public static final int SIZE = Integer.MAX_VALUE;
    public static final long VALUE = ConstraintsKt.Constraints(0, SIZE, 0, SIZE);
}
