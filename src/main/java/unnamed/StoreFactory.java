package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Makes the queue of topic operations that Firebase Messaging keeps in shared preferences
 * ("topic_operation_queue", entries separated by commas), filled with what the store holds.
 */
public final class StoreFactory {
    private StoreFactory() {
    }

    public static PrefsFlushTask createStore(SharedPreferences prefs, Executor executor) {
        PrefsFlushTask queue = new PrefsFlushTask(prefs, "topic_operation_queue", ",", executor);
        ArrayDeque pending = (ArrayDeque) queue.pending;
        synchronized (pending) {
            pending.clear();
            String stored = prefs.getString("topic_operation_queue", "");
            if (!TextUtils.isEmpty(stored) && stored.contains(",")) {
                for (String entry : stored.split(",", -1)) {
                    if (!TextUtils.isEmpty(entry)) {
                        pending.add(entry);
                    }
                }
            }
        }
        return queue;
    }
}
