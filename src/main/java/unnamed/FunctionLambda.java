package unnamed;

import android.os.Build;

import com.kyant.backdrop.BackdropEffectScope;
import com.kyant.backdrop.effects.ColorFilterKt;
import com.kyant.backdrop.effects.LensKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One-argument lambdas of the tab bar, told apart by kind. Kind 5 is the glass of the bar (a
 * backdrop effect block), as of the other glass controls: what shows behind it made more vivid,
 * blurred by 8 dp and, from API 33 (which the lens shader needs), bent at the edges by a lens of
 * 24 dp height and amount.
 */
public final class FunctionLambda implements Function1 {
    public final int kind;

    public FunctionLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object obj) {
        if (kind == 5) {
            BackdropEffectScope scope = (BackdropEffectScope) obj;
            float density = scope.getDensity();
            ColorFilterKt.vibrancy(scope);
            ComposeInterop.blur(scope, 8.0f * density);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                LensKt.lens(scope, 24.0f * density, 24.0f * density, false, false);
            }
            return Unit.INSTANCE;
        }
        throw new IllegalStateException("FunctionLambda kind " + kind);
    }
}
