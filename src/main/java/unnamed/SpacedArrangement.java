/*
 * Lays items out along one axis with a fixed gap converted to pixels, then shifts the whole group
 * to centre it in any space left over. With absolute set and a right-to-left direction, items are
 * placed from the far end instead. Equality and hashing use spacing, absolute and alignment.
 */
package unnamed;

import androidx.compose.ui.unit.LayoutDirection;

public final class SpacedArrangement implements SpacingProvider, ScrollConsumer {
    public final float spacing;
    public final boolean absolute;
    public final KotlinPreconditions alignment;
    /**
     * Always equal to spacing; kept as a separate field returned by getDefaultSpacing.
     */
    public final float defaultSpacing;

    public SpacedArrangement(float spacing, boolean absolute, KotlinPreconditions alignment) {
        this.spacing = spacing;
        this.absolute = absolute;
        this.alignment = alignment;
        this.defaultSpacing = spacing;
    }

    @Override
    public final float getDefaultSpacing() {
        return this.defaultSpacing;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SpacedArrangement spacedArrangement)) {
            return false;
        }
        return Dp.isEqual(this.spacing, spacedArrangement.spacing) && this.absolute == spacedArrangement.absolute && this.alignment.equals(spacedArrangement.alignment);
    }

    @Override
    public final int hashCode() {
        return this.alignment.hashCode() + WidgetHelpers.hashWithBoolean(Float.hashCode(this.spacing) * 31, 31, this.absolute);
    }

    @Override
    public final void arrange(Request3 density, int totalSize, int[] sizes, LayoutDirection layoutDirection, int[] outPositions) {
        if (sizes.length == 0) {
            return;
        }
        int px = density.toPx(this.spacing);
        // Reversal needs both absolute and Rtl; consumeScroll always passes Ltr, so it never
        // reverses.
        boolean reversed = this.absolute && layoutDirection == LayoutDirection.Rtl;
        int length = sizes.length;
        int remaining;
        if (reversed) {
            int lastSpace = 0;
            for (int index = 0; index < length; index++) {
                // Each item is placed just before the previous one's gap; e.g. totalSize 100,
                // sizes [20, 30], px 10 gives positions 80 and 40, and the leftover comes out as
                // 40.
                outPositions[index] = Math.max(0, totalSize - sizes[index]);
                lastSpace = Math.min(px, outPositions[index]);
                totalSize = outPositions[index] - lastSpace;
            }
            remaining = totalSize + lastSpace;
        } else {
            int occupied = 0;
            int lastSpace = 0;
            for (int index = 0; index < length; index++) {
                int size = sizes[index];
                // Items go left to right, each gap shrinking to fit what is left; the same 100,
                // [20, 30], 10 gives 0 and 30, with 40 left because the final gap is not counted.
                outPositions[index] = Math.min(occupied, totalSize - size);
                lastSpace = Math.min(px, totalSize - outPositions[index] - size);
                occupied = outPositions[index] + size + lastSpace;
            }
            remaining = totalSize - (occupied - lastSpace);
        }

        if (remaining > 0) {
            float bias = 0.0f;
            int round;
            // Both alignment kinds centre the remaining space.
            switch (this.alignment.kind) {
                case 9:
                    round = Math.round((1.0f + (layoutDirection != LayoutDirection.Ltr ? 0.0f * -1.0f : bias)) * ((remaining + 0) / 2.0f));
                    break;
                default:
                    round = Math.round((1.0f + 0.0f) * ((remaining + 0) / 2.0f));
                    break;
            }
            // Half the leftover is added, minus the whole leftover when reversed: 20 in the
            // forward example gives 20 and 50, and -20 in the reversed one gives 60 and 20, both
            // centring the pair.
            if (reversed) {
                round -= remaining;
            }
            if (round != 0) {
                int length2 = outPositions.length;
                for (int index = 0; index < length2; index++) {
                    outPositions[index] = outPositions[index] + round;
                }
            }
        }
    }

    @Override
    public final void consumeScroll(int i, NestedScrollState nestedScrollState, int[] sizes, int[] outPositions) {
        arrange(nestedScrollState, i, sizes, LayoutDirection.Ltr, outPositions);
    }

    @Override // java.lang.Object
    public final String toString() {
        return (this.absolute ? "" : "Absolute") + "Arrangement#spacedAligned(" + ((Object) Dp.toDisplayString(this.spacing)) + ", " + this.alignment + ')';
    }
}
