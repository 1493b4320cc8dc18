package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * A no-argument action whose work is chosen by kind. target must be the type that kind casts it
 * to.
 */
public final class ActionTask implements Function0<Unit> {
    public final int kind;
    public final Object target;

    public ActionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Unit invoke() {
        switch (kind) {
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
            default:
                throw new IllegalStateException("ActionTask kind " + kind);
        }
    }
}
