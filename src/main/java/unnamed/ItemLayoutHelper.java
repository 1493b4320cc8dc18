package unnamed;

import androidx.compose.ui.unit.LayoutDirection;

/** Placement of the items of a decorated row ({@link ItemLayoutAction}). */
public final class ItemLayoutHelper {
    private ItemLayoutHelper() {
    }

    /**
     * Places item at its decoration's offset (dp, turned into pixels with density) from the row's
     * start edge, after that edge's inset: the left inset in a left-to-right row, the right inset
     * in a right-to-left one, where placement mirrors the position.
     */
    public static void layoutItem(PlacementHelper scope, SizedPainter item, Decoration decoration, LayoutDirection direction, int leftInset, int rightInset, float density) {
        int startInset = direction == LayoutDirection.Ltr ? leftInset : rightInset;
        int x = startInset + Math.round(decoration.x * density);
        int y = Math.round(decoration.y * density);
        PlacementHelper.placeAligned(scope, item, x, y);
    }
}
