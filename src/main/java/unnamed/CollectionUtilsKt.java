package unnamed;

import java.util.List;

/**
 * Static helpers of Compose layouts that R8 merged into one class.
 */
public final class CollectionUtilsKt {
    private CollectionUtilsKt() {}

    /** Whether a and b are equal, null equal to null (Kotlin's ==). */
    public static boolean equalsSafe(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Measures the children of a row or column one after another, each with the main-axis space
     * the ones before it left, spaced by spacing pixels; sizes the layout to them within the
     * bounds, arranges them along the main axis and places them (Compose's row and column
     * measurement, for children without weights).
     */
    public static MeasureResult measureColumn(LayoutPolicy policy, int minCross, int maxCross, int minMain, int maxMain, int spacing, MeasureScope scope, List measurables, SizedPainter[] placeables, int count) {
        int fixedSpace = 0;
        int crossSpace = 0;
        int lastSpacing = 0;
        int[] sizes = new int[count];
        for (int i = 0; i < count; i++) {
            int remaining = maxMain == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(0, maxMain - fixedSpace);
            SizedPainter placeable = ((MeasurableScope) measurables.get(i)).measure(policy.createConstraints(0, remaining, maxCross, false));
            placeables[i] = placeable;
            int mainSize = policy.mainAxisSize(placeable);
            sizes[i] = mainSize;
            int room = maxMain == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(0, maxMain - fixedSpace - mainSize);
            lastSpacing = Math.min(spacing, room);
            fixedSpace += mainSize + lastSpacing;
            crossSpace = Math.max(crossSpace, policy.crossAxisSize(placeable));
        }
        int mainLayoutSize = Math.max(fixedSpace - lastSpacing, minMain);
        int crossLayoutSize = Math.max(crossSpace, minCross);
        int[] positions = new int[count];
        policy.arrange(mainLayoutSize, scope, sizes, positions);
        return policy.placeChildren(placeables, scope, positions, mainLayoutSize, crossLayoutSize);
    }

    /**
     * The index of element in list, sorted in natural order; when it is absent, -(insertion point)
     * - 1 (Kotlin's List.binarySearch).
     */
    public static int binarySearch(java.util.List list, Comparable element) {
        int low = 0;
        int high = list.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int comparison = ((Comparable) list.get(mid)).compareTo(element);
            if (comparison < 0) {
                low = mid + 1;
            } else if (comparison > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }
}
