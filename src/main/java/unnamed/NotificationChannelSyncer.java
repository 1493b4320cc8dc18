/*
 * Keeps notification channels and the push subscription in step with config and subscription
 * events. start registers this object as a listener on the config store, the user state and the
 * channel manager. It then resubscribes at once if the user state is ready but the current
 * subscription has no id or is not subscribed. A hydrate event tagged "HYDRATE" rebuilds the
 * channels from the config payload and prunes stale ones. Opting in while the user state is not
 * ready starts a separate suspend task. Several methods cast the injected stores to concrete
 * classes, so those casts fail unless the concrete types are passed in.
 */
package unnamed;

import com.onesignal.common.modeling.ModelChangedArgs;
import com.onesignal.core.internal.config.ConfigModel;
import com.onesignal.core.internal.config.ConfigModelStore;
import com.onesignal.debug.LogLevel;
import com.onesignal.notifications.internal.common.NotificationHelper;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationChannelSyncer implements Startable, SubscriptionObserver, HydrateListener {
    public final ConfigModelStore config;
    public final NotificationChannelStore notificationChannelStore;
    public final SubscriptionStateStore subscriptionState;
    public final ValueSource userState;
    public final PreferencesStore preferences;

    public NotificationChannelSyncer(ConfigModelStore configModel,
                                     NotificationChannelStore notificationChannelStore,
                                     SubscriptionStateStore subscriptionState,
                                     ValueSource userState,
                                     PreferencesStore preferences) {
        this.config = configModel;
        this.notificationChannelStore = notificationChannelStore;
        this.subscriptionState = subscriptionState;
        this.userState = userState;
        this.preferences = preferences;
    }

    /**
     * Refreshes the manager's current list, then launches the add-subscription continuation
     * through launchSuspend. The preferences store must be a MessageChannelManager or the cast
     * throws.
     */
    public final void resubscribe() {
        ((MessageChannelManager) this.preferences).currentList.refresh();
        FutureKt.launchSuspend(new AddSubscriptionContinuation(this), true);
    }

    @Override
    public final void onUpdate(ModelChangedArgs optChangeEvent, String str) {
    }

    @Override
    public final void onSubscriptionAdded(SubscriptionSource subscription) {
    }

    @Override
    public final void onSubscriptionRemoved(SubscriptionSource subscription) {
    }

    @Override
    public final void onChanged(SubscriptionSource subscription, ModelChangedArgs event) {
        // All three conditions must hold: the changed path is exactly "optedIn", the new value is
        // Boolean.TRUE (not just truthy), and the user state is not yet ready.
        if (event.getPath().equals("optedIn") && Intrinsics.areEqual(event.getNewValue(), Boolean.TRUE) && !this.userState.isReady()) {
            FutureKt.launchSuspend(new OptedInContinuation(this, null), true);
        }
    }

    @Override
    public final void start() {
        this.config.subscribe(this);
        this.userState.accept(this);
        MessageChannelManager messageChannelManager = (MessageChannelManager) this.preferences;
        messageChannelManager.subscribe(this);
        // Example: an id of "" triggers a resubscribe whatever the status. A non-empty id with
        // status SUBSCRIBED leaves things as they are.
        if (this.userState.isReady()) {
            OptInState subscription = (OptInState) ((OptInTracker) messageChannelManager.currentList.refresh()).source;
            if (subscription.getId().length() == 0 || subscription.getStatus() != SubscriptionStatus.SUBSCRIBED) {
                resubscribe();
            }
        }
    }

    @Override
    public final void onHydrate(ConfigModel response, String tag) {
        // Other tags are ignored entirely, including the resubscribe at the end.
        if (!tag.equals("HYDRATE")) {
            return;
        }
        JSONArray notificationChannelsJson = response.getNotificationChannels();
        NotificationChannelStoreImpl notificationChannelStoreImpl = (NotificationChannelStoreImpl) this.notificationChannelStore;
        AppState appState = notificationChannelStoreImpl.appState;
        // A null or empty channel array skips creation and pruning, but the method still falls
        // through to resubscribe.
        if (notificationChannelsJson != null && notificationChannelsJson.length() != 0) {
            Context context = ((com.onesignal.core.internal.application.impl.a) appState).o;
            NotificationManager notificationManager = NotificationHelper.INSTANCE.getNotificationManager(context);
            HashSet hashSet = new HashSet();
            int length = notificationChannelsJson.length();
            for (int i = 0; i < length; i++) {
                try {
                    Context channelContext = ((com.onesignal.core.internal.application.impl.a) appState).o;
                    JSONObject channelJson = notificationChannelsJson.getJSONObject(i);
                    // The set gathers the value createChannel returns for each entry. A malformed
                    // entry is logged and skipped, so one bad object does not stop the others.
                    hashSet.add(notificationChannelStoreImpl.createChannel(channelContext, notificationManager, channelJson));
                } catch (JSONException e) {
                    OneSignalLogger.logWithThrowable(LogLevel.ERROR, "Could not create notification channel due to JSON payload error!", e);
                }
            }
            // Pruning runs only if at least one channel was created. Otherwise an all-bad payload
            // would delete every "OS_" channel.
            if (!hashSet.isEmpty()) {
                List<NotificationChannel> notificationChannels = new ArrayList<>();
                try {
                    // If listing throws NullPointerException, the list stays empty and nothing is
                    // deleted.
                    notificationChannels = notificationManager.getNotificationChannels();
                } catch (NullPointerException e2) {
                    OneSignalLogger.warn("Error when trying to delete notification channel: " + e2.getMessage());
                }
                // Remove SDK-created channels that are no longer part of the payload
                for (NotificationChannel notificationChannel : notificationChannels) {
                    String channelId = notificationChannel.getId();
                    // The prefix match is case-sensitive, so channels without the exact "OS_"
                    // prefix are never touched.
                    if (StringsKt.startsWith(channelId, "OS_", false) && !hashSet.contains(channelId)) {
                        notificationManager.deleteNotificationChannel(channelId);
                    }
                }
            }
        }
        // Runs after every "HYDRATE" event, whether or not any channels were processed.
        resubscribe();
    }
}
