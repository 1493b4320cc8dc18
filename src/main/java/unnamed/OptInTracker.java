/*
 * On construction, builds a PushSubscriptionState from the source's id, address and opt-in status.
 * It also starts the tracker field as a new LifecycleHandlerHolder.
 */
package unnamed;

import com.onesignal.user.subscriptions.PushSubscriptionState;

import androidx.annotation.NonNull;

public class OptInTracker extends SafeIdProvider implements OptInCallback {
    public final LifecycleHandlerHolder tracker = new LifecycleHandlerHolder();

    public OptInTracker(@NonNull OptInState source) {
        super(source);

        // The recorder is created here and not kept
        OptInState state = (OptInState) this.source;
        // The state counts as opted in only when the source is opted in and its status is not
        // NO_PERMISSION.
        new PushSubscriptionState(
                getValidId(),
                state.getAddress(),
                state.getOptedIn() && state.getStatus() != SubscriptionStatus.NO_PERMISSION
        );
    }
}
