/*
 * A mutable axis-aligned rectangle with float edges. intersect clips it in place, translate shifts
 * it, and isEmpty reports when it has no area left.
 */
package unnamed;

public final class MutableRect {
    public float left = 0.0f;
    public float top = 0.0f;
    public float right = 0.0f;
    public float bottom = 0.0f;

    public final void intersect(float left, float top, float right, float bottom) {
        // Keeps the larger left and top and the smaller right and bottom; if the rectangles do not
        // overlap the result is inverted, and isEmpty detects that.
        this.left = Math.max(left, this.left);
        this.top = Math.max(top, this.top);
        this.right = Math.min(right, this.right);
        this.bottom = Math.min(bottom, this.bottom);
    }

    public final boolean isEmpty() {
        // Uses the non-short-circuit | so both comparisons always run; a zero-width or inverted
        // rectangle counts as empty, for example left 5 and right 5.
        return (this.left >= this.right) | (this.top >= this.bottom);
    }

    public final void translate(long delta) {
        // The long packs two floats: the high 32 bits hold the x delta's bit pattern and the low
        // 32 bits hold the y delta's.
        float deltaX = Float.intBitsToFloat((int) (delta >> 32));
        float deltaY = Float.intBitsToFloat((int) (delta & 4294967295L));
        this.left += deltaX;
        this.top += deltaY;
        this.right += deltaX;
        this.bottom += deltaY;
    }

    public final String toString() {
        return "MutableRect(" + ComposeStateBinding.formatFloat(this.left) + ", " + ComposeStateBinding.formatFloat(this.top) + ", " + ComposeStateBinding.formatFloat(this.right) + ", " + ComposeStateBinding.formatFloat(this.bottom) + ")";
    }
}
