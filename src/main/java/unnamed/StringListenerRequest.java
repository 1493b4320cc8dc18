package unnamed;

public abstract class StringListenerRequest extends Request {
    /**
     * mLock guards mListener. cancel clears it under the lock.
     */
    private final Object mLock;
    private ResponseListener mListener;

    public StringListenerRequest(int i, String str, ResponseListener listener, ErrorListener errorListener) {
        super(i, str, errorListener);
        this.mLock = new Object();
        this.mListener = listener;
    }

    @Override // unnamed.Request
    public void cancel() {
        super.cancel();
        synchronized (this.mLock) {
            this.mListener = null;
        }
    }

    @Override // unnamed.Request
    public void deliverResponse(Object obj) {
        deliverResponse((String) obj);
    }

    public void deliverResponse(String str) {
        ResponseListener listener;
        // The listener is copied under the lock and invoked outside it, so a delivery that copied
        // it before cancel may still call it.
        synchronized (this.mLock) {
            listener = this.mListener;
        }
        if (listener != null) {
            listener.onResponse(str);
        }
    }
}
