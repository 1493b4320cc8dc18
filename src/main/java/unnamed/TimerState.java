package unnamed;

import com.onesignal.common.events.IEventNotifier;
import com.onesignal.session.internal.session.SessionModel;

/**
 * The push SDK's session service (OneSignal's SessionService): the current session, and the
 * handlers told of the session's start, activity and end.
 */
public final class TimerState implements SessionEventSource, EventSource, IEventNotifier {
    public SessionModel session;
    public final LifecycleHandlerHolder handlers = new LifecycleHandlerHolder();

    @Override
    public void subscribe(Object handler) {
        handlers.subscribe(handler);
    }

    @Override
    public void unsubscribe(Object handler) {
        handlers.unsubscribe(handler);
    }

    @Override
    public boolean getHasSubscribers() {
        return handlers.hasSubscribers();
    }
}
