package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.stats.ConnectionTracker;

import java.util.HashMap;

/**
 * The supervisor of Play services bindings (GmsClientSupervisor): one shared binding per service
 * config, bound through the connection tracker; a binding that has not connected within
 * bindTimeout (5 s) times out through the handler's message 1.
 */
public final class ServiceSupervisor {
    public final Context context;
    public final ConnectionTracker tracker = ConnectionTracker.getInstance();
    public final Handler handler;
    public final long bindTimeout = 5000L;
    public final HashMap lock = new HashMap();

    public ServiceSupervisor(Context context, Looper looper) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(looper, message -> {
            if (message.what != 1) {
                return false;
            }
            synchronized (this.lock) {
                BoundServiceConnection connection = (BoundServiceConnection) this.lock.get(message.obj);
                if (connection != null && connection.state == 3) {
                    connection.onServiceDisconnected(connection.componentName);
                }
            }
            return true;
        });
    }
}
