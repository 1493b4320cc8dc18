package unnamed;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;

import kotlin.jvm.functions.Function0;

/**
 * No-argument lambdas of the tab bar, told apart by kind: 12 the shape of the bar and 11 the
 * shape of its thumb, both fully rounded.
 */
public final class SupplierLambda implements ValueSupplier2, Function0 {
    public final int kind;

    public SupplierLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 11:
            case 12:
                return RoundedCornerShapeKt.getCircleShape();
            default:
                throw new IllegalStateException("SupplierLambda kind " + kind);
        }
    }
}
