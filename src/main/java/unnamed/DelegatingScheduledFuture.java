/*
 * Presents a task scheduled through a TaskScheduler as a ScheduledFuture. The constructor
 * schedules a task that holds this wrapper, and delay, ordering and cancellation are passed to the
 * scheduled future it returns.
 */
package unnamed;

import java.util.concurrent.Delayed;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelegatingScheduledFuture extends AbstractFutureBase implements ScheduledFuture {

    public final ScheduledFuture delegate;

    public DelegatingScheduledFuture(TaskScheduler taskScheduler) {
        delegate = taskScheduler.schedule(new ChipStateHolder(16, this));
    }

    @Override
    public final void onCancel() {
        Future future = delegate;
        Object state = super.value;
        // Interrupts the running task only when the stored state is a SignalResult whose value is
        // true. Any other state cancels without interrupting.
        future.cancel(state instanceof SignalResult && ((SignalResult) state).value);
    }

    @Override
    public final int compareTo(Object other) {
        return delegate.compareTo((Delayed) other);
    }

    @Override
    public final long getDelay(TimeUnit unit) {
        return delegate.getDelay(unit);
    }
}
