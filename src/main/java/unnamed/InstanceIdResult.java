package unnamed;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Firebase Messaging's topics subscriber (TopicsSubscriber): syncs the topics store's pending
 * operations through the messaging service, on the executor.
 */
public final class InstanceIdResult {
    public final FirebaseMessaging messaging;
    public final InstanceIdStore metadata;
    public final InstanceIdCache store;
    public final InstanceIdCallbacks rpc;
    public final Context context;
    public final ScheduledThreadPoolExecutor executor;

    public InstanceIdResult(FirebaseMessaging messaging, InstanceIdStore metadata, InstanceIdCache store, InstanceIdCallbacks rpc, Context context, ScheduledThreadPoolExecutor executor) {
        this.messaging = messaging;
        this.metadata = metadata;
        this.store = store;
        this.rpc = rpc;
        this.context = context;
        this.executor = executor;
    }
}
