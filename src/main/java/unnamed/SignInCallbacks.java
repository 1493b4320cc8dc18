package unnamed;

import com.google.android.gms.common.ConnectionResult;

/**
 * Told how signing in went while a Google API client connects (the sign-in coordinator's
 * callbacks): a failed sign-in is delivered with its connection result.
 */
public interface SignInCallbacks {
    void deliver(ConnectionResult result);
}
