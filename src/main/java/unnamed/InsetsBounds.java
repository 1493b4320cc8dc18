package unnamed;

/**
 * Insets of the four edges in pixels (androidx.core's Insets); equal insets share one value.
 */
public final class InsetsBounds {
    public static final InsetsBounds NONE = new InsetsBounds(0, 0, 0, 0);
    /** The same as NONE. */
    public static final InsetsBounds EMPTY = NONE;

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    private InsetsBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static InsetsBounds of(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return NONE;
        }
        return new InsetsBounds(left, top, right, bottom);
    }

    /** The insets of the platform's android.graphics.Insets. */
    public static InsetsBounds of(android.graphics.Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * The same as of(insets), under the name that WindowInsetsAnimationCompat's bounds use
     * (androidx.core's Insets.toCompatInsets).
     */
    public static InsetsBounds fromInsets(android.graphics.Insets insets) {
        return of(insets);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof InsetsBounds)) {
            return false;
        }
        InsetsBounds that = (InsetsBounds) other;
        return left == that.left && top == that.top && right == that.right && bottom == that.bottom;
    }

    @Override
    public int hashCode() {
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }

    @Override
    public String toString() {
        return "Insets{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + '}';
    }

    /** The larger inset of a and b on each edge. */
    public static InsetsBounds max(InsetsBounds a, InsetsBounds b) {
        return of(Math.max(a.left, b.left), Math.max(a.top, b.top), Math.max(a.right, b.right), Math.max(a.bottom, b.bottom));
    }
}
