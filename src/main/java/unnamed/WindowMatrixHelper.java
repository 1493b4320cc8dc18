package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

public final class WindowMatrixHelper {
    public final int[] location = new int[2];

    public final Matrix matrix = new Matrix();

    /**
     * Writes src's view-to-window transform into mMatrix as a column-major 4x4. mMatrix needs at
     * least 16 floats, or this throws ArrayIndexOutOfBoundsException.
     */
    public void computeWindowMatrix(View src, float[] mMatrix) {
        Matrix matrix = this.matrix;
        matrix.reset();
        src.transformMatrixToGlobal(matrix);
        View rootView = src;
        // Climbs to the topmost View; its parent is a non-View or null.
        while (true) {
            ViewParent viewParent = rootView.getParent();
            if (viewParent instanceof View) {
                rootView = (View) viewParent;
            } else {
                break;
            }
        }
        int[] loc = this.location;
        rootView.getLocationOnScreen(loc);
        int i = loc[0];
        int i2 = loc[1];
        rootView.getLocationInWindow(loc);
        // The shift moves screen coordinates into window coordinates. A root at screen (0, 80) and
        // window (0, 0) shifts by (0, -80).
        matrix.postTranslate(loc[0] - i, loc[1] - i2);
        matrix.getValues(mMatrix);
        // All nine values are read before any are overwritten in place below.
        float f = mMatrix[0];
        float f2 = mMatrix[1];
        float f3 = mMatrix[2];

        float f4 = mMatrix[3];
        float f5 = mMatrix[4];
        float f6 = mMatrix[5];

        float f7 = mMatrix[6];
        float f8 = mMatrix[7];
        float f9 = mMatrix[8];
        // Expand the 3x3 matrix into a column-major 4x4 matrix
        mMatrix[0] = f;
        mMatrix[1] = f4;
        mMatrix[2] = 0;
        mMatrix[3] = f7;
        mMatrix[4] = f2;
        mMatrix[5] = f5;
        mMatrix[6] = 0;
        mMatrix[7] = f8;
        mMatrix[8] = 0;
        mMatrix[9] = 0;
        // The Z row and column stay identity, so depth passes through unchanged.
        mMatrix[10] = 1;
        mMatrix[11] = 0;
        mMatrix[12] = f3;
        mMatrix[13] = f6;
        mMatrix[14] = 0;
        mMatrix[15] = f9;
    }
}
