package unnamed;

/**
 * Static helpers of the tab bar composable that R8 merged into one class: wrap reads a float
 * state (the bar's drag offset) as the float it holds.
 */
public final class ScopeHelpers {
    private ScopeHelpers() {
    }

    public static float wrap(ValueHolder2 state) {
        return ((Number) state.getValue()).floatValue();
    }
}
