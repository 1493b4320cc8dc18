package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Moves the glass thumb to a tab once a drag of the tab bar ends: the renderer animates its value
 * to index, pressing the thumb meanwhile.
 */
public final class PositionUpdateBlock extends SuspendLambda implements Function2<Object, Object, Object> {
    public final WallpaperRenderer renderer;
    public final int index;

    public PositionUpdateBlock(WallpaperRenderer renderer, int index, Continuation continuation) {
        super(2, continuation);
        this.renderer = renderer;
        this.index = index;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PositionUpdateBlock(renderer, index, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PositionUpdateBlock) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        renderer.animateToValue((float) index);
        return Unit.INSTANCE;
    }
}
