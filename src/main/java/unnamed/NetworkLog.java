package unnamed;

import androidx.work.Logger;

/** The log tag of WorkManager's network constraint controller. */
public final class NetworkLog {
    public static final String TAG = Logger.tagWithPrefix("NetworkRequestConstraintController");

    private NetworkLog() {
    }
}
