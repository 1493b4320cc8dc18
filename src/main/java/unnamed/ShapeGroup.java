/*
 * Draw operation that draws each child operation in list order, handing every child its own stored
 * matrix instead of the one passed in.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Iterator;

public final class ShapeGroup extends ShadowDrawOp {

    /**
     * Elements are cast to ShadowDrawOp while drawing, so any other element type fails with
     * ClassCastException.
     */
    public final ArrayList shapes;
    public final Matrix matrix2;

    public ShapeGroup(ArrayList shapes2, Matrix matrix) {
        super();

        shapes = shapes2;
        matrix2 = matrix;
    }

    @Override
    public void draw(Matrix matrix, ShadowPainter shadowPainter, int i, Canvas canvas) {
        Iterator it = shapes.iterator();
        while (it.hasNext()) {
            ((ShadowDrawOp) it.next()).draw(matrix2, shadowPainter, i, canvas);
        }
    }

}
