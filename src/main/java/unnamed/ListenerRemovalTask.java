/*
 * A client call that removes the registration stored under listenerKey from a ClientCallbacks
 * listener map and completes completionSource with the outcome. execute runs the removal; when the
 * key is absent, the source is given Boolean.FALSE. Failures also go to completionSource. A remote
 * error is wrapped as a StatusException, a runtime exception is passed as is, and a
 * DeadObjectException is both reported and rethrown. The three getters look the key up without
 * removing it and return null, false or -1 when nothing is registered.
 */
package unnamed;

import com.google.android.gms.common.Feature;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class ListenerRemovalTask extends ClientCall {
    public final Sender completionSource;
    public final ListenerKey listenerKey;

    public ListenerRemovalTask(ListenerKey listenerKey, Sender completionSource) {
        super(4);
        this.completionSource = completionSource;
        this.listenerKey = listenerKey;
    }

    @Override
    public final Feature[] getRequiredFeatures(ClientCallbacks callbacks) {
		Object registration;
        registration = callbacks.listeners.get(listenerKey);
        if (registration == null) {
            return null;
        }

        ThrowingHelpers.throwClassCast();
		return null;
    }

    @Override
    public final boolean isAutoResolvable(ClientCallbacks callbacks) {
		Object registration;
        registration = callbacks.listeners.get(listenerKey);
        if (registration == null) {
            return false;
        }

        ThrowingHelpers.throwClassCast();
		return false;
    }

    @Override
    public final int getListenerStatus(ClientCallbacks callbacks) {
		Object registration;
        registration = callbacks.listeners.get(listenerKey);
        if (registration == null) {
            return -1;
        }

        ThrowingHelpers.throwClassCast();
		return 0;
    }

	@Override
    public final void reportFailure(Status status) {
        // StatusException wraps the Status, so code waiting on completionSource receives an
        // exception rather than a bare status.
        completionSource.setException(new StatusException(status));
    }

    @Override
    public final void reportException(Exception exc) {
        completionSource.setException(exc);
    }

    @Override
    public final void track(InAppMessage tracker, boolean z) {}

    @Override
    public final void execute(ClientCallbacks callbacks) throws DeadObjectException {
		try {
			removeListenerRegistration(callbacks);
			return;
		} catch (DeadObjectException deadObjectException) {
			reportFailure(ClientCall.toStatus(deadObjectException));
			// Rethrown after reporting, so the caller also learns that the connection is dead.
			throw deadObjectException;
		} catch (RemoteException remoteException) {
			reportFailure(ClientCall.toStatus(remoteException));
			return;
		} catch (RuntimeException runtimeException) {
			// Runtime failures skip the Status conversion and reach completionSource unchanged.
			completionSource.setException(runtimeException);
			return;
		}
	}

    public final void removeListenerRegistration(ClientCallbacks callbacks) throws RemoteException {

        // remove both tests for the key and deletes it in one step, so a second removal of the
        // same key finds nothing and yields FALSE.
        Object removed = callbacks.listeners.remove(listenerKey);
        if (removed == null) {
            completionSource.setResult(Boolean.FALSE);
            return;
        }

        ThrowingHelpers.throwClassCast();
    }
}
