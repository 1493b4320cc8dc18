package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Connection to the Play Store's install service, with the thread its calls run on.
 */
public final class UpdateServiceClient {
    private final HandlerThread thread;
    private Handler handler;

    public UpdateServiceClient(String name) {
        this.thread = new HandlerThread(name);
    }

    public synchronized Handler getHandler() {
        if (handler == null) {
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
