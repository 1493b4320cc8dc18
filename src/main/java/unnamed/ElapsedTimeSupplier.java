/*
 * Reports, on each invoke, how long the in-app message's current session has run, taking the
 * session from the message's timer state.
 */
package unnamed;

import com.onesignal.core.internal.time.ITime;
import com.onesignal.session.internal.session.SessionModel;

public final class ElapsedTimeSupplier extends LambdaBase implements ValueSupplier2 {

    public final InAppMessage inAppMessage;

    public ElapsedTimeSupplier(InAppMessage inAppMessage) {
        super(0);
        this.inAppMessage = inAppMessage;
    }

    // Milliseconds since the current session started; about zero when there is no session.
    @Override
    public final Object invoke() {
        InAppMessage inAppMessage = this.inAppMessage;
        ITime timeSource = inAppMessage.timeSource;
        long currentTimeMillis = System.currentTimeMillis();
        SessionModel session = ((TimerState) inAppMessage.timer).session;
        // The fallback reads the clock a second time, after the first read, so the result is the
        // small gap between the two reads rather than the full epoch value.
        return Long.valueOf(currentTimeMillis - (session != null ? session.getStartTime() : System.currentTimeMillis()));
    }
}
