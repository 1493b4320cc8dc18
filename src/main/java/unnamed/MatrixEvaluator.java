/*
 * Animator evaluator for Matrix values. Each call copies both matrices into nine-value arrays and
 * combines them value by value with the fraction. It also stores the fraction on the owner. One
 * output Matrix and two arrays are reused across calls.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public final class MatrixEvaluator implements TypeEvaluator {
    public final MatrixAnimator owner;
    public final float[] startValues;
    public final float[] endValues;
    public final Matrix tempMatrix;

    public MatrixEvaluator(MatrixAnimator owner) {
        this.owner = owner;
        this.startValues = new float[9];
        this.endValues = new float[9];
        this.tempMatrix = new Matrix();
    }

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        Matrix start = (Matrix) startValue;
        Matrix end = (Matrix) endValue;
        owner.progress = fraction;
        start.getValues(this.startValues);
        end.getValues(this.endValues);

        for (int i = 0; i < 9; i++) {
            // Each of the nine values is passed as end, start, fraction, start, and the result
            // overwrites endValues in place.
            this.endValues[i] = WidgetHelpers.scaleAndOffsetFloat(this.endValues[i], this.startValues[i], fraction, this.startValues[i]);
        }

        this.tempMatrix.setValues(this.endValues);
        // The same Matrix instance is returned on every call, so a caller that keeps it must copy
        // it before the next evaluation.
        return this.tempMatrix;
    }
}
