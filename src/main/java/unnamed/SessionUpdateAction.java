/*
 * Deferred action that writes a finished range into the session's state. It clears the pending
 * flag, stores from and to, and then passes that state to the callback held in the provider's
 * callbackState, if one is set. It returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SessionUpdateAction extends Lambda implements Function0 {
    public final MeasureScope session;
    public final long fromValue;
    public final long toValue;
    public final CallbackProvider provider;

    public SessionUpdateAction(MeasureScope session, long fromValue, long toValue, CallbackProvider provider) {
        super(0);
        this.session = session;
        this.fromValue = fromValue;
        this.toValue = toValue;
        this.provider = provider;
    }

    public final Object invoke() {
        // The state is updated before the callback runs, so the callback sees the new range and
        // pending set to false.
        session.getState().pending = false;
        session.getState().from = fromValue;
        session.getState().to = toValue;

        // A null callback skips the notification, but the state change still stands.
        Function1 onDismiss = provider.callbackState.getValue();
        if (onDismiss != null) {
            onDismiss.invoke(session.getState());
        }

        return Unit.INSTANCE;
    }
}
