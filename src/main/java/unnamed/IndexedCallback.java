package unnamed;

import com.kyant.backdrop.BackdropEffectScope;
import com.kyant.backdrop.effects.ColorFilterKt;
import com.kyant.backdrop.effects.LensKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A one-argument callback whose work is chosen by kind. Kind 12 is the backdrop effect of the
 * glass label button: livelier colours, a light blur and a lens that bends the backdrop at the
 * edges.
 */
public final class IndexedCallback implements Function1<Object, Unit> {
    public final int kind;
    public final Object target;

    public IndexedCallback(int kind) {
        this(kind, null);
    }

    public IndexedCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Unit invoke(Object arg) {
        if (kind == 12) {
            BackdropEffectScope scope = (BackdropEffectScope) arg;
            float density = scope.getDensity();
            ColorFilterKt.vibrancy(scope);
            ComposeInterop.blur(scope, 2.0f * density);
            LensKt.lens(scope, 12.0f * density, 24.0f * density, false, false);
            return Unit.INSTANCE;
        }
        throw new IllegalStateException("IndexedCallback kind " + kind);
    }
}
