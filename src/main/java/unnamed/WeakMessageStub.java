/*
 * Receives a sign-in result and, if the ClientConnection it refers to still exists, wraps the
 * result in a ReplyMessage and sends it as message 1 to the handler of that connection's manager.
 */
package unnamed;

import com.google.android.gms.signin.internal.zak;

import android.os.Handler;

import java.lang.ref.WeakReference;

public final class WeakMessageStub extends ParcelableStub {
    /**
     * Held weakly, so this stub does not keep the connection from being collected; a collected
     * connection drops the result.
     */
    public final WeakReference ownerRef;


    public WeakMessageStub(ClientConnection service) {
        super();
        ownerRef = new WeakReference<>(service);
    }

    @Override
    public final void onResult(zak callback) {
        var service = (ClientConnection) ownerRef.get();
        if (service == null) {
            return;
        }

        var receivedMessage = new ReplyMessage(this, service, service, callback);
        Handler timeoutHandler = service.manager.handler;
        var timeoutMessage = timeoutHandler.obtainMessage(1, receivedMessage);
        timeoutHandler.sendMessage(timeoutMessage);
    }
}
