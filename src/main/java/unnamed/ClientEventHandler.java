/*
 * Runs on a given looper and delivers a deferred onConnected call to one connection-callback
 * object. Message code 1 carries that callback in msg.obj. The call happens only if three checks
 * pass under the shared lock: the connected flag is set, the client reports a connection, and the
 * callback is still in the messages list. Any other code is logged as unexpected and reported as
 * unhandled.
 */
package unnamed;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.zaj;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ClientEventHandler implements Handler.Callback {
	public final LooperHandler handler;
	public final zaj client;
	public final ArrayList messages = new ArrayList();
	public final ArrayList listeners = new ArrayList();
	public final ArrayList connectionListeners = new ArrayList();
	public volatile boolean connected = false;
	public final AtomicInteger counter = new AtomicInteger(0);
	public boolean flushing = false;
	public final Object lock = new Object();

	public ClientEventHandler(Looper looper, zaj client) {
		this.client = client;
		// The handler takes this object as its callback, so messages posted to it reach
		// handleMessage on the looper's thread.
		this.handler = new LooperHandler(looper, this);
	}

	@Override
	public final boolean handleMessage(Message message) {
		int i = message.what;
		if (i == 1) {
			ConnectionCallbacks connectionCallbacks3 = (ConnectionCallbacks) message.obj;
			synchronized (this.lock) {
				// Because list membership is checked under the lock, a callback removed before the
				// message runs is not notified.
				if (this.connected && this.client.isConnected() && this.messages.contains(connectionCallbacks3)) {
					// Passes null as the connection-hint bundle.
					connectionCallbacks3.onConnected(null);
				}
			}
			return true;
		}
		// Sizes the builder: the digits of the code plus the 34 characters of fixed text.
		int length = String.valueOf(i).length();
		Log.wtf("GmsClientEvents", new StringBuilder(length + 34).append("Don't know how to handle message: ").append(i).toString(), new Exception());
		// False tells the Handler that the message was not consumed.
		return false;
	}
}
