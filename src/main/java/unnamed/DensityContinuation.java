/*
 * A continuation that also answers density and font-scale conversions by delegating them to a
 * pointer-input node. awaitMainSwitch suspends the caller: it wraps the intercepted caller in a
 * cancellable continuation, records the requested pass and stores that continuation as pending.
 * When this object is itself resumed, it first removes itself from the owner's event buffer under
 * the owner's buffer lock. Only then does it hand the result to the completion given at
 * construction.
 */
package unnamed;

public final class DensityContinuation implements Request3, Continuation {
    public final SuspendingPointerInputNode owner;
    /**
     * Set by awaitMainSwitch to the continuation suspended there; null until the first call.
     */
    public Listener2 pendingContinuation;
    public final SuspendingPointerInputNode delegate;
    public final Listener2 completion;
    public final DispatcherKey context = DispatcherKey.INSTANCE;
    /**
     * Pass recorded by the most recent awaitMainSwitch call; starts as Main.
     */
    public PointerEventPass awaitPass = PointerEventPass.Main;

    public DensityContinuation(SuspendingPointerInputNode suspendingPointerInputNode, Listener2 listener) {
        this.owner = suspendingPointerInputNode;
        this.delegate = suspendingPointerInputNode;
        this.completion = listener;
    }

    public final Object awaitMainSwitch(PointerEventPass pass, SuspendFunctionMarker suspendFunctionMarker) {
        Listener2 listener2 = new Listener2(1, ResultUtils.intercepted(suspendFunctionMarker));
        listener2.initCancellability();
        this.awaitPass = pass;
        this.pendingContinuation = listener2;
        return listener2.getResult();
    }

    @Override // unnamed.Request3
    public final float getDensity() {
        return this.delegate.getDensity();
    }

    @Override // unnamed.Request3
    public final float getFontScale() {
        return this.delegate.getFontScale();
    }

    @Override // unnamed.Continuation
    public final TreeNodeBuilder getContext() {
        return this.context;
    }

    @Override // unnamed.Request3
    public final int roundToPx(float f) {
        return this.delegate.roundToPx(f);
    }

    @Override // unnamed.Request3
    public final float toDp(long j) {
        return this.delegate.toDp(j);
    }

    @Override // unnamed.Request3
    public final long toDpFromPx(float f) {
        return this.delegate.toDpFromPx(f);
    }

    @Override // unnamed.Request3
    public final float toDpFromSp(long j) {
        return this.delegate.toDpFromSp(j);
    }

    @Override // unnamed.Request3
    public final long toSp(float f) {
        return this.delegate.toSp(f);
    }

    @Override // unnamed.Request3
    public final long toSpFromSize(long j) {
        return this.delegate.toSpFromSize(j);
    }

    @Override // unnamed.Continuation
    public final void resumeWith(Object result) {
        SuspendingPointerInputNode suspendingPointerInputNode = this.owner;
        // The event buffer belongs to the owner node, so removal holds its bufferLock; the
        // completion is resumed only after the lock is released.
        synchronized (suspendingPointerInputNode.bufferLock) {
            suspendingPointerInputNode.eventBuffer.remove(this);
        }
        this.completion.resumeWith(result);
    }

    @Override // unnamed.Request3
    public final long roundToPxFromSp(long j) {
        return this.delegate.roundToPxFromSp(j);
    }

    @Override // unnamed.Request3
    public final float toPxFromDp(float f) {
        // Computed locally rather than delegated: 2 at density 3 gives 6.
        return this.delegate.getDensity() * f;
    }

    @Override // unnamed.Request3
    public final float toPxFromDpFloat(float f) {
        // Divides by the delegate's font scale: 20 at font scale 2 gives 10.
        return f / this.delegate.getFontScale();
    }
}
