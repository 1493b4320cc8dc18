package unnamed;

/**
 * NestedScrollState as a row or column measure policy sees it; N rounds dp to pixels. R8 merged a
 * session's role into it too: getState is the range that session holds (SessionUpdateAction).
 */
public interface MeasureScope extends NestedScrollState {
    default int N(float dp) {
        return roundToPx(dp);
    }

    RangeState getState();
}
