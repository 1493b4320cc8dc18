/*
 * Holds one curve segment as two control points and an end vertex; the no-argument constructor
 * makes fresh zeroed points, while the other keeps the given point objects as they are.
 */
package unnamed;

import android.graphics.PointF;

public final class CurveSegment {

    public final PointF controlPoint1;
    public final PointF controlPoint2;
    public final PointF vertex;

    public CurveSegment() {
        this.controlPoint1 = new PointF();
        this.controlPoint2 = new PointF();
        this.vertex = new PointF();
    }

    @Override
    public final String toString() {
        // Vertex comes first, then both control points, each coordinate to two decimals, e.g.
        // v=1.00,2.50 cp1=0.00,0.00 cp2=3.25,4.00.
        return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f", Float.valueOf(vertex.x), Float.valueOf(vertex.y), Float.valueOf(controlPoint1.x), Float.valueOf(controlPoint1.y), Float.valueOf(controlPoint2.x), Float.valueOf(controlPoint2.y));
    }

    public CurveSegment(PointF controlPoint1, PointF controlPoint2, PointF vertex) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.vertex = vertex;
    }
}
