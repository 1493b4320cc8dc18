package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callbacks registered with the crash reporter's meters: currentState lists them, under the
 * name callbackState.
 */
public final class CallbackRegistry {
    public static final List currentState = new CopyOnWriteArrayList();
    public static final String callbackState = "currentState";

    private CallbackRegistry() {
    }
}
