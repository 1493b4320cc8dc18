/*
 * Mutable path data made of a curve list, a current point and a closed flag; toString reports only
 * the curve count and the flag.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class ShapeData {
    public final ArrayList curves;
    public PointF currentPoint;
    public boolean closed;

    public ShapeData() {
        this.curves = new ArrayList();
    }

    /**
     * The curves are copied into a new ArrayList, so later changes to the caller's list do not
     * show here; the point is kept by reference.
     */
    public ShapeData(PointF currentPoint, boolean closed, List curves) {
        this.currentPoint = currentPoint;
        this.closed = closed;
        this.curves = new ArrayList(curves);
    }

    public final void moveTo(float f, float f2) {
        // currentPoint is created on the first moveTo, and later calls update that same PointF in
        // place.
        if (this.currentPoint == null) {
            this.currentPoint = new PointF();
        }
        this.currentPoint.set(f, f2);
    }

    public final String toString() {
        return "ShapeData{numCurves=" + this.curves.size() + "closed=" + this.closed + "}";
    }
}
