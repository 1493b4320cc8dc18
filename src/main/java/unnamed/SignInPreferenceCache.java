/*
 * Reads string entries from the sign-in SharedPreferences file while holding a per-instance lock;
 * a missing key returns null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

public final class SignInPreferenceCache {
    public static SignInPreferenceCache instance;

    /**
     * This static lock is separate from the per-instance one, and readPref never takes it.
     */
    public static final ReentrantLock LOCK = new ReentrantLock();

    public final ReentrantLock lock;
    public final SharedPreferences prefs;

    public SignInPreferenceCache(Context context) {
        this.lock = new ReentrantLock();
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public final String readPref(String key) {
        this.lock.lock();
        try {
            return this.prefs.getString(key, (String) null);
        } finally {
            this.lock.unlock();
        }
    }
}
