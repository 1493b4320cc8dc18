/*
 * Process-wide singleton LifecycleOwner whose lifecycle is a LifecycleRegistry bound to INSTANCE.
 * It also holds started and resumed counters, paused and first flags that start true, and a
 * Handler that stays null until set.
 */
package unnamed;

import android.os.Handler;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public final class ServiceLifecycleOwner implements LifecycleOwner {
    public static final ServiceLifecycleOwner INSTANCE = new ServiceLifecycleOwner();
    public int startedCount;
    public int resumedCount;
    public boolean isPaused = true;
    public boolean isFirst = true;
    /**
     * Field initializers run in declaration order, so this registry and the dispatch runnable both
     * receive the instance while it is still being constructed.
     */
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public final DispatchRunnable3 dispatchRunner = new DispatchRunnable3(12, this);
    public Handler handler;

    @Override
    public final Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
