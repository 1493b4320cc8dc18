package unnamed;

import android.content.SharedPreferences;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * A queue of strings kept in shared preferences (Firebase Messaging's SharedPreferencesQueue):
 * stored under key as the entries joined by separator, each followed by it; the store is written
 * on executor (DispatchRunnable3 kind 17 writes it).
 */
public final class PrefsFlushTask {
    public final Object pending = new ArrayDeque();
    public final Object prefs;
    public final Object key;
    public final Object separator;
    public final Executor executor;

    public PrefsFlushTask(SharedPreferences prefs, String key, String separator, Executor executor) {
        this.prefs = prefs;
        this.key = key;
        this.separator = separator;
        this.executor = executor;
    }
}
