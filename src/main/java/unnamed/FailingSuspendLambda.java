/*
 * Two-argument suspend lambda in which every path of invoke and invokeSuspend ends in a throw:
 * invoke accepts only a null argument, and the body rethrows a failed result or else throws what
 * MiscUtils.newClassCast builds from value.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class FailingSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object value;

    public final ErrorSource source;

    public FailingSuspendLambda(ErrorSource source, Continuation completion) {
        super(2, completion);
        this.source = source;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        var lambda = new FailingSuspendLambda(source, completion);
        lambda.value = value;
        return lambda;
    }

    @Override
    public final Object invoke(Object argument, Object completion) {
        // A non-null argument fails with ClassCastException; a null one builds a lambda with a
        // null value and runs its body, which throws.
        if (argument == null) {
            ((FailingSuspendLambda) create(null, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            throw null;
        }
        throw new ClassCastException();
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        throw MiscUtils.newClassCast(value);
    }
}
