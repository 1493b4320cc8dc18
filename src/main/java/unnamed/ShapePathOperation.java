package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * One step of a Material shape path (ShapePath.PathOperation, obfuscated): a applies the step to a
 * path drawn under the given transform; the field a is scratch space for the inverse transform.
 */
public abstract class ShapePathOperation {
    public final Matrix a = new Matrix();

    public abstract void a(Matrix transform, Path path);
}
