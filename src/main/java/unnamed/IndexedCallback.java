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
public final class IndexedCallback implements Function1<Object, Unit>, androidx.core.view.OnApplyWindowInsetsListener {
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

    /**
     * Kind 16: a ScrimController's insets listener: when the system-bar insets (or those counting
     * hidden bars) change, they are stored and every listener is told; the insets pass on.
     */
    @Override
    public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(android.view.View view, androidx.core.view.WindowInsetsCompat insets) {
        if (kind != 16) {
            throw new IllegalStateException("IndexedCallback kind " + kind);
        }
        ScrimController controller = (ScrimController) target;
        androidx.core.graphics.Insets barInsets = ScrimController.barInsets(insets);
        androidx.core.graphics.Insets ignoringVisibility = ScrimController.barInsetsIgnoringVisibility(insets);
        InsetsBounds bounds = InsetsBounds.of(barInsets.left, barInsets.top, barInsets.right, barInsets.bottom);
        InsetsBounds boundsIgnoringVisibility = InsetsBounds.of(ignoringVisibility.left, ignoringVisibility.top, ignoringVisibility.right, ignoringVisibility.bottom);
        if (!bounds.equals(controller.state) || !boundsIgnoringVisibility.equals(controller.previousState)) {
            controller.state = bounds;
            controller.previousState = boundsIgnoringVisibility;
            for (int i = controller.items.size() - 1; i >= 0; i--) {
                ((ScrimListener) controller.items.get(i)).onInsetsChanged(barInsets, ignoringVisibility);
            }
        }
        return insets;
    }
}
