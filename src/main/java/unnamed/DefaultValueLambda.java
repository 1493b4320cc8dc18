package unnamed;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.ui.graphics.Shape;

import kotlin.jvm.functions.Function0;

/**
 * Supplies a value chosen by kind: 24 is the pill shape (fully rounded ends) of the glass label
 * button.
 */
public final class DefaultValueLambda implements Function0<Shape> {
    public final int kind;

    public DefaultValueLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Shape invoke() {
        if (kind == 24) {
            return RoundedCornerShapeKt.getCircleShape();
        }
        throw new IllegalStateException("DefaultValueLambda kind " + kind);
    }
}
