package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A Future that also takes a Runnable together with an Executor through i.
 */
public interface ListenableFutureCompat extends Future {
    void i(Runnable runnable, Executor executor);
}
