/*
 * Suspend lambda with no argument besides its continuation: each invoke creates a fresh copy bound
 * to that continuation and runs its body once. The body reads the repository's CompositeState and
 * returns Unit when the state's holder has no value; otherwise it calls FailureHelper.fail and
 * returns null.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class SourceLoadSuspendFunction extends SuspendLambda implements Function1<Object, Object> {

    public final CompositeProvider repository;

    public final SourceLoader loader;

    public final ContainerState scope;

    public final Callback callback;

    public SourceLoadSuspendFunction(final CompositeProvider repository, final SourceLoader loader, final ContainerState scope, final Callback callback, final Continuation<? super SourceLoadSuspendFunction> continuation) {
        super(1, (Continuation) continuation);
        this.repository = repository;
        this.loader = loader;
        this.scope = scope;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Continuation continuation) {
        return new SourceLoadSuspendFunction(this.repository, this.loader, this.scope, this.callback, (Continuation<? super SourceLoadSuspendFunction>) continuation);
    }

    @Override
    public final Object invoke(final Object continuation) {
        final SourceLoadSuspendFunction function = (SourceLoadSuspendFunction) this.create((Continuation) continuation);
        // invoke returns Unit whatever the body returns, unless the body throws.
        function.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // A failed result is rethrown before any state is read.
        ResultKt.throwOnFailure(result);
        final CompositeState state = (CompositeState) this.repository.state;
        final SourceLoader loader = this.loader;
        // getClass calls here and on holder work as null checks.
        loader.getClass();
        final SourceHolder holder = state.holder;
        new ThrowingLambda(loader);
        holder.getClass();
        if (holder.value == null) {
            return Unit.INSTANCE;
        }
        FailureHelper.fail();
        return null;
    }
}
