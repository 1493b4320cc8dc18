package unnamed;

import java.util.concurrent.Future;

/**
 * The pending outcome of a worker run: future gives whether the work needs rescheduling.
 */
public final class WorkerResult {
    public final Future<Boolean> future;

    public WorkerResult(Future<Boolean> future) {
        this.future = future;
    }
}
