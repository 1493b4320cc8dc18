package unnamed;

import android.os.Handler;

/** Host of a client, with the handler that takes its messages ({@link MessageValueListener}). */
public final class ClientHost {
    public final Handler handler;

    public ClientHost(Handler handler) {
        this.handler = handler;
    }
}
