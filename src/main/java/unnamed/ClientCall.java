package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

/**
 * A call that Play services' GoogleApiManager runs on an API's client (its zai): of a kind, with
 * the features the client needs for it, and reporting a failure or exception to whoever waits.
 */
public abstract class ClientCall {
    public final int kind;

    public ClientCall(int kind) {
        this.kind = kind;
    }

    public abstract Feature[] getRequiredFeatures(ClientCallbacks callbacks);

    public abstract boolean isAutoResolvable(ClientCallbacks callbacks);

    public abstract int getListenerStatus(ClientCallbacks callbacks);

    public abstract void reportFailure(Status status);

    public abstract void reportException(Exception exception);

    public abstract void track(InAppMessage tracker, boolean flag);

    public abstract void execute(ClientCallbacks callbacks) throws DeadObjectException;

    /** The status of a remote failure: 19 (remote exception) with its message. */
    public static Status toStatus(RemoteException exception) {
        return new Status(19, exception.getClass().getSimpleName() + ": " + exception.getLocalizedMessage());
    }
}
