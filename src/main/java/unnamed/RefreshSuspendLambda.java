/*
 * Coroutine body that, when run in a CoroutineScope, launches two RefreshStepSuspendLambda jobs
 * for its LiquidGlassEffect owner, picking the pair of step indices from its step field. invoke
 * makes a fresh copy through create, bound to the given scope and continuation, and runs
 * invokeSuspend on it at once. Step 0 launches indices 0 and 1, step 1 indices 2 and 3, and any
 * other step 4 and 5.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class RefreshSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Scope handed to create; invokeSuspend casts it to CoroutineScope, so it must be set before
     * the body runs.
     */
    public Object scope;

    /**
     * SuspendLambda arity 2 matches the two arguments of invoke, scope and completion; type
     * becomes step and selects the launched batch.
     */
    public RefreshSuspendLambda(LiquidGlassEffect effect, Continuation continuation, int type) {
        super(2, continuation);
        this.step = type;
        this.owner = effect;
    }

    /**
     * Each branch copies owner and step into a new instance and stores value as its scope; a step
     * outside 0 and 1 is copied as 2, which still takes the default batch, so a step of 7 behaves
     * the same after copying.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.step) {
            case 0:
                RefreshSuspendLambda lambda = new RefreshSuspendLambda(this.owner, continuation,
                                                                        0);
                lambda.scope = value;
                return lambda;
            case 1:
                RefreshSuspendLambda lambda2 = new RefreshSuspendLambda(this.owner, continuation,
                                                                         1);
                lambda2.scope = value;
                return lambda2;
            default:
                RefreshSuspendLambda lambda3 = new RefreshSuspendLambda(this.owner, continuation,
                                                                         2);
                lambda3.scope = value;
                return lambda3;
        }
    }

    /**
     * Returns Unit whatever the copy's invokeSuspend returns.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        Unit unit = Unit.INSTANCE;
        CoroutineScope provider = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        switch (this.step) {
            case 0:
                ((RefreshSuspendLambda) create(provider, continuation)).invokeSuspend(unit);
                return unit;
            case 1:
                ((RefreshSuspendLambda) create(provider, continuation)).invokeSuspend(unit);
                return unit;
            default:
                ((RefreshSuspendLambda) create(provider, continuation)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        LiquidGlassEffect liquidGlassEffect = this.owner;
        switch (this.step) {
            case 0:
                // throwOnFailure rethrows the exception when result is a failed Result, so no jobs
                // are launched after a failure.
                ResultKt.throwOnFailure(result);
                CoroutineScope provider = (CoroutineScope) this.scope;
                // Launches RefreshStepSuspendLambda with indices 0 and 1, each as a separate
                // launch in the stored scope.
                for (int i = 0; i < 2; i++) {
                    CoroutineBuilder.launch(provider, null, null, new RefreshStepSuspendLambda(
                            liquidGlassEffect, null, i), 3);
                }
                return unit;
            case 1:
                ResultKt.throwOnFailure(result);
                CoroutineScope provider2 = (CoroutineScope) this.scope;
                // Step 1 offsets by 2, so i = 0 and 1 give indices 2 and 3.
                for (int i = 0; i < 2; i++) {
                    CoroutineBuilder.launch(provider2, null, null, new RefreshStepSuspendLambda(
                            liquidGlassEffect, null, i + 2), 3);
                }
                return unit;
            default:
                ResultKt.throwOnFailure(result);
                CoroutineScope provider3 = (CoroutineScope) this.scope;
                // Any step other than 0 or 1 adds 4, so i = 0 and 1 give indices 4 and 5.
                for (int i = 0; i < 2; i++) {
                    CoroutineBuilder.launch(provider3, null, null, new RefreshStepSuspendLambda(
                            liquidGlassEffect, null, i + 4), 3);
                }
                return unit;
        }
    }

    public final int step;
    public final LiquidGlassEffect owner;
}
