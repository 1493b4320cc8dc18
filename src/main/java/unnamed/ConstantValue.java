package unnamed;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.ui.graphics.Shape;

import kotlin.jvm.functions.Function0;

/**
 * Supplies a constant chosen by kind: 26 is the round shape of the glass icon button.
 */
public final class ConstantValue implements Function0<Shape> {
    public final int kind;

    public ConstantValue(int kind) {
        this.kind = kind;
    }

    @Override
    public Shape invoke() {
        if (kind == 26) {
            return RoundedCornerShapeKt.getCircleShape();
        }
        throw new IllegalStateException("ConstantValue kind " + kind);
    }
}
