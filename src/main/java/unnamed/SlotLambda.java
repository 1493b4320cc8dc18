package unnamed;

import com.kyant.backdrop.BackdropEffectScope;
import com.kyant.backdrop.effects.ColorFilterKt;
import com.kyant.backdrop.effects.LensKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A backdrop effect chosen by kind. Kind 2 is the glass selection ring (ui.GlassRing): livelier
 * colours, a blur and a lens at the edges.
 */
public final class SlotLambda implements Function1<BackdropEffectScope, Unit> {
    public final int kind;

    public SlotLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(BackdropEffectScope scope) {
        if (kind == 2) {
            float density = scope.getDensity();
            ColorFilterKt.vibrancy(scope);
            ComposeInterop.blur(scope, 4.0f * density);
            LensKt.lens(scope, 8.0f * density, 16.0f * density, false, false);
            return Unit.INSTANCE;
        }
        throw new IllegalStateException("SlotLambda kind " + kind);
    }
}
