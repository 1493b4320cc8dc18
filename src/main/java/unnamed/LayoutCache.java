package unnamed;

/**
 * Per-thread scratch state of text layout.
 */
public final class LayoutCache {
    public static final ThreadLocal threadLocal = new ThreadLocal();

    private LayoutCache() {
    }
}
