/*
 * Draws one shadow strip along the straight edge from a start point to the line's end. It measures
 * the edge, builds a local frame whose origin is the start point and whose x axis is turned to the
 * edge, and fills a rectangle as long as the edge and i pixels tall with a three-stop vertical
 * gradient taken from the painter's colors. Canvas state is saved and restored around the drawing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public final class GradientStrokeDrawer extends ShadowDrawOp {

    public final LineSegment line;
    public final float startX;
    public final float startY;

    public GradientStrokeDrawer(LineSegment line, float startX, float startY) {
        this.line = line;
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public final void draw(Matrix matrix, ShadowPainter shadowPainter, int i, Canvas canvas) {
        float lineEndY = this.line.endY;
        float originY = this.startY;
        float lineEndX = this.line.endX;
        float originX = this.startX;
        // Edge length from the two deltas; e.g. start (0,0) and end (3,4) give 5.
        float length = (float) Math.hypot((double) (lineEndY - originY), (double) (lineEndX - originX));
        RectF rectF = new RectF(0.0f, 0.0f, length, 0.0f);
        // Works on the inherited matrix after copying the caller's into it, so the caller's matrix
        // is left unchanged.
        Matrix transform = this.matrix;
        transform.set(matrix);
        transform.preTranslate(originX, originY);
        transform.preRotate(getAngleDegrees());
        shadowPainter.getClass();
        // Grows the rectangle to height i and shifts it up, so it spans y from -i to 0, just above
        // the edge in the local frame.
        rectF.bottom += (float) i;
        rectF.offset(0.0f, (float) (-i));
        int[] colors = ShadowPainter.threeStopColors;
        colors[0] = shadowPainter.transparentColor;
        colors[1] = shadowPainter.spotColor;
        colors[2] = shadowPainter.ambientColor;
        float left = rectF.left;
        float top = rectF.top;
        float bottom = rectF.bottom;
        Paint paint = shadowPainter.outlinePaint;
        paint.setShader(new LinearGradient(left, top, left, bottom, colors, ShadowPainter.threeStopPositions, Shader.TileMode.CLAMP));
        // Save and restore limit the concatenated transform to this one rectangle.
        canvas.save();
        canvas.concat(transform);
        canvas.drawRect(rectF, paint);
        canvas.restore();
    }

    public final float getAngleDegrees() {
        // atan of the slope yields -90 to 90 degrees; e.g. dx 1 and dy 1 give 45, and dx 0 with
        // nonzero dy divides to infinity, giving ±90.
        return (float) Math.toDegrees(Math.atan((this.line.endY - this.startY) / (this.line.endX - this.startX)));
    }
}
