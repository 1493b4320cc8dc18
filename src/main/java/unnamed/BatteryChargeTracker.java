/*
 * Holds the shared WorkManager logger tag, built once when the class first loads.
 */
package unnamed;

import androidx.work.Logger;

public abstract class BatteryChargeTracker {
    public static final String TAG;

    static {
        String taggedName;

        taggedName = Logger.tagWithPrefix("BatteryChrgTracker");
        TAG = taggedName;
    }
}
