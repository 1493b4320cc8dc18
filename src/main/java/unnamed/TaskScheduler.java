package unnamed;

import java.util.concurrent.ScheduledFuture;

/**
 * TaskScheduler.java
 * <p>
 * Interface for scheduling tasks.
 */
public interface TaskScheduler {
    /**
     * Schedules a task for execution.
     *
     * @param state The state handed to the scheduler.
     * @return A ScheduledFuture representing the pending task.
     */
    ScheduledFuture schedule(ChipStateHolder state);
}
