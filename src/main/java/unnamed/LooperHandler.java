/*
 * Handler subclass whose constructors bind it to the given Looper, so its messages run on that
 * looper's thread; two overloads also pass a Callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {
    public LooperHandler(Looper looper, int i) {
        super(looper);
        Looper.getMainLooper();
    }

    public LooperHandler(Looper looper, Callback callback) {
        super(looper, callback);
        Looper.getMainLooper();
    }

    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, Callback callback, int i) {
        super(looper, callback);
    }
}
