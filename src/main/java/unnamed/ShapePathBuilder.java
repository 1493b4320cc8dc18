/*
 * Builds the outline Path of a rectangle whose four corners and four sides each come from a
 * treatment object, optionally recording shadow operations for a ShapeShadowDrawable. buildPath
 * first computes, for every corner, its local path and two matrices: one places the corner at a
 * bounds corner, the other anchors the following side at the corner's end. A second pass walks the
 * corners in order, appending each corner and then the side to the next one. Scratch Paths,
 * matrices and arrays are fields reused by every call, so one instance serves one build at a time.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import java.util.ArrayList;

public final class ShapePathBuilder {
    public final PathBuilder[] cornerEdges = new PathBuilder[4];
    public final Matrix[] edgeTransforms = new Matrix[4];
    public final Matrix[] edgeCenterTransforms = new Matrix[4];
    public final PointF current = new PointF();
    public final Path pathBuffer = new Path();
    public final Path clipPath = new Path();
    public final PathBuilder tempEdge = new PathBuilder();
    public final float[] edgePoints = new float[2];
    public final float[] edgeTransformsPoint = new float[2];
    public final Path edgePath = new Path();
    public final Path intersectPath = new Path();
    /**
     * Always true, since the only constructor sets it.
     */
    public final boolean shadowEnabled;

    public ShapePathBuilder() {
        this.shadowEnabled = true;
        for (int i = 0; i < 4; i++) {
            this.cornerEdges[i] = new PathBuilder();
            this.edgeTransforms[i] = new Matrix();
            this.edgeCenterTransforms[i] = new Matrix();
        }
    }

    public static ShapePathBuilder getInstance() {
        // The shared ConfigHolder3.DEFAULTS instance is returned only on the main thread; any
        // other thread gets a new builder, so the reused scratch fields are not shared across
        // threads.
        return Looper.getMainLooper().getThread() == Thread.currentThread() ? ConfigHolder3.DEFAULTS : new ShapePathBuilder();
    }

    public final void buildPath(ph4 shapeAppearanceModel, float[] cornerSizeOverrides, float interpolation, RectF bounds, MultiTypeHolder shadowCompatOperation, Path pathDest) {
        // Clear all previous path operations.
        pathDest.rewind();
        Path pathBuffer = this.pathBuffer;
        pathBuffer.rewind();
        Path clipPath = this.clipPath;
        clipPath.rewind();

        // Initialize clip path to the bounds specified.
        clipPath.addRect(bounds, Path.Direction.CW);

        for (int index = 0; index < 4; index++) {
            ResultValue cornerSize;
            // When given, cornerSizeOverrides must hold at least four values, one per corner
            // index, each replacing the model's corner size with a fixed value.
            if (cornerSizeOverrides != null) {
                cornerSize = new FixedResultValue(cornerSizeOverrides[index]);
            } else if (index == 1) {
                cornerSize = shapeAppearanceModel.g;
            } else if (index == 2) {
                cornerSize = shapeAppearanceModel.h;
            } else if (index == 3) {
                cornerSize = shapeAppearanceModel.e;
            } else {
                cornerSize = shapeAppearanceModel.f;
            }
            ObjectUtils edgeTreatment;
            if (index == 1) {
                edgeTreatment = shapeAppearanceModel.c;
            } else if (index == 2) {
                edgeTreatment = shapeAppearanceModel.d;
            } else if (index == 3) {
                edgeTreatment = shapeAppearanceModel.a;
            } else {
                edgeTreatment = shapeAppearanceModel.b;
            }

            // Graph the corner bezier curve.
            PathBuilder edge = cornerEdges[index];
            edgeTreatment.getEdgePath(edge, interpolation, cornerSize.getCornerSize(bounds));

            // Calculate the edge angle to know how much to rotate the canvas by.
            float edgeAngle = ((index + 1) % 4 * 90);

            // Rotate the corner path appropriately and translate it to its proper location.
            Matrix transform = edgeTransforms[index];
            transform.reset();
            PointF current = this.current;
            if (index == 1) {
                current.set(bounds.right, bounds.bottom);
            } else if (index == 2) {
                current.set(bounds.left, bounds.bottom);
            } else if (index == 3) {
                current.set(bounds.left, bounds.top);
            } else {
                current.set(bounds.right, bounds.top);
            }
            // The corner path is rotated in its own coordinates and then moved: index 0 sits at
            // (right, top) turned 90°, index 1 at (right, bottom) 180°, index 2 at (left, bottom)
            // 270°, index 3 at (left, top) 0°.
            transform.setTranslate(current.x, current.y);
            transform.preRotate(edgeAngle);

            // Get the end points in canvas coordinates.
            float[] edgePoints = this.edgePoints;
            edgePoints[0] = cornerEdges[index].endX;
            edgePoints[1] = cornerEdges[index].endY;
            transform.mapPoints(edgePoints);

            // Save the coordinate transformation from the edge's own coordinate system to canvas
            // coordinate system.
            Matrix transformToBounds = edgeCenterTransforms[index];
            transformToBounds.reset();
            // The side that follows this corner starts at the corner's mapped end point and shares
            // its rotation.
            transformToBounds.setTranslate(edgePoints[0], edgePoints[1]);
            transformToBounds.preRotate(edgeAngle);
        }

        // A separate pass is needed because each side reads the next corner's transform, and side
        // 3 wraps round to corner 0.
        for (int index = 0; index < 4; index++) {
            float[] edgePoints = this.edgePoints;
            edgePoints[0] = cornerEdges[index].startX;
            edgePoints[1] = cornerEdges[index].startY;
            edgeTransforms[index].mapPoints(edgePoints);

            if (index == 0) {
                // Only the first corner starts the contour; later corners join it with a straight
                // line from the previous side's end.
                pathDest.moveTo(edgePoints[0], edgePoints[1]);
            } else {
                pathDest.lineTo(edgePoints[0], edgePoints[1]);
            }

            cornerEdges[index].appendTo(edgeTransforms[index], pathDest);

            if (shadowCompatOperation != null) {
                PathBuilder corner = cornerEdges[index];
                Matrix cornerTransform = edgeTransforms[index];
                ShapeShadowDrawable drawable = (ShapeShadowDrawable) shadowCompatOperation.owner;
                // dirtyOps slots 0 to 3 track corners and slots 4 to 7 track sides.
                drawable.dirtyOps.set(index, false);
                ShadowOp[] cornerOps = drawable.cornerOps;
                corner.connectShadow(corner.endAngle);
                // The matrix and the shadow op list are copied because both objects are reused for
                // the next corner and the next buildPath call.
                Matrix cornerTransformCopy = new Matrix(cornerTransform);
                ArrayList ops = new ArrayList<>(corner.shadowOps);
                cornerOps[index] = new PathShadowOp(ops, cornerTransformCopy);
            }

            int nextIndex = (index + 1) % 4;

            // Draw the edge between this corner and the next one.
            edgePoints[0] = cornerEdges[index].endX;
            edgePoints[1] = cornerEdges[index].endY;
            edgeTransforms[index].mapPoints(edgePoints);

            float[] nextEdgePoints = edgeTransformsPoint;
            nextEdgePoints[0] = cornerEdges[nextIndex].startX;
            nextEdgePoints[1] = cornerEdges[nextIndex].startY;
            edgeTransforms[nextIndex].mapPoints(nextEdgePoints);

            // Gap between this corner's end and the next corner's start; e.g. a 100 px side with
            // 10 px corners at both ends gives 80, trimmed to 79.999, and 0 when corners overlap.
            float distanceAlongSide =
                    (float)
                            Math.hypot(edgePoints[0] - nextEdgePoints[0], edgePoints[1] - nextEdgePoints[1]);

            distanceAlongSide = Math.max(distanceAlongSide - 0.001f, 0.0f);

            edgePoints[0] = cornerEdges[index].endX;
            edgePoints[1] = cornerEdges[index].endY;
            edgeTransforms[index].mapPoints(edgePoints);

            float endCornerPosition;
            // Indices 1 and 3 lead into the bottom and top sides, so the offset from the centre is
            // measured along x; indices 0 and 2 lead into vertical sides and use y.
            if (index == 1 || index == 3) {
                endCornerPosition = Math.abs(bounds.centerX() - edgePoints[0]);
            } else {
                endCornerPosition = Math.abs(bounds.centerY() - edgePoints[1]);
            }

            PathBuilder tempEdge = this.tempEdge;
            // tempEdge is shared by all four sides, so it is set up afresh before each side's
            // treatment writes into it.
            tempEdge.setEdge(0.0f, 0.0f, 270.0f, 0.0f);

            ActionRegistry treatment;
            if (index == 1) {
                treatment = shapeAppearanceModel.k;
            } else if (index == 2) {
                treatment = shapeAppearanceModel.l;
            } else if (index == 3) {
                treatment = shapeAppearanceModel.i;
            } else {
                treatment = shapeAppearanceModel.j;
            }
            treatment.apply(distanceAlongSide, endCornerPosition, interpolation, tempEdge);

            Path edgePath = this.edgePath;
            edgePath.reset();
            tempEdge.appendTo(edgeCenterTransforms[index], edgePath);

            // A side that curves or touches either neighbouring corner is drawn into pathBuffer as
            // its own contour and merged later; a plain side is appended straight onto pathDest.
            if (this.shadowEnabled && (treatment.isCurved() || intersectsEdge(edgePath, index) || intersectsEdge(edgePath, nextIndex))) {
                // Keep only the part of the edge path that lies outside the clip bounds.
                edgePath.op(edgePath, clipPath, Path.Op.DIFFERENCE);

                edgePoints[0] = tempEdge.startX;
                edgePoints[1] = tempEdge.startY;
                edgeCenterTransforms[index].mapPoints(edgePoints);

                pathBuffer.moveTo(edgePoints[0], edgePoints[1]);
                tempEdge.appendTo(edgeCenterTransforms[index], pathBuffer);
            } else {
                tempEdge.appendTo(edgeCenterTransforms[index], pathDest);
            }

            if (shadowCompatOperation != null) {
                Matrix edgeTransform = edgeCenterTransforms[index];
                ShapeShadowDrawable drawable = (ShapeShadowDrawable) shadowCompatOperation.owner;
                drawable.dirtyOps.set(index + 4, false);
                ShadowOp[] edgeOps = drawable.edgeOps;
                tempEdge.connectShadow(tempEdge.endAngle);
                Matrix edgeTransformCopy = new Matrix(edgeTransform);
                ArrayList ops = new ArrayList<>(tempEdge.shadowOps);
                edgeOps[index] = new PathShadowOp(ops, edgeTransformCopy);
            }
        }
        // pathBuffer is unioned in only when some side went there, so ordinary shapes skip the
        // Path.op call.
        pathDest.close();
        pathBuffer.close();
        if (!pathBuffer.isEmpty()) {
            pathDest.op(pathBuffer, Path.Op.UNION);
        }
    }

    /**
     * edgePath is replaced by its intersection with the corner path at index, mapped to canvas
     * coordinates, and the result is true when that intersection's bounds are non-empty.
     */
    public final boolean intersectsEdge(Path edgePath, int index) {
        Path tempSharedPath = this.intersectPath;
        tempSharedPath.reset();

        this.cornerEdges[index].appendTo(this.edgeTransforms[index], tempSharedPath);

        RectF bounds = new RectF();
        edgePath.computeBounds(bounds, true);
        tempSharedPath.computeBounds(bounds, true);
        edgePath.op(tempSharedPath, Path.Op.INTERSECT);
        edgePath.computeBounds(bounds, true);

        return !bounds.isEmpty() || (bounds.width() > 1.0f && bounds.height() > 1.0f);
    }
}
