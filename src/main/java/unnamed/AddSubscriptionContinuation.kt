/*
 * Makes sure the owner's channel list holds a push subscription that matches the latest fetched
 * token and permission status. It reads the token result and whether the user state is ready. It
 * then either adds a new immutable push SubscriptionModel, with a fresh local id and the token as
 * its address, or updates the address and permission of the existing model in place.
 */
package unnamed

import com.onesignal.common.IDManager
import com.onesignal.debug.LogLevel
import com.onesignal.user.internal.subscriptions.SubscriptionType

class AddSubscriptionContinuation(private val owner: NotificationChannelSyncer) {
    suspend fun run() {
        val subscriptionState: String?
        val permissionResult: SubscriptionStatus
        val isPermissionGranted: Boolean
        val pushSubscription: SubscriptionModel

        val l = owner
        val ww = (l.subscriptionState as PushTokenProvider).fetchToken()
        val b = l.userState.isReady()
        val o1 = l.preferences
        subscriptionState = ww.token
        // Example: if isReady() returns false, a fetched SUBSCRIBED status becomes NO_PERMISSION,
        // but the token is still used as the address.
        permissionResult =
            if (b) ww.status
            else SubscriptionStatus.NO_PERMISSION
        val vr = o1 as MessageChannelManager
        val yv = vr.currentList.getPush()
        if (yv is EmptyPushSubscription) {
            OneSignalLogger.log(
                LogLevel.DEBUG, "SubscriptionManager.addSubscription(type: " + SubscriptionType.PUSH + ", address: " + (subscriptionState?:"") + ")"
            )
            val pushSub = SubscriptionModel().apply {
                ModelProperties.setString(this, "id", IDManager.createLocalId(), 12)
                isImmutable = true
                setSubscriptionType(SubscriptionType.PUSH)
                ModelProperties.setString(this, "address", subscriptionState?:"", 12)
                setPermission(permissionResult)
            }
            vr.subscriptionModel.add(pushSub, "NORMAL")
        } else {
            pushSubscription = (yv as OptInTracker).source as SubscriptionModel
            pushSubscription.apply {
                // A null token leaves the stored address as it was.
                if (subscriptionState != null) {
                    ModelProperties.setString(this, "address", subscriptionState, 12)
                }
                isPermissionGranted = subscriptionState == null && permissionResult.isTransient()

                val pushSubscriptionExists =
                    pushSubscription.getStatus() == SubscriptionStatus.SUBSCRIBED && pushSubscription.getAddress().isNotEmpty()

                // A transient status that arrives without a token is ignored when the subscription
                // is already SUBSCRIBED with a non-empty address, so the stored permission is
                // kept.
                if (isPermissionGranted && pushSubscriptionExists) {
                    OneSignalLogger.warn("SubscriptionManager: ignoring transient push token status $permissionResult (${permissionResult.value()}).")
                } else {
                    setPermission(permissionResult)
                }
            }
        }
    }
}
