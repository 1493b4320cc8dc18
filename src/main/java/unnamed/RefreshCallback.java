/*
 * Bridges a location-settings callback to a task: onComplete notifies the completion source, while
 * onResult passes the result's status, a null value and the listener to
 * ArrayUtils.setResultOrException.
 */
package unnamed;

public final class RefreshCallback extends FusedLocationProviderCallbackStub {
    public final Sender listener;
    public final CompletionNotifier completionSource;

    public RefreshCallback(Sender onTokenCanceledListener, CompletionNotifier taskCompletionSource) {
        super();
        this.listener = onTokenCanceledListener;
        this.completionSource = taskCompletionSource;
    }

    @Override
    public final void onComplete() {
        this.completionSource.notifyComplete();
    }

    @Override
    public final void onResult(StatusResult locationSettingsResult) {
        ArrayUtils.setResultOrException(locationSettingsResult.status, null, this.listener);
    }
}
