package unnamed;

import kotlin.coroutines.Continuation;

import java.util.concurrent.CancellationException;

/**
 * Base for tasks that resume a continuation on a dispatcher. The mode field decides whether the
 * job is checked for cancellation before the task resumes.
 */
public abstract class DispatchedTask extends SchedulerTask {
    public int mode;

    /**
     * Only a CompletedFailure state counts as a failure. Any other state, including null, gives
     * null here, and null means success.
     */
    public Throwable getExceptionalResult(Object obj) {
        CompletedFailure completedFailure;
        if (obj instanceof CompletedFailure) {
            completedFailure = (CompletedFailure) obj;
        } else {
            completedFailure = null;
        }
        if (completedFailure != null) {
            return completedFailure.cause;
        }
        return null;
    }

    public Object getSuccessfulResult(Object obj) {
        return obj;
    }

    public final void handleFatalException(Throwable th) {
        CoroutineExceptions.handleCoroutineException(getContinuation().getContext(), new ReflectionUnavailableException("Fatal exception in coroutines machinery for " + this + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers", th));
    }

    public abstract Object takeState();

    @Override // java.lang.Runnable
    public final void run() {
        UndispatchedCoroutine undispatched;
        try {
            // This cast throws ClassCastException if the continuation is not a
            // DispatchedContinuation, and the outer catch routes that to handleFatalException.
            Continuation continuation = getContinuation();
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) continuation;
            Continuation continuation2 = dispatchedContinuation.continuation;
            Object obj2 = dispatchedContinuation.countOrElement;
            TreeNodeBuilder context = continuation2.getContext();
            // The thread context is switched before resuming and restored on both the normal and
            // the throwing path.
            Object oldValue = BinaryIo.updateThreadContext(context, obj2);
            ResumeToken resumeToken = BinaryIo.NO_THREAD_ELEMENTS;
            if (oldValue != resumeToken) {
                undispatched = NodeFilter.updateUndispatchedCompletion(continuation2, context, oldValue);
            } else {
                undispatched = null;
            }
            try {
                TreeNodeBuilder context2 = continuation2.getContext();
                Object takeState2 = takeState();
                Throwable exceptionalResult = getExceptionalResult(takeState2);
                CoroutineJob coroutineJob = null;
                if (exceptionalResult == null) {
                    int mode = this.mode;
                    // only cancellable modes look up the job
                    if (mode == 1 || mode == 2) {
                        coroutineJob = (CoroutineJob) context2.createEntry(ComponentA.KEY);
                    }
                }
                if (coroutineJob != null && !coroutineJob.isActive()) {
                    CancellationException failure = coroutineJob.getCancellationException();
                    handleCancellation(failure);
                    continuation2.resumeWith(ResultUtils.createFailure(failure));
                } else if (exceptionalResult != null) {
                    continuation2.resumeWith(new ResultFailure(exceptionalResult));
                } else {
                    continuation2.resumeWith(getSuccessfulResult(takeState2));
                }
            } catch (Throwable th) {
                // When an undispatched completion exists, it decides through clearThreadContext
                // whether the context is restored here.
                if (undispatched == null || undispatched.clearThreadContext()) {
                    BinaryIo.restoreThreadContext(context, oldValue);
                }
                throw th;
            }
            if (undispatched == null || undispatched.clearThreadContext()) {
                BinaryIo.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable th2) {
            // Any throwable, including one rethrown by the inner catch or by restoring the
            // context, ends up here and is never propagated to the caller.
            handleFatalException(th2);
        }
    }

    public DispatchedTask(int i) {
        super(false, 0L);
        this.mode = i;
    }

    public void handleCancellation(CancellationException cancellationException) {
    }

    public abstract Continuation getContinuation();
}
