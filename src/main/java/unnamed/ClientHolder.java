package unnamed;

import android.os.Looper;

public final class ClientHolder {
    public volatile pi2 client;
    public final DispatchingExecutor handler;

    public ClientHolder(Looper looper, fl1.d callback, String str) {
        this.handler = new DispatchingExecutor(looper);
        // str is checked before the client is built, so a rejected value throws from the
        // constructor and no client is created.
        ResultUtils.checkNotEmpty(str);
        this.client = new pi2(callback, str);
    }
}
