package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The state of a Google API client made of two (Play services' CompositeGoogleApiClient), which
 * the callbacks of its client without sign-in update under lock: status is that client's result
 * and result the signed-in client's (each null until it reports), extras the connection hints
 * gathered so far. cancelled marks a suspension passed on to the signed-in client (dispatcher)
 * while the whole stayed connected. delegate is told how the whole went.
 */
public final class ConnectionState {
    public final Lock lock = new ReentrantLock();
    public ConnectionOutcomeListener delegate;
    public ConnectionEvents dispatcher;
    public ConnectionResult status;
    public ConnectionResult result;
    public Bundle extras;
    public boolean cancelled;

    /**
     * Combines the two results once they allow it (the caller holds the lock): this client
     * connected and the signed-in one too, or only lacking sign-in, tells delegate connected with
     * the extras; this client connected and the other failed tells delegate the other's failure;
     * this client failed tells delegate its failure once the other has reported as well.
     */
    public void updateState() {
        if (isSuccess(status)) {
            if (isSuccess(result) || (result != null && result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED)) {
                delegate.setExtras(extras);
            } else if (result != null) {
                delegate.setStatus(result);
            }
        } else if (status != null && result != null) {
            delegate.setStatus(status);
        }
    }

    private static boolean isSuccess(ConnectionResult connectionResult) {
        return connectionResult != null && connectionResult.isSuccess();
    }
}
