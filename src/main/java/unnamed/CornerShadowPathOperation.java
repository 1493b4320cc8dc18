/*
 * Draws the shadow for an arc segment of a shape outline as a radial-gradient wedge. draw copies
 * the arc's bounds and fills ShadowPainter's shared four-stop colour and position arrays. It then
 * sets a RadialGradient shader on the painter's paint and draws the arc as a pie slice under the
 * given matrix. A non-negative sweep paints outward: the bounds grow by shadowSize and the inner
 * slice is clipped away. A negative sweep paints inside the original bounds, with the last three
 * colours in reverse order.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public final class CornerShadowPathOperation extends ShadowDrawOp {
    public final ArcSegment shapePath;

    public CornerShadowPathOperation(ArcSegment arcSegment) {
        this.shapePath = arcSegment;
    }

    @Override
    public final void draw(Matrix matrix, ShadowPainter shadowPainter, int shadowSize, Canvas canvas) {
        ArcSegment arcSegment = this.shapePath;
        float startAngle = arcSegment.startAngle;
        float sweepAngle = arcSegment.sweepAngle;
        RectF bounds = new RectF(arcSegment.left, arcSegment.top, arcSegment.right, arcSegment.bottom);
        Paint paint = shadowPainter.gradientPaint;
        boolean negativeSweep = sweepAngle < 0.0f;
        Path path = shadowPainter.shadowPath;
        // The colour and position arrays are static and shared, so each draw overwrites them
        // before building its shader.
        int[] colors = ShadowPainter.fourStopColors;
        if (negativeSweep) {
            colors[0] = 0;
            colors[1] = shadowPainter.transparentColor;
            colors[2] = shadowPainter.spotColor;
            colors[3] = shadowPainter.ambientColor;
        } else {
            path.rewind();
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, startAngle, sweepAngle);
            path.close();
            float inset = (float) (-shadowSize);
            // A negative inset grows the rectangle by shadowSize on every side, e.g. a 32-wide arc
            // with shadowSize 4 becomes 40 wide.
            bounds.inset(inset, inset);
            colors[0] = 0;
            colors[1] = shadowPainter.ambientColor;
            colors[2] = shadowPainter.spotColor;
            colors[3] = shadowPainter.transparentColor;
        }
        float radius = bounds.width() / 2.0f;
        // RadialGradient rejects a radius that is not positive, so an empty or inverted rectangle
        // draws nothing.
        if (radius <= 0.0f) {
            return;
        }
        // The inner stop puts the gradient ring in the outer shadowSize of the radius; with radius
        // 20 and shadowSize 4 it is 0.8, and the next stop is 0.9.
        float innerStop = 1.0f - (((float) shadowSize) / radius);
        float[] positions = ShadowPainter.fourStopPositions;
        positions[1] = innerStop;
        positions[2] = ((1.0f - innerStop) / 2.0f) + innerStop;
        paint.setShader(new RadialGradient(bounds.centerX(), bounds.centerY(), radius, colors, positions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        // The gradient is circular, so the vertical axis is scaled by height over width, e.g. 0.5
        // for 40 by 20 bounds.
        canvas.scale(1.0f, bounds.height() / bounds.width());
        if (!negativeSweep) {
            // Clipping out the inner slice keeps the shadow off the shape itself.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, shadowPainter.clearPaint);
        }
        canvas.drawArc(bounds, startAngle, sweepAngle, true, paint);
        canvas.restore();
    }
}
