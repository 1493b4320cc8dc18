package unnamed;

public abstract class StringListenerRequest extends BaseRequest {
    /**
     * mLock guards mListener. cancel clears it under the lock.
     */
    private final Object mLock;
    private c64 mListener;

    public StringListenerRequest(int i, String str, c64 listener, ResponseListener responseListener) {
        super(i, str, responseListener);
        this.mLock = new Object();
        this.mListener = listener;
    }

    @Override // unnamed.BaseRequest
    public void cancel() {
        super.cancel();
        synchronized (this.mLock) {
            this.mListener = null;
        }
    }

    @Override // unnamed.BaseRequest
    public void deliverResponse(Object obj) {
        deliverResponse((String) obj);
    }

    public void deliverResponse(String str) {
        c64 listener;
        // The listener is copied under the lock and invoked outside it, so a delivery that copied
        // it before cancel may still call it.
        synchronized (this.mLock) {
            listener = this.mListener;
        }
        if (listener != null) {
            listener.b(str);
        }
    }
}
