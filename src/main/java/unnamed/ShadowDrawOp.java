/*
 * Base for shadow drawing steps: each subclass draws onto a canvas using the shared painter, an
 * alpha and an optional transform, and keeps its own matrix.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ShadowDrawOp {

  public static final Matrix IDENTITY_MATRIX = new Matrix();
  @NonNull
  public final Matrix matrix = new Matrix();

  public abstract void draw(
      @Nullable Matrix transform,
      @NonNull ShadowPainter painter,
      int shadowAlpha,
      @NonNull Canvas canvas);
}
