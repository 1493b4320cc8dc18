/*
 * A Callable that builds an InstanceIdResult from its constructor arguments and a process-wide
 * InstanceIdCache. The cache is held through a static weak reference and looked up under a lock on
 * InstanceIdCache.class, so calls made at the same time share one live instance. Once the garbage
 * collector clears it, the next call creates a new one backed by the app's private shared
 * preferences file and the given executor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class InstanceIdTask implements Callable {
    public final Context context;
    public final ScheduledThreadPoolExecutor executor;
    public final FirebaseMessaging messaging;
    public final InstanceIdStore store;
    public final InstanceIdCallbacks callbacks;

    public InstanceIdTask(Context context, ScheduledThreadPoolExecutor executor, FirebaseMessaging firebaseMessaging, InstanceIdStore instanceIdStore, InstanceIdCallbacks instanceIdCallbacks) {
        this.context = context;
        this.executor = executor;
        this.messaging = firebaseMessaging;
        this.store = instanceIdStore;
        this.callbacks = instanceIdCallbacks;
    }

    public final Object call() {
        InstanceIdCache instanceIdCache;
        Context context = this.context;
        ScheduledThreadPoolExecutor executor = this.executor;
        FirebaseMessaging firebaseMessaging = this.messaging;
        InstanceIdStore instanceIdStore = this.store;
        InstanceIdCallbacks instanceIdCallbacks = this.callbacks;
        // The class-level lock makes the check and the creation one atomic step, so two calls at
        // the same time cannot each build a cache.
        synchronized (InstanceIdCache.class) {
            Reference reference = InstanceIdCache.cachedRef;
            // The reference is null before first use and returns null after the cache was
            // collected; both cases fall through to creating a new cache.
            InstanceIdCache cached = reference != null ? (InstanceIdCache) reference.get() : null;
            if (cached == null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
                InstanceIdCache created = new InstanceIdCache();
                // Assigning the store under the new object's monitor makes it visible to any
                // thread that later synchronizes on the same cache.
                synchronized (created) {
                    created.store = StoreFactory.createStore(sharedPreferences, executor);
                    cached = created;
                }
                // Only a weak reference is kept here, so the cache stays alive only while some
                // other object holds a strong reference to it.
                InstanceIdCache.cachedRef = new WeakReference(cached);
            }
            instanceIdCache = cached;
        }
        return new InstanceIdResult(firebaseMessaging, instanceIdStore, instanceIdCache, instanceIdCallbacks, context, executor);
    }
}
