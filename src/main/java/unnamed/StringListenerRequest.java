/*
 * Wraps a Volley request whose success listener is dropped on cancel. cancel nulls the listener
 * under mLock, and deliverResponse reads it under the same lock, so a response arriving after
 * cancel is discarded.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class StringListenerRequest extends Request {
    private final Object mLock;
    private Response.Listener mListener;

    public StringListenerRequest(int i, String str, Response.Listener listener, Response.ErrorListener errorListener) {
        super(i, str, errorListener);
        this.mLock = new Object();
        this.mListener = listener;
    }

    @Override // com.android.volley.Request
    public void cancel() {
        super.cancel();
        synchronized (this.mLock) {
            this.mListener = null;
        }
    }

    @Override // com.android.volley.Request
    public void deliverResponse(Object response) {
        deliverResponse((String) response);
    }

    public void deliverResponse(String response) {
        Response.Listener listener;
        synchronized (this.mLock) {
            listener = this.mListener;
        }
        // The listener is called outside the lock, so a slow callback never blocks cancel. A null
        // listener means the request was cancelled or was built without one.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
