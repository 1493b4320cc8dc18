/*
 * Static helpers that place a SizedPainter at a packed offset, with x in the high 32 bits and y in
 * the low 32 bits. Each one first resets the painter when it is Resettable, then combines the
 * offset with the painter's own offset through OffsetHelper.of and calls drawPainter with 0.0f.
 * Two helpers mirror x for right-to-left layouts, using the subclass's getWidth and
 * getLayoutDirection.
 */
package unnamed;

import androidx.compose.ui.unit.LayoutDirection;
import kotlin.jvm.functions.Function1;

public abstract class PlacementHelper implements Request3  {
    public static void placeWithCallback(PlacementHelper layoutNodeWrapper, SizedPainter placeable, Function1 lambdaBlock) {
        layoutNodeWrapper.getClass();
        PlacementHelper.resetPlaceable(layoutNodeWrapper, placeable);
        // Places at offset zero and passes the caller's block through to drawPainter.
        placeable.drawPainter(OffsetHelper.of(0L, placeable.offset), 0.0f, lambdaBlock);
    }

    /**
     * Every placement calls this first, so a Resettable painter is reset before each draw; other
     * painters are left as they are.
     */
    public static final void resetPlaceable(PlacementHelper placementHelper, SizedPainter sizedPainter) {
        placementHelper.getClass();
        if (sizedPainter instanceof Resettable) {
            Resettable resettable = (Resettable)sizedPainter;
            resettable.reset();
        }
    }

    public static void placeWithOffset(PlacementHelper placementHelper, SizedPainter sizedPainter, int n, int n2) {
        placementHelper.getClass();
        PlacementHelper.resetPlaceable(placementHelper, sizedPainter);
        // Masking y keeps a negative y from filling the high bits: x 3 and y −1 pack to
        // 0x00000003FFFFFFFF.
        sizedPainter.drawPainter(OffsetHelper.of((long)n << 32 | (long)n2 & 0xFFFFFFFFL, sizedPainter.offset), 0.0f, null);
    }

    public static void placeAtOffset(PlacementHelper placementHelper, SizedPainter sizedPainter, long l) {
        placementHelper.getClass();
        PlacementHelper.resetPlaceable(placementHelper, sizedPainter);
        sizedPainter.drawPainter(OffsetHelper.of(l, sizedPainter.offset), 0.0f, null);
    }

    public static void placeAligned(PlacementHelper placementHelper, SizedPainter sizedPainter, int n, int n2) {
        long l = (long)n << 32 | (long)n2 & 0xFFFFFFFFL;
        // Left-to-right layouts, and a width of 0, use the given position unchanged.
        if (placementHelper.getLayoutDirection() == LayoutDirection.Ltr || placementHelper.getWidth() == 0) {
            PlacementHelper.resetPlaceable(placementHelper, sizedPainter);
            sizedPainter.drawPainter(OffsetHelper.of(l, sizedPainter.offset), 0.0f, null);
        } else {
            // Mirror the horizontal position for right-to-left layouts
            int width = placementHelper.getWidth();
            int n3 = sizedPainter.width;
            int x = (int)(l >> 32);
            // The mirrored x is width minus painter width minus x, and y is kept. In a 300-wide
            // parent, a 100-wide painter at x 20 lands at x 180.
            long mirrored = (long)(width - n3 - x) << 32 | (int)(l & 0xFFFFFFFFL) & 0xFFFFFFFFL;
            PlacementHelper.resetPlaceable(placementHelper, sizedPainter);
            sizedPainter.drawPainter(OffsetHelper.of(mirrored, sizedPainter.offset), 0.0f, null);
        }
    }

    public static void placeAtEnd(PlacementHelper placementHelper, SizedPainter sizedPainter) {
        int n = UnspecifiedSize.SIZE;
        NoOpCallback callback = NoOpCallback.INSTANCE;
        // Left-to-right places at the start. Right-to-left puts the painter against the right edge
        // at width minus painter width (300 − 100 = 200), with y 0. Both pass NoOpCallback.
        if (placementHelper.getLayoutDirection() == LayoutDirection.Ltr || placementHelper.getWidth() == 0) {
            PlacementHelper.resetPlaceable(placementHelper, sizedPainter);
            sizedPainter.drawPainter(OffsetHelper.of(0L, sizedPainter.offset), 0.0f, callback);
        } else {
            int n2 = placementHelper.getWidth();
            long l = (long)(n2 - sizedPainter.width) << 32;
            PlacementHelper.resetPlaceable(placementHelper, sizedPainter);
            sizedPainter.drawPainter(OffsetHelper.of(l, sizedPainter.offset), 0.0f, callback);
        }
    }

    public abstract LayoutDirection getLayoutDirection();

    public abstract int getWidth();

    /**
     * Returns NaN for any measurable unless a subclass overrides it.
     */
    public float measureDefault(IndexedAction measurable) {
        return Float.NaN;
    }
}
