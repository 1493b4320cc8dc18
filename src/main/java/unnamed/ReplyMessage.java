package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.signin.internal.zak;

/**
 * The sign-in service's answer, run on the connection's handler: a successful sign-in lets the
 * connection go on; a failure without a resolution is passed over when the connection ignores
 * those, and fails the connection otherwise.
 */
public final class ReplyMessage implements Runnable {
    public final ParcelableStub stub;
    public final ClientConnection connection;
    public final ClientConnection owner;
    public final zak response;

    public ReplyMessage(ParcelableStub stub, ClientConnection connection, ClientConnection owner, zak response) {
        this.stub = stub;
        this.connection = connection;
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        ConnectionResult result = response.zaa();
        owner.lock.lock();
        try {
            if (result.isSuccess()) {
                owner.continueConnecting();
            } else if (owner.ignoreUnresolvedFailures && !result.hasResolution()) {
                owner.clearSignIn();
                owner.continueConnecting();
            } else {
                owner.fail(result);
            }
        } finally {
            owner.lock.unlock();
        }
    }
}
