package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * A straight line step of a Material shape path (ShapePath.PathLineOperation): a line to
 * (endX, endY), drawn in the path's own coordinates.
 */
public final class LineSegment extends ShapePathOperation {
    public float endX;
    public float endY;

    @Override
    public final void a(Matrix matrix, Path path) {
        Matrix inverse = this.a;
        matrix.invert(inverse);
        path.transform(inverse);
        path.lineTo(endX, endY);
        path.transform(matrix);
    }
}
