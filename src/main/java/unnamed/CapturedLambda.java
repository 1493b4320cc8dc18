package unnamed;

import androidx.compose.animation.core.Animatable;

import kotlin.jvm.functions.Function0;

/**
 * No-argument lambdas of the tab bar, told apart by kind. Kind 4 is the bar's shift while it is
 * dragged past its ends, which a derived state follows: the drag offset that first holds (an
 * Animatable, in pixels), eased so that the shift never exceeds 24 dp of density (third, a
 * Request3), the bar's width (second's constraints) being the drag that takes it three quarters
 * there.
 */
public final class CapturedLambda implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public CapturedLambda(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object invoke() {
        if (kind == 4) {
            float drag = ((Number) ((Animatable) first).getValue()).floatValue();
            float width = Math.max(1, SizeUtils.maxWidth(((ConstraintsScope) second).constraints));
            float limit = ((Request3) third).toPixels(24.0f);
            return limit * (float) Math.tanh(drag / width);
        }
        throw new IllegalStateException("CapturedLambda kind " + kind);
    }
}
