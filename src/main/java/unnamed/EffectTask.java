package unnamed;

import androidx.compose.ui.input.pointer.PointerInputChange;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * A drag step (the change and the drag amount as an Offset) handed to the target chosen by kind.
 * Kind 4: a glass effect's highlight follows the finger.
 */
public final class EffectTask implements Function2<PointerInputChange, Object, Unit> {
    public final int kind;
    public final Object target;

    public EffectTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Unit invoke(PointerInputChange change, Object dragAmount) {
        if (kind == 4) {
            LiquidGlassEffect state = (LiquidGlassEffect) target;
            BuildersKt.launch(state.source, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new LiquidGlassPressAnimation(state, null, 2, ComposeInterop.offsetValue(dragAmount)));
            return Unit.INSTANCE;
        }
        throw new IllegalStateException("EffectTask kind " + kind);
    }
}
