package unnamed;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Process-wide listener list and lock; the logger is fetched but not stored.
 */
public abstract class SharedState {
    public static final ArrayList LISTENERS;
    public static final Object LOCK;

    static {
        Logger.getLogger(SharedState.class.getName());
        LISTENERS = new ArrayList();
        LOCK = new Object();
    }
}
