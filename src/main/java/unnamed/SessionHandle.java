package unnamed;

/**
 * An API call queued on a Google API client (Play services' BaseImplementation.ApiMethodImpl):
 * ComponentHost.attachSession takes one and hands it back once the client has taken it.
 */
public abstract class SessionHandle {

    /** Told when the call's result is released, so the client stops tracking it. */
    public final java.util.concurrent.atomic.AtomicReference releaseRef = new java.util.concurrent.atomic.AtomicReference();
    /** The key of the API whose client runs the call. */
    public com.google.android.gms.common.api.Api.AnyClientKey clientKey;

    /** Runs the call on the API's client. */
    public abstract void run(Object client) throws android.os.RemoteException;

    /** Ends the call with the failure status. */
    public abstract void setFailedResult(com.google.android.gms.common.api.Status status);
}
