package unnamed;

public final class ContinuationDelegate implements Cancellable, ContinuationView {

    public final CancellableState owner;

    public final ContinuationSource delegate;

    public ContinuationDelegate(CancellableState owner, ContinuationSource delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void handleCancellation(CancellationCause cause, int mode) {
        this.delegate.handleCancellation(cause, mode);
    }

    @Override
    public final void dispatchResumeWith(Object value, SuspendToken edgeToken) {
        CancellableState.ownerUpdater.set(this.owner, null);
        ResumeCallback resumeCallback = new ResumeCallback(this.owner, this);
        ContinuationSource continuationSource = this.delegate;
        continuationSource.resumeImpl(UnitValue.INSTANCE, continuationSource.resumeMode, new DispatchFunction(0, resumeCallback));
    }

    @Override
    public final ResumeToken tryResumeWith(Object value, SuspendToken selectSuspendToken) {
        UnitValue unitValue = (UnitValue) value;
        DispatchFunction dispatchFunction = new DispatchFunction(this.owner, this);
        ResumeToken resumeToken = this.delegate.tryResumeImpl(unitValue, dispatchFunction);
        if (resumeToken != null) {
            CancellableState.ownerUpdater.set(this.owner, null);
        }
        return resumeToken;
    }

    @Override
    public final ExecutionContext getContext() {
        return this.delegate.context;
    }

    @Override
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }

    @Override
    public final void completeWith(Object value) {
        this.delegate.completeWith(value);
    }
}
