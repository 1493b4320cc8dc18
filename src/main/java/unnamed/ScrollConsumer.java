/*
 * Callback for nested scroll offsets; its default spacing is zero unless overridden.
 */
package unnamed;

public interface ScrollConsumer {
    void consumeScroll(int source, NestedScrollState target, int[] offset, int[] childPositionOffset);

    default float getDefaultSpacing() {
        return 0.0f;
    }
}
