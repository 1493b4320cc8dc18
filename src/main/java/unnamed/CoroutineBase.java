/*
 * Base for a coroutine that is at once its own Job, the Continuation that receives its body's
 * result, and the CoroutineScope the body runs in. The constructor links to the parent Job and
 * adds this object to the context, so both context getters return a context whose Job is this
 * object. startCoroutine picks how the body first runs from the CoroutineStart ordinal. Every
 * finish reaches resumeWith, which hands the result to JobSupport. onCompletionInternal then
 * routes the final state to one of two overridable hooks, both empty by default.
 */
package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupport;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.DispatchedContinuationKt;
import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class CoroutineBase extends JobSupport implements Continuation, CoroutineScope {
    public final CoroutineContext coroutineContext;

    public CoroutineBase(CoroutineContext treeNodeBuilder, boolean active) {
        super(active);
        // The parent is looked up in the incoming context; after plus(this) below, Job.Key would
        // resolve to this object itself.
        initParentJob(treeNodeBuilder.get(Job.Key));
        this.coroutineContext = treeNodeBuilder.plus(this);
    }

    @Override
    public final void handleOnCompletionException$kotlinx_coroutines_core(Throwable sizeOverflowException) {
        // Exceptions thrown by completion handlers go to the context's exception handling instead
        // of reaching the caller.
        CoroutineExceptionHandlerKt.handleCoroutineException(this.coroutineContext, sizeOverflowException);
    }

    @Override
    public final void onCompletionInternal(Object obj) {
        // The final state is either the plain result or a CompletedExceptionally; only the latter
        // carries a cause and a handled flag.
        if (!(obj instanceof CompletedExceptionally)) {
            onCompletedValue(obj);
            return;
        }
        CompletedExceptionally completedFailure = (CompletedExceptionally) obj;
        onCompletedExceptionally(completedFailure.cause, completedFailure.getHandled());
    }

    public void onCompletedExceptionally(Throwable cause, boolean handled) {
    }

    public void onCompletedValue(Object obj) {
    }

    @Override
    public final CoroutineContext getContext() {
        return this.coroutineContext;
    }

    public final void startCoroutine(CoroutineStart coroutineStartMode, CoroutineBase coroutineBase, Function2 function2) {
        // Ordinals follow CoroutineStart's declaration order: 0 DEFAULT, 1 LAZY, 2 ATOMIC, 3
        // UNDISPATCHED. Any other value goes to ThrowingHelpers.throwCodecException.
        int ordinal = coroutineStartMode.ordinal();
        Unit unit = Unit.INSTANCE;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        ThrowingHelpers.throwCodecException();
                        return;
                    }
                    // Ordinal 3: the body runs right here on the calling thread. The coroutine's
                    // thread context is installed first and restored afterwards, even if the body
                    // throws.
                    Object result;
                    try {
                        CoroutineContext treeNodeBuilder = this.coroutineContext;
                        Object previousState = ThreadContextKt.updateThreadContext(treeNodeBuilder, null);
                        try {
                            if (!(function2 instanceof BaseContinuationImpl)) {
                                // A function that is not a BaseContinuationImpl goes through
                                // IntrinsicsKt.wrapWithContinuationImpl instead of being invoked
                                // directly.
                                result = IntrinsicsKt.wrapWithContinuationImpl(function2, coroutineBase, this);
                            } else {
                                TypeIntrinsics.beforeCheckcastToFunctionOfArity(function2, 2);
                                result = function2.invoke(coroutineBase, this);
                            }
                        } finally {
                            ThreadContextKt.restoreThreadContext(treeNodeBuilder, previousState);
                        }
                    } catch (Throwable e) {
                        resumeWith(ResultKt.createFailure(e));
                        return;
                    }
                    // COROUTINE_SUSPENDED means the body will resume this continuation itself
                    // later. Any other value is the finished result and completes the coroutine
                    // now. A thrown exception completes it as a failure instead.
                    if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                        resumeWith(result);
                    }
                    return;
                }
                // Ordinal 2: the body is created, passed through the context's interceptor and
                // resumed with Unit. This uses plain resumeWith rather than the cancellable path
                // of ordinal 0.
                function2.getClass();
                IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, coroutineBase, this)).resumeWith(unit);
                return;
            }
            // Ordinal 1: nothing starts here.
            return;
        }
        // Ordinal 0: the body is created, intercepted and resumed through the cancellable path. A
        // failure while starting both fails this coroutine and is rethrown to the caller.
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, coroutineBase, this)), unit);
        } catch (Throwable e) {
            resumeWith(ResultKt.createFailure(e));
            throw e;
        }
    }

    @Override
    public final String cancellationExceptionMessage() {
        // Example: a subclass named MyCoroutine reports "MyCoroutine was cancelled".
        return getClass().getSimpleName().concat(" was cancelled");
    }

    @Override
    public final void resumeWith(Object obj) {
        // A Result.Failure becomes a CompletedExceptionally with handled set to false; any other
        // object passes through as the value.
        Throwable exception = obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null;
        if (exception != null) {
            obj = new CompletedExceptionally(exception, false);
        }
        Object state = makeCompletingOnce$kotlinx_coroutines_core(obj);
        // COMPLETING_WAITING_CHILDREN means children are still running, so the final state arrives
        // later; otherwise afterCompletion runs now.
        if (state != JobSupportKt.COMPLETING_WAITING_CHILDREN) {
            afterCompletion(state);
        }
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.coroutineContext;
    }
}
