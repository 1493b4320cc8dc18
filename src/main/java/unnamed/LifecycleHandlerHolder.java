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
}
