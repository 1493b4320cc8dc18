package unnamed;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.ui.graphics.Shape;

import kotlin.jvm.functions.Function0;

/**
 * Supplies a value chosen by kind: 8 is the shape of the glass selection ring (ui.GlassRing),
 * fully rounded.
 */
public final class ValueStubSupplier implements Function0<Shape> {
    public final int kind;

    public ValueStubSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Shape invoke() {
        if (kind == 8) {
            return RoundedCornerShapeKt.getCircleShape();
        }
        throw new IllegalStateException("ValueStubSupplier kind " + kind);
    }
}
