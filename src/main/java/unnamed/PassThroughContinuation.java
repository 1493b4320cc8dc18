/*
 * A continuation whose step rethrows a failed result and otherwise returns the incoming result
 * unchanged.
 */
package unnamed;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PassThroughContinuation extends ContinuationImpl {
    public PassThroughContinuation(Continuation continuation, CoroutineContext context) {
        super(continuation, context);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If `result` wraps a failure, its exception is thrown here and nothing is returned.
        ResultKt.throwOnFailure(result);
        return result;
    }
}
