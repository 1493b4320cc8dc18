package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Told how a Google API client's connection went (Play services' internal client callbacks):
 * setStatus when it failed with a result, setExtras when it connected (with the connection hints,
 * possibly null), cancel when it was suspended, with the cause.
 */
public interface ConnectionOutcomeListener {
    void setStatus(ConnectionResult status);

    void setExtras(Bundle extras);

    void cancel(int cause);
}
