package unnamed;

import androidx.work.Logger;

/** The log tag of WorkManager's broadcast constraint trackers. */
public final class BroadcastLog {
    public static final String TAG = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr");

    private BroadcastLog() {
    }
}
