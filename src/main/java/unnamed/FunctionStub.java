package unnamed;

import androidx.compose.ui.graphics.drawscope.DrawScope;

import com.kyant.backdrop.BackdropEffectScope;
import com.kyant.backdrop.effects.ColorFilterKt;
import com.kyant.backdrop.effects.LensKt;
import com.renroza.liquidglass.widgets.ui.LiquidGlassIconButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The drawing blocks of the glass icon button, chosen by kind. 13: the backdrop effect (livelier
 * colours, a light blur, a lens at the edges); 14: the surface, the button's dark translucent
 * base colour over the glass.
 */
public final class FunctionStub implements Function1<Object, Unit> {
    public final int kind;

    public FunctionStub(int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object arg) {
        switch (kind) {
            case 13: {
                BackdropEffectScope scope = (BackdropEffectScope) arg;
                float density = scope.getDensity();
                ColorFilterKt.vibrancy(scope);
                ComposeInterop.blur(scope, 2.0f * density);
                LensKt.lens(scope, 8.0f * density, 16.0f * density, false, false);
                return Unit.INSTANCE;
            }
            case 14:
                // 3: source over, so the colour's alpha lets the glass show through.
                ComposeInterop.drawRect((DrawScope) arg, LiquidGlassIconButton.BASE_COLOR, 3);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("FunctionStub kind " + kind);
        }
    }
}
