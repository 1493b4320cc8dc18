package unnamed;

import java.util.ArrayDeque;

/**
 * A buffer of events: send queues an event, in order, for whoever reads the buffer. EmptyWidgetHost
 * extends it without adding anything.
 */
public class LifecycleHandlerHolder {
    public final ArrayDeque events = new ArrayDeque();

    public void send(Object event) {
        events.add(event);
    }

    // The role of OneSignal's EventProducer: handlers subscribe to it, and fire hands each of them
    // to an event (a function of the handler), in the order they subscribed.
    public final java.util.List subscribers = java.util.Collections.synchronizedList(new java.util.ArrayList());

    public void subscribe(Object handler) {
        subscribers.add(handler);
    }

    public void unsubscribe(Object handler) {
        subscribers.remove(handler);
    }

    public boolean hasSubscribers() {
        return !subscribers.isEmpty();
    }

    /** Calls event with each subscribed handler, on this thread. */
    public void fire(kotlin.jvm.functions.Function1 event) {
        Object[] handlers;
        synchronized (subscribers) {
            handlers = subscribers.toArray();
        }
        for (Object handler : handlers) {
            event.invoke(handler);
        }
    }

    /** Calls event with each subscribed handler, on the main thread. */
    public void dispatch(kotlin.jvm.functions.Function1 event) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> fire(event));
    }

    /** Same as fire. */
    public void dispatchEvent(kotlin.jvm.functions.Function1 event) {
        fire(event);
    }

    /** Same as fire. */
    public void add(kotlin.jvm.functions.Function1 event) {
        fire(event);
    }
}
