/*
 * Builds a 4x4 matrix mapping a view's local coordinates into its window's coordinates, written
 * into a caller-supplied float array. The Matrix and location array are reused across calls, so
 * concurrent calls on one instance would overwrite each other's work.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

public final class WindowMatrixHelper {
    public final int[] location = new int[2];

    public final Matrix matrix = new Matrix();

    /**
     * mMatrix needs at least 16 entries: getValues fills the first nine and the expansion writes
     * up to index 15.
     */
    public void computeWindowMatrix(View src, float[] mMatrix) {
        Matrix matrix = this.matrix;
        matrix.reset();
        src.transformMatrixToGlobal(matrix);
        View rootView = src;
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
        int screenX = loc[0];
        int screenY = loc[1];
        rootView.getLocationInWindow(loc);
        // transformMatrixToGlobal yields screen coordinates; adding the root's window-minus-screen
        // offset shifts them into window space, e.g. root at screen (0, 100) and window (0, 0)
        // translates by (0, -100).
        matrix.postTranslate(loc[0] - screenX, loc[1] - screenY);
        matrix.getValues(mMatrix);
        float scaleX = mMatrix[0];
        float skewX = mMatrix[1];
        float transX = mMatrix[2];

        float skewY = mMatrix[3];
        float scaleY = mMatrix[4];
        float transY = mMatrix[5];

        float persp0 = mMatrix[6];
        float persp1 = mMatrix[7];
        float persp2 = mMatrix[8];
        // Expand the 3x3 matrix into a column-major 4x4 matrix
        mMatrix[0] = scaleX;
        mMatrix[1] = skewY;
        mMatrix[2] = 0;
        mMatrix[3] = persp0;
        mMatrix[4] = skewX;
        mMatrix[5] = scaleY;
        mMatrix[6] = 0;
        mMatrix[7] = persp1;
        mMatrix[8] = 0;
        mMatrix[9] = 0;
        mMatrix[10] = 1;
        mMatrix[11] = 0;
        mMatrix[12] = transX;
        mMatrix[13] = transY;
        mMatrix[14] = 0;
        mMatrix[15] = persp2;
    }
}
