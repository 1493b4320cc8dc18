/*
 * Holds one RoundedCornerShape, built once in the static initializer, with fully rounded ends: 50%
 * corners turn a square into a circle and a wider box into a pill.
 */
package unnamed;

import androidx.compose.foundation.shape.CornerSize;
import androidx.compose.foundation.shape.CornerSizeKt;
import androidx.compose.foundation.shape.RoundedCornerShape;

public abstract class ShapeDefaults {
    public static final RoundedCornerShape defaultCorners;

    static {
        // One 50% corner size is shared by all four corners.
        CornerSize cornerSize = CornerSizeKt.CornerSize(50);
        defaultCorners = new RoundedCornerShape(cornerSize, cornerSize, cornerSize, cornerSize);
    }
}
