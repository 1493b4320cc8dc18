package unnamed;

import androidx.work.impl.model.WorkSpec;

/**
 * The runner of one work (WorkManager's WorkerWrapper): spec is the work spec it runs.
 */
public final class WorkerRunner {
    public final WorkSpec spec;

    public WorkerRunner(WorkSpec spec) {
        this.spec = spec;
    }
}
