package unnamed;

/**
 * The axis-specific part of a row or column layout (Compose RowColumnMeasurePolicy): sizes along
 * and across the main axis, child constraints, arrangement of the main-axis positions and the
 * placement of the children.
 */
public interface LayoutPolicy {
    int mainAxisSize(SizedPainter placeable);

    int crossAxisSize(SizedPainter placeable);

    long createConstraints(int minMain, int maxMain, int maxCross, boolean prioritizeMain);

    void arrange(int mainSize, MeasureScope scope, int[] sizes, int[] positions);

    MeasureResult placeChildren(SizedPainter[] placeables, MeasureScope scope, int[] positions, int mainSize, int crossSize);
}
