package unnamed;

import android.os.IBinder;

/**
 * Proxy to the remote callback that Health Connect's SDK service answers getIsInForeground
 * through ("androidx.health.platform.client.impl.sdkservice.IGetIsInForegroundCallback"): the
 * answer is transacted on the remote binder.
 */
public final class ForegroundCallbackProxy {
    public IBinder remote;
}
