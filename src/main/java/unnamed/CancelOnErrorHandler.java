/*
 * Completion listener that reports it cannot handle results and, on any failure, releases the
 * callback it was given.
 */
package unnamed;

public final class CancelOnErrorHandler extends CompletionListener {
    public final Releasable callback;

    public CancelOnErrorHandler(Releasable callback) {
        this.callback = callback;
    }

    @Override // unnamed.CompletionListener
    public final boolean canHandle() {
        return false;
    }


    @Override // unnamed.CompletionListener
    public final void onFailure(Throwable th) {
        this.callback.release();
    }
}
