package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * An event loop that runs delayed tasks; once completed it takes no more of them.
 */
public abstract class DelayedEventLoop {
    public static final AtomicIntegerFieldUpdater completedUpdater =
            AtomicIntegerFieldUpdater.newUpdater(DelayedEventLoop.class, "_isCompleted$volatile");

    private volatile int _isCompleted$volatile;
}
