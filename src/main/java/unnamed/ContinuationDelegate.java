/*
 * Adapts a kotlinx CancellableContinuationImpl so it can act as a waiter linked to a
 * CancellableState owner. Context, cancellation registration, resumption and completion are
 * forwarded to the wrapped continuation. Both resume paths resume with Unit and clear the owner's
 * field through ownerUpdater. dispatchResumeWith clears it unconditionally before resuming, while
 * tryResumeWith clears it only after tryResume returns a non-null token.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.Waiter;
import kotlinx.coroutines.internal.Segment;

public final class ContinuationDelegate implements Cancellable, Waiter {

    public final CancellableState owner;

    public final CancellableContinuationImpl delegate;

    public ContinuationDelegate(CancellableState owner, CancellableContinuationImpl delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void invokeOnCancellation(Segment cause, int mode) {
        this.delegate.invokeOnCancellation(cause, mode);
    }

    @Override
    public final void dispatchResumeWith(Object value, Function3 edgeToken) {
        CancellableState.ownerUpdater.set(this.owner, null);
        ResumeCallback resumeCallback = new ResumeCallback(this.owner, this);
        CancellableContinuationImpl continuationSource = this.delegate;
        // The incoming value is ignored; the continuation is resumed with Unit in its own resume
        // mode, with a ResumeCallback wrapped for cancellation.
        continuationSource.resumeImpl$kotlinx_coroutines_core(Unit.INSTANCE, continuationSource.resumeMode, new DispatchFunction(0, resumeCallback));
    }

    @Override
    public final Object tryResumeWith(Object value, Function3 selectSuspendToken) {
        Unit unitValue = (Unit) value;
        DispatchFunction dispatchFunction = new DispatchFunction(this.owner, this);
        // A null token means the continuation was already resumed or cancelled. In that case the
        // owner field is left untouched and null is returned to the caller.
        Object resumeToken = this.delegate.tryResume(unitValue, null, dispatchFunction);
        if (resumeToken != null) {
            CancellableState.ownerUpdater.set(this.owner, null);
        }
        return resumeToken;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    @Override
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }

    @Override
    public final void completeWith(Object value) {
        this.delegate.completeResume(value);
    }
}
