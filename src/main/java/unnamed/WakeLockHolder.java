package unnamed;

import android.os.PowerManager;

/**
 * Play services' counted wake lock (com.google.android.gms.stats.WakeLock): the system wake lock,
 * its tag, and how many acquisitions are not yet released, counted under monitor.
 */
public final class WakeLockHolder {
    public final Object monitor = new Object();
    public final PowerManager.WakeLock wakeLock;
    public final String tag;
    public int referenceCount;

    public WakeLockHolder(PowerManager.WakeLock wakeLock, String tag) {
        this.wakeLock = wakeLock;
        this.tag = tag;
    }

    public boolean isHeld() {
        synchronized (monitor) {
            return referenceCount > 0;
        }
    }

    /** Lets go of the system wake lock however often it was acquired; the count is left. */
    public void forceRelease() {
        synchronized (monitor) {
            while (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /** Releases one acquisition; the last one lets go of the system wake lock. */
    public void scheduleRelease() {
        synchronized (monitor) {
            if (referenceCount > 0) {
                referenceCount--;
                if (referenceCount == 0 && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }
}
