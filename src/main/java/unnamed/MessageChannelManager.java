/*
 * Mirrors a store of subscription models as a list of typed subscription objects and notifies
 * observers of adds, removals and changes. The constructor wraps each model already in the store,
 * then registers for store changes and for events from eventSource. currentList is only ever
 * replaced in this class: each change copies its collection, edits the copy and installs a new
 * SubscriptionList, then fires an event on notificationQueue. Adding a push model replaces the
 * current push entry, and removals of push models are ignored. onFocus stamps the push model with
 * SDK, OS, carrier and app version data.
 */
package unnamed;

import com.onesignal.common.events.IEventNotifier;
import com.onesignal.common.modeling.IModelStoreChangeHandler;
import com.onesignal.common.modeling.Model;
import com.onesignal.common.modeling.ModelChangedArgs;
import com.onesignal.user.internal.subscriptions.SubscriptionType;
import kotlin.collections.EmptyList;

import android.content.Context;
import android.os.Build;

import com.onesignal.common.AndroidUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class MessageChannelManager implements SubscriptionManager, IModelStoreChangeHandler, SessionLifecycleHandler {

    public final AppState appContext;
    public SubscriptionList currentList;
    public final EventSource eventSource;
    /**
     * Observers registered through subscribe; it receives added, removed and changed events for
     * the subscriptions.
     */
    public final LifecycleHandlerHolder notificationQueue;
    public final SubscriptionModelStore subscriptionModel;


    public MessageChannelManager(AppState appContext,
                                 EventSource config,
                                 SubscriptionModelStore subscriptionModel
    ) {
        this.notificationQueue = new LifecycleHandlerHolder();
        this.appContext = appContext;
        this.eventSource = config;
        this.subscriptionModel = subscriptionModel;
        this.currentList = new SubscriptionList(EmptyList.INSTANCE, new EmptyPushSubscription());
        // Existing models are wrapped before this object registers with the store; the added
        // events fired here reach no one, as notificationQueue has no observers yet.
        Iterator iterator = subscriptionModel.list().iterator();
        while (iterator.hasNext()) {
            addSubscription((SubscriptionModel) iterator.next());
        }
        this.subscriptionModel.subscribe(this);
        ((IEventNotifier) this.eventSource).subscribe(this);
    }

    @Override
    public void onSessionEnded(long j) {
    }

    @Override
    public void onModelAdded(Model model, String tag) {
        SubscriptionModel sub = (SubscriptionModel) model;
        addSubscription(sub);
    }

    public void addSubscription(SubscriptionModel sub) {
        SafeIdProvider subHolder;
        // SMS and email models get a NonNullWrapper, push models a PushSubscriptionImpl; any other
        // type goes to ThrowingHelpers.noMatchingBranch and nothing is added.
        switch (sub.getType()) {
            case SMS:
                subHolder = new NonNullWrapper(sub);
                break;
            case EMAIL:
                subHolder = new NonNullWrapper(sub);
                break;
            case PUSH:
                subHolder = new PushSubscriptionImpl(sub);
                break;
            default:
                ThrowingHelpers.noMatchingBranch();
                return;
        }
        ArrayList arrayList = new ArrayList(this.currentList.collection);
        // The entry returned by getPush is removed from the copy by equality, and its handlers are
        // copied while holding the new tracker's subscriber lock.
        if (sub.getType() == SubscriptionType.PUSH) {
            PushSubscriptionImpl previousPush = (PushSubscriptionImpl) this.currentList.getPush();
            LifecycleHandlerHolder lifecycleHandlerHolder = ((PushSubscriptionImpl) subHolder).tracker;
            LifecycleHandlerHolder previousHandlers = previousPush.tracker;
            // carry the listeners of the replaced push subscription over to the new one
            synchronized (lifecycleHandlerHolder.subscribers) {
                for (Object next : previousHandlers.subscribers) {
                    lifecycleHandlerHolder.subscribe(next);
                }
            }
            arrayList.remove(previousPush);
        }
        arrayList.add(subHolder);
        // Installing a fresh SubscriptionList instead of editing the old collection leaves code
        // still iterating the previous list unaffected.
        this.currentList = new SubscriptionList(arrayList, new EmptyPushSubscription());
        this.notificationQueue.fire(new SubscriptionAddedEvent(subHolder));
    }

    @Override
    public void onModelRemoved(Model model, String tag) {
        // Only non-push models are removed; the match is by id, the first match wins, and if
        // nothing matches no event fires.
        SubscriptionModel sub = (SubscriptionModel) model;
        if (sub.getType() != SubscriptionType.PUSH) {
            Iterator it = this.currentList.collection.iterator();
            Subscription match = null;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                Subscription candidate = (Subscription) next;
                if (ObjectUtils.areEqual(((SafeIdProvider) candidate).source.getId(), sub.getId())) {
                    match = (Subscription) next;
                    break;
                }
            }
            Subscription removed = match;
            if (removed != null) {
                ArrayList arrayList = new ArrayList(this.currentList.collection);
                arrayList.remove(removed);
                this.currentList = new SubscriptionList(arrayList, new EmptyPushSubscription());
                this.notificationQueue.fire(new SubscriptionRemovedEvent(removed));
            }
        }
    }

    /**
     * The handler must be a SubscriptionObserver; any other object fails the cast with
     * ClassCastException.
     */
    @Override
    public void subscribe(Object handler) {
        this.notificationQueue.subscribe((SubscriptionObserver) handler);
    }

    /**
     * Finds the wrapper whose source equals the changed model; a model not yet tracked is added
     * instead, firing an added rather than a changed event. For a push entry, its own tracker gets
     * a PushChangedEvent before the general observers get SubscriptionChangedEvent.
     */
    @Override
    public void onModelUpdated(ModelChangedArgs args, String tag) {
        Model changedModel = args.getModel();
        Iterator it = this.currentList.collection.iterator();
        Object match = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            Subscription candidate = (Subscription) next;
            if (changedModel.equals(((SafeIdProvider) candidate).source)) {
                match = next;
                break;
            }
        }
        Subscription subscription = (Subscription) match;
        if (subscription == null) {
            addSubscription((SubscriptionModel) changedModel);
            return;
        }
        if (subscription instanceof PushSubscriptionImpl) {
            LifecycleHandlerHolder sourceValueQueue = ((PushSubscriptionImpl) subscription).tracker;
            sourceValueQueue.dispatch(new PushChangedEvent(subscription));
        }
        SubscriptionChangedEvent updateSubscriptionQueueEntry = new SubscriptionChangedEvent(subscription, args);
        this.notificationQueue.fire(updateSubscriptionQueueEntry);
    }

    @Override
    public void onUnfocused() {
    }

    @Override
    public void onFocus() {
        // Nothing is written when the push entry is an EmptyPushSubscription; carrier and
        // appVersion are set only when known, so a null lookup leaves their previous values.
        PushSubscriptionView pushSubscription = this.currentList.getPush();
        if (!(pushSubscription instanceof EmptyPushSubscription)) {
            SubscriptionModel pushModel = (SubscriptionModel) ((SafeIdProvider) pushSubscription).source;
            pushModel.setSdk(SdkInfo.version());
            String osRelease = Build.VERSION.RELEASE;
            ModelProperties.putString(pushModel, "deviceOS", osRelease, 12);
            Context context = ((com.onesignal.core.internal.application.impl.a) this.appContext).o;
            String carrier = DeviceInfo.carrierName(context);
            if (carrier != null) {
                ModelProperties.putString(pushModel, "carrier", carrier, 12);
            }
            Context context2 = ((com.onesignal.core.internal.application.impl.a) this.appContext).o;
            String appVersion = AndroidUtils.INSTANCE.getAppVersion(context2);
            if (appVersion != null) {
                ModelProperties.putString(pushModel, "appVersion", appVersion, 12);
            }
        }
    }
}
