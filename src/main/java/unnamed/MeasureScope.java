package unnamed;

/**
 * NestedScrollState as a row or column measure policy sees it; N rounds dp to pixels.
 */
public interface MeasureScope extends NestedScrollState {
    default int N(float dp) {
        return roundToPx(dp);
    }
}
