/*
 * Holds a WorkManager-prefixed log tag and an interval of one hour, written as 3,600,000
 * milliseconds.
 */
package unnamed;

import androidx.work.Logger;

public abstract class UnfinishedWorkConstants {
    public static final String TAG = Logger.tagWithPrefix("UnfinishedWorkListener");
    public static final long INTERVAL_MILLIS = 3600000;
}
