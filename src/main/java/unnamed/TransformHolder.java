/*
 * Abstract base that gives subclasses one mutable Matrix field, which starts null.
 */
package unnamed;

import android.graphics.Matrix;

public abstract class TransformHolder {
    public Matrix matrix;
}
