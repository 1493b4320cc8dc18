/*
 * Adds an elliptical arc, given by a fixed bounding box and changeable start and sweep angles in
 * degrees, to a path that is held in transformed coordinates.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public final class ArcSegment extends ShapePathOperation {
    /**
     * One rectangle is shared by every instance and overwritten on each call to a.
     */
    public static final RectF scratchRect = new RectF();
    public float startAngle;
    public float sweepAngle;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public ArcSegment(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Moves the path back with the inverse of matrix, adds the arc there, and then applies matrix
     * again. This way the arc's bounds are read in untransformed coordinates. If matrix cannot be
     * inverted, invert returns false and leaves the target matrix unchanged.
     */
    @Override
    public final void a(Matrix matrix, Path path) {
        Matrix inverse = this.a;
        matrix.invert(inverse);
        path.transform(inverse);
        RectF rect = scratchRect;
        float rectLeft = this.left;
        float rectTop = this.top;
        float rectRight = this.right;
        float rectBottom = this.bottom;
        rect.set(rectLeft, rectTop, rectRight, rectBottom);
        // forceMoveTo false joins the arc to the path's current point with a line, rather than
        // starting a new contour.
        path.arcTo(rect, this.startAngle, this.sweepAngle, false);
        path.transform(matrix);
    }
}
