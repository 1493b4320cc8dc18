package unnamed;

/**
 * Base for a coroutine that is also its own job and continuation; its context includes this
 * object.
 */
public abstract class CoroutineBase extends JobHandle implements Continuation, DataSourceProvider {
    public final TreeNodeBuilder coroutineContext;

    /**
     * The parent job is attached before this object is added to the context.
     */
    public CoroutineBase(TreeNodeBuilder treeNodeBuilder, boolean active) {
        super(active);
        attachParent((CoroutineJob) treeNodeBuilder.createEntry(JobKey.KEY));
        this.coroutineContext = treeNodeBuilder.wrap(this);
    }

    @Override
    public final void onCompletedWith(SizeOverflowException sizeOverflowException) {
        DatabaseChanges.notifyCompleted(this.coroutineContext, sizeOverflowException);
    }

    /**
     * A CompletedFailure goes to the exceptional hook with its handled flag, where a nonzero
     * counter means handled. Any other value is a normal result.
     */
    @Override
    public final void onCompleted(Object obj) {
        if (!(obj instanceof CompletedFailure)) {
            onCompletedValue(obj);
            return;
        }
        CompletedFailure completedFailure = (CompletedFailure) obj;
        onCompletedExceptionally(completedFailure.cause, CompletedFailure.handledUpdater.get(completedFailure) != 0);
    }

    public void onCompletedExceptionally(Throwable cause, boolean handled) {
    }

    public void onCompletedValue(Object obj) {
    }

    @Override
    public final TreeNodeBuilder getContext() {
        return this.coroutineContext;
    }

    /**
     * Starts the block by start-mode ordinal: 0 dispatches it, 1 does nothing, 2 resumes it at
     * once without dispatch, and 3 runs it in the calling thread. Any other ordinal goes to
     * ThrowingHelpers.throwCodecException.
     */
    public final void startCoroutine(CoroutineStartMode coroutineStartMode, CoroutineBase coroutineBase, Function2 function2) {
        int ordinal = coroutineStartMode.ordinal();
        Unit unit = Unit.INSTANCE;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        ThrowingHelpers.throwCodecException();
                        return;
                    }
                    Object result;
                    try {
                        TreeNodeBuilder treeNodeBuilder = this.coroutineContext;
                        // The thread context is restored in finally, even when the block throws.
                        Object previousState = BinaryIo.updateThreadContext(treeNodeBuilder, null);
                        try {
                            if (!(function2 instanceof SuspendFunctionMarker)) {
                                result = ResultUtils.startDirect(function2, coroutineBase, this);
                            } else {
                                ArrayUtils.checkArity(2, function2);
                                result = function2.invoke(coroutineBase, this);
                            }
                        } finally {
                            BinaryIo.restoreThreadContext(treeNodeBuilder, previousState);
                        }
                    } catch (Throwable e) {
                        resumeWith(new FailureResult(e));
                        return;
                    }
                    // A suspended result arrives later through resumeWith.
                    if (result != CoroutineIntrinsics.COROUTINE_SUSPENDED) {
                        resumeWith(result);
                    }
                    return;
                }
                function2.getClass();
                ResultUtils.intercepted(ResultUtils.createCoroutineUnchecked(coroutineBase, this, function2)).resumeWith(unit);
                return;
            }
            return;
        }
        try {
            PreferenceReader.dispatch(ResultUtils.intercepted(ResultUtils.createCoroutineUnchecked(coroutineBase, this, function2)), unit);
        } catch (Throwable e) {
            resumeWith(new FailureResult(e));
            throw e;
        }
    }

    @Override
    public final String cancelMessage() {
        return getClass().getSimpleName().concat(" was cancelled");
    }

    /**
     * Failures are stored as an unhandled CompletedFailure. afterCompletion runs only when
     * tryMakeCompleting does not return the suspended marker.
     */
    @Override
    public final void resumeWith(Object obj) {
        Throwable exception = ResultSupport.exceptionOf(obj);
        if (exception != null) {
            obj = new CompletedFailure(exception, false);
        }
        Object state = tryMakeCompleting(obj);
        if (state != ObjectUtils.SUSPENDED_MARKER) {
            afterCompletion(state);
        }
    }

    @Override
    public final TreeNodeBuilder getDataSource() {
        return this.coroutineContext;
    }
}
