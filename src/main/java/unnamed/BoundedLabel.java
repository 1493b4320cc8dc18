/*
 * Immutable label with two rectangles: a null label becomes an empty string, the clip rectangle is
 * copied into a new Rect, and the source rectangle is kept by reference.
 */
package unnamed;

import android.graphics.Rect;

public final class BoundedLabel {
    public final Rect sourceBounds;
    public final String label;
    public final Rect clipBounds;

    public BoundedLabel(Rect rect, String str, Rect rect2) {
        this.sourceBounds = rect;
        this.label = str == null ? "" : str;
        this.clipBounds = rect2 == null ? null : new Rect(rect2);
    }
}
