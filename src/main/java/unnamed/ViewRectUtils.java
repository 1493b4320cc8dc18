/*
 * Maps a view's bounds into the coordinate space of an ancestor by composing each view's position,
 * parent scroll and transform into one Matrix. Thread-local Matrix and RectF instances are reused,
 * so repeated calls on one thread allocate only once.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class ViewRectUtils {
   public static final ThreadLocal matrixThreadLocal = new ThreadLocal();
   public static final ThreadLocal rectFThreadLocal = new ThreadLocal();

   public static void getDescendantRect(ViewGroup parent, View descendant, Rect out) {
      // Seeds out with the descendant's own bounds in its local coordinates.
      out.set(0, 0, descendant.getWidth(), descendant.getHeight());
      mapRectToRoot(parent, descendant, out);
   }

   public static void computeParentMatrix(ViewParent stopAt, View view, Matrix m) {
      ViewParent parent = view.getParent();
      // Recursion stops below stopAt, so stopAt's own scroll and position are not applied. If
      // stopAt is not an ancestor, the walk continues to the top.
      if (parent instanceof View && parent != stopAt) {
         View vp = (View)parent;
         computeParentMatrix(stopAt, vp, m);
         m.preTranslate((float)(-vp.getScrollX()), (float)(-vp.getScrollY()));
      }

      // Pre-multiplying makes the matrix map local points outward. For a view at left 10 inside a
      // parent at left 0 scrolled by 4, x 0 maps to 6.
      m.preTranslate((float)view.getLeft(), (float)view.getTop());
      if (!view.getMatrix().isIdentity()) {
         m.preConcat(view.getMatrix());
      }

   }

   public static void mapRectToRoot(ViewGroup root, View view, Rect out) {
      ThreadLocal matrixLocal = matrixThreadLocal;
      Matrix cachedMatrix = (Matrix)matrixLocal.get();
      Matrix matrix;
      if (cachedMatrix == null) {
         matrix = new Matrix();
         matrixLocal.set(matrix);
      } else {
         cachedMatrix.reset();
         matrix = cachedMatrix;
      }

      computeParentMatrix(root, view, matrix);
      ThreadLocal rectLocal = rectFThreadLocal;
      RectF cachedRect = (RectF)rectLocal.get();
      RectF rectF;
      if (cachedRect == null) {
         rectF = new RectF();
         rectLocal.set(rectF);
      } else {
         rectF = cachedRect;
      }

      rectF.set(out);
      matrix.mapRect(rectF);
      float left = rectF.left + 0.5F;
      float top = rectF.top + 0.5F;
      // Adding 0.5 and then truncating rounds non-negative edges to the nearest integer: 10.5
      // gives 11 and 10.4 gives 10.
      out.set((int)left, (int)top, (int)(rectF.right + 0.5F), (int)(rectF.bottom + 0.5F));
   }
}
