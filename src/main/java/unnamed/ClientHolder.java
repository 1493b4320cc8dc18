/*
 * Pairs a DispatchingExecutor on the given Looper with a ListenerKey for callback and str,
 * checking str is non-empty before the key is built.
 */
package unnamed;

import android.os.Looper;

public final class ClientHolder {
    public volatile ListenerKey client;
    public final DispatchingExecutor handler;

    public ClientHolder(Looper looper, Object callback, String str) {
        this.handler = new DispatchingExecutor(looper);
        ResultUtils.checkNotEmpty(str);
        this.client = new ListenerKey(callback, str);
    }
}
