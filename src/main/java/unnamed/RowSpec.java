package unnamed;

/**
 * The measure policy of a row (Compose RowMeasurePolicy) as its placement sees it: alignment
 * places each child across the row.
 */
public final class RowSpec {
    public final VerticalBias alignment;

    public RowSpec(VerticalBias alignment) {
        this.alignment = alignment;
    }
}
