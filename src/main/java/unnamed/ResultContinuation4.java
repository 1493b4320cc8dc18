/*
 * A two-argument suspend lambda over a DelegatingSource. invoke builds a fresh instance holding
 * the source in L$0 and runs it at once, and that run reads the source's style and returns block's
 * result for it. Both kinds follow the same steps, and only the kind copied into the new instance
 * differs.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ResultContinuation4 extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the source between create and invokeSuspend. invokeSuspend requires it to also be a
     * StyleProvider, or the cast throws.
     */
    public Object L$0;
    public final int kind;
    public final Function1 block;

    public ResultContinuation4(Continuation completion, Function1 block, int kind) {
        // Arity 2 covers the source argument and the continuation.
        super(2, completion);
        this.kind = kind;
        this.block = block;
    }

    @Override
    public final Continuation create(Object o, Continuation completion) {
        switch(kind) {
            case 0:
                ResultContinuation4 cont = new ResultContinuation4(completion, block, 0);
                cont.L$0 = o;
                return cont;
            default:
                ResultContinuation4 cont2 = new ResultContinuation4(completion, block, 1);
                cont2.L$0 = o;
                return cont2;
        }
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Object object = Unit.INSTANCE;
        switch(kind) {
            case 0:
                // Unit.INSTANCE is passed as the first result, so the new instance starts with a
                // success value.
                return ((ResultContinuation4)create((DelegatingSource) p1, (Continuation)p2)).invokeSuspend(object);
            default:
                return ((ResultContinuation4)create((DelegatingSource) p1, (Continuation)p2)).invokeSuspend(object);
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        switch (kind) {
            case 0:
                // A failure result is rethrown here, before block runs.
                ResultKt.throwOnFailure($result);
                return block.invoke(((StyleProvider) ((DelegatingSource) L$0)).getStyle());
            default:
                ResultKt.throwOnFailure($result);
                return block.invoke(((StyleProvider) ((DelegatingSource) L$0)).getStyle());
        }
    }
}
