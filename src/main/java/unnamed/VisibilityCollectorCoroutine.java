/*
 * Collects Pair2 values and maps the Boolean in the pair's second slot to 1f or 0f. It writes that
 * number into a shared MutableFloatState only when it differs from the stored value. On each such
 * change it starts a FloatUpdateCoroutine on the renderer's scope, with the new number as its
 * target. The body never suspends, so each value is handled to completion before invoke returns.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.MutableFloatState;

/**
 * Suspend lambda that turns a boolean flag into 1f or 0f, stores it and
 * launches an update on the renderer's scope when the value changes.
 */
public final class VisibilityCollectorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object argument;
    public final WallpaperRenderer renderer;
    public final MutableFloatState visibility;

    public VisibilityCollectorCoroutine(final WallpaperRenderer renderer, final MutableFloatState visibility, final Continuation completion) {
        super(2, completion);
        this.renderer = renderer;
        this.visibility = visibility;
    }

    @Override
    public final Continuation create(final Object obj, final Continuation continuation) {
        // Each value gets a fresh instance that holds the same renderer and state, so the argument
        // of one call is never shared with another.
        final VisibilityCollectorCoroutine coroutine = new VisibilityCollectorCoroutine(renderer, visibility, continuation);
        coroutine.argument = obj;
        return coroutine;
    }

    @Override
    public final Object invoke(final Object pair, final Object continuation) {
        // A non-Pair2 argument fails this cast with ClassCastException before any state is
        // touched.
        final VisibilityCollectorCoroutine coroutine = (VisibilityCollectorCoroutine) create((Pair2) pair, (Continuation) continuation);
        final Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        final Pair2 pair = (Pair2) argument;
        ResultKt.throwOnFailure(obj);
        final float n = ((Boolean) pair.second) ? 1.0f : 0.0f;
        final MutableFloatState visibility = this.visibility;
        // Skips equal values; for example, a stored 1f followed by true does nothing, while false
        // sets 0f and launches one update toward 0f.
        if (n != visibility.getFloatValue()) {
            visibility.setFloatValue(n);
            final WallpaperRenderer renderer = this.renderer;
            CoroutineBuilder.launch(renderer.scope, null, null, new FloatUpdateCoroutine(renderer, n, null), 3);
        }
        return Unit.INSTANCE;
    }
}
