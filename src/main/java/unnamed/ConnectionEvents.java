package unnamed;

import com.google.android.gms.common.ConnectionResult;

/**
 * Told of a Google API client's connection as a whole: suspended (with the cause), or failed.
 */
public interface ConnectionEvents {
    void notifySuspended(int cause);

    void notifyFailed(ConnectionResult result);
}
