/*
 * Builds the transform that maps a view's local coordinates into the coordinates of an ancestor
 * CoordinatorLayout by walking up the parent chain.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class DescendantMatrixUtils
{
    public static final ThreadLocal matrixStack = new ThreadLocal<>();
    public static final ThreadLocal tempMatrices = new ThreadLocal<>();

    public static void accumulateMatrix( CoordinatorLayout coordinatorLayout, View view, Matrix matrix )
    {
        ViewParent parent = view.getParent();
        if( parent instanceof View && parent != coordinatorLayout )
        {
            View parentView = (View) parent;
            // Recursing before this view's pre-operations puts ancestor transforms on the left, so
            // a point passes through the view's own matrix and position first, then through each
            // parent's scroll and position up to the coordinator layout.
            accumulateMatrix( coordinatorLayout, parentView, matrix );
            matrix.preTranslate( -parentView.getScrollX(), -parentView.getScrollY() );
        }
        matrix.preTranslate( view.getLeft(), view.getTop() );
        if( !view.getMatrix().isIdentity() ) matrix.preConcat( view.getMatrix() );
    }
}
