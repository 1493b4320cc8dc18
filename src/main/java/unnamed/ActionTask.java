package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * A no-argument action (or value supplier) whose work is chosen by kind. target must be the type
 * that kind casts it to.
 */
public final class ActionTask implements Function0, ValueSupplier2 {
    public final int kind;
    public final Object target;

    public ActionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 5:
                // The effects block of a backdrop-effect node ran again under observation.
                ((RenderEffectModifierNode) target).applyRenderEffect();
                return Unit.INSTANCE;
            case 10: {
                // A cancelled drag on a glass effect springs back like a released one.
                LiquidGlassEffect state = (LiquidGlassEffect) target;
                BuildersKt.launch(state.source, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LiquidGlassPressAnimation(state, null, 1));
                return Unit.INSTANCE;
            }
            case 12:
            case 13:
                // A tap on a glass button or icon button: the view's own click listener runs.
                ((View) target).performClick();
                return Unit.INSTANCE;
            case 29: {
                // The shader of a brush span for the size of the text it spans; none until the
                // text has been laid out (the size is unspecified) or when it is empty.
                GradientTextSpan span = (GradientTextSpan) target;
                long size = ((ColorValue) span.offset.getValue()).packed;
                if (size == ColorValue.UNSPECIFIED
                        || Float.intBitsToFloat((int) (size >> 32)) <= 0.0f
                        || Float.intBitsToFloat((int) size) <= 0.0f) {
                    return null;
                }
                return span.brush.createShader(size);
            }
            default:
                throw new IllegalStateException("ActionTask kind " + kind);
        }
    }
}
