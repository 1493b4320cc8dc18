/*
 * A scheduler task that resumes a dispatched continuation with a state supplied by the subclass.
 * run installs the coroutine's thread context and takes the state with takeState. It resumes the
 * inner continuation with a cancellation if the job is inactive, with the cause if the state is a
 * CompletedExceptionally, and with the successful value otherwise. The thread context is restored
 * on both normal and exceptional exit. Any throwable escaping that work goes to
 * handleFatalException instead of propagating to the worker thread.
 */
package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.UndispatchedCoroutine;
import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.ThreadContextKt;
import kotlinx.coroutines.scheduling.Task;

import kotlin.jvm.KotlinReflectionNotSupportedError;

import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.Continuation;

import java.util.concurrent.CancellationException;

public abstract class DispatchedTask extends Task {
    public int mode;

    /**
     * Returns the cause when the state is a CompletedExceptionally, and null for any other state,
     * including null.
     */
    public Throwable getExceptionalResult(Object state) {
        CompletedExceptionally completedFailure;
        if (state instanceof CompletedExceptionally) {
            completedFailure = (CompletedExceptionally) state;
        } else {
            completedFailure = null;
        }
        if (completedFailure != null) {
            return completedFailure.cause;
        }
        return null;
    }

    /**
     * Subclasses may override this to unwrap the state; by default the state itself is the value.
     */
    public Object getSuccessfulResult(Object state) {
        return state;
    }

    /**
     * Wraps the throwable and reports it through the handler of the continuation's context, so a
     * machinery failure surfaces there.
     */
    public final void handleFatalException(Throwable exception) {
        CoroutineExceptionHandlerKt.handleCoroutineException(getContinuation().getContext(), new KotlinReflectionNotSupportedError("Fatal exception in coroutines machinery for " + this + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers", exception));
    }

    public abstract Object takeState();

    @Override // java.lang.Runnable
    public final void run() {
        UndispatchedCoroutine undispatched;
        try {
            Continuation continuation = getContinuation();
            // The cast assumes getContinuation returns a DispatchedContinuation; any other type
            // fails inside the outer try and is routed to handleFatalException.
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) continuation;
            Continuation delegate = dispatchedContinuation.continuation;
            Object countOrElement = dispatchedContinuation.countOrElement;
            CoroutineContext context = delegate.getContext();
            Object oldValue = ThreadContextKt.updateThreadContext(context, countOrElement);
            Symbol resumeToken = ThreadContextKt.NO_THREAD_ELEMENTS;
            // NO_THREAD_ELEMENTS means nothing was installed, so no undispatched completion is
            // tracked.
            if (oldValue != resumeToken) {
                undispatched = CoroutineContextKt.updateUndispatchedCompletion(delegate, context, oldValue);
            } else {
                undispatched = null;
            }
            try {
                CoroutineContext currentContext = delegate.getContext();
                Object state = takeState();
                Throwable exceptionalResult = getExceptionalResult(state);
                Job coroutineJob = null;
                // The job is looked up only when the state has not already failed, so an
                // exceptional state is never replaced by a cancellation.
                if (exceptionalResult == null) {
                    int mode = this.mode;
                    // only cancellable modes look up the job
                    if (mode == 1 || mode == 2) {
                        coroutineJob = currentContext.get(Job.Key);
                    }
                }
                // An inactive job takes priority over a successful state. For example, with mode 1
                // and an inactive job, handleCancellation sees the job's CancellationException
                // first, and the continuation then resumes with it as a failure.
                if (coroutineJob != null && !coroutineJob.isActive()) {
                    CancellationException failure = coroutineJob.getCancellationException();
                    handleCancellation(failure);
                    delegate.resumeWith(ResultKt.createFailure(failure));
                } else if (exceptionalResult != null) {
                    delegate.resumeWith(new Result.Failure(exceptionalResult));
                } else {
                    delegate.resumeWith(getSuccessfulResult(state));
                }
            } catch (Throwable error) {
                // The context is restored only when there is no undispatched completion or
                // clearThreadContext returns true. The error is then rethrown to the outer catch.
                if (undispatched == null || undispatched.clearThreadContext()) {
                    ThreadContextKt.restoreThreadContext(context, oldValue);
                }
                throw error;
            }
            if (undispatched == null || undispatched.clearThreadContext()) {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable fatal) {
            // Catches failures from the cast, the thread-context calls and rethrown resumption
            // errors alike.
            handleFatalException(fatal);
        }
    }

    /**
     * Only modes 1 and 2 make run check the job for cancellation.
     */
    public DispatchedTask(int mode) {
        super(0L, false);
        this.mode = mode;
    }

    /**
     * No-op hook, called with the cancellation just before the continuation is resumed with it.
     */
    public void handleCancellation(CancellationException cancellationException) {
    }

    public abstract Continuation getContinuation();
}
