package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * The install-state listeners of the in-app update manager. While there is at least one, a
 * receiver for the Play Store's install-status broadcast is registered; it dispatches to them.
 */
public final class ListenerHub {
    public static final String ACTION_INSTALL_STATUS = "com.google.android.play.core.install.ACTION_INSTALL_STATUS";

    public final PlayCoreLogger logger = new PlayCoreLogger("AppUpdateListenerRegistry");
    public final Set<UpdateListener> listeners = new HashSet<>();
    public final Context context;
    private MultiplexReceiver receiver;

    public ListenerHub(Context context) {
        this.context = context;
    }

    /** Callers hold this hub's lock, as they do while changing the listeners. */
    public void updateRegistration() {
        if (!listeners.isEmpty() && receiver == null) {
            receiver = new MultiplexReceiver(10, this);
            IntentFilter filter = new IntentFilter(ACTION_INSTALL_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        } else if (listeners.isEmpty() && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
