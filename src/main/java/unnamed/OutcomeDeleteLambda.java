/*
 * A coroutine body that deletes the outcome rows whose timestamp column equals the request's
 * timestamp. invoke builds a fresh copy bound to the given continuation through create and runs it
 * straight away. The first argument is cast to DataSourceProvider but is not otherwise used by the
 * body.
 */
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.ResultKt;

public final class OutcomeDeleteLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DatabaseHolder store;
    public final OutcomeEventParams request;

    public OutcomeDeleteLambda(DatabaseHolder storeHolder, OutcomeEventParams eventParams, Continuation continuation) {
        // Arity 2 matches the two-argument invoke.
        super(2, continuation);
        this.store = storeHolder;
        this.request = eventParams;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OutcomeDeleteLambda(this.store, this.request, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((OutcomeDeleteLambda) create((DataSourceProvider) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown here, so the delete runs only on a successful resume;
        // the timestamp is bound as text through the ? placeholder.
        ResultKt.throwOnFailure(result);
        ((LazyManagerProvider) this.store.provider).getManager().delete("outcome", "timestamp = ?", new String[]{String.valueOf(this.request.timestamp)});
        return Unit.INSTANCE;
    }
}
